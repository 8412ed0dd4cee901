/*
 * JPA entity for a panel message with a name, a color, a text value and a timestamp, exposed
 * read-only through getters. findByFecha returns the messages from a given instant onward, oldest
 * first. The class also declares PdaSosMapping, which builds a SosTarget from each native-query
 * row by calling its constructor with Integer, Date and four Strings in the listed order. The
 * query must therefore return the aliases id, fecha, nombres, pda, descript and nrodcto.
 */
package com.cynonia.inncontrol.beans;

import com.cynonia.inncontrol.beans.target.SosTarget;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.ColumnResult;
import javax.persistence.ConstructorResult;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SqlResultSetMapping;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Mensaje publicado en el panel.
 */
@Entity
@Table(name = "mensajes")
@NamedQueries({
    // Del mas antiguo al mas reciente desde :fecha; el panel mueve :fecha a la segunda fila.
    @NamedQuery(name = "Mensaje.findByFecha", query = "SELECT m FROM Mensaje m WHERE m.fecha >= :fecha ORDER BY m.fecha")
})
// Alarmas SOS de pda_sos en el panel.
@SqlResultSetMapping(name = "PdaSosMapping",
        classes = @ConstructorResult(targetClass = SosTarget.class, columns = {
            @ColumnResult(name = "id", type = Integer.class),
            @ColumnResult(name = "fecha", type = Date.class),
            @ColumnResult(name = "nombres", type = String.class),
            @ColumnResult(name = "pda", type = String.class),
            @ColumnResult(name = "descript", type = String.class),
            @ColumnResult(name = "nrodcto", type = String.class)
        }))
public class Mensaje implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "men_id")
    private Integer id;

    @Column(name = "men_nombre")
    private String nombre;

    @Column(name = "men_color")
    private String color;

    @Column(name = "men_valor")
    private String valor;

    // findByFecha compares this with >=, so a message stamped exactly at :fecha is included, while
    // a row with a null fecha never matches.
    @Column(name = "men_fecha")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;

    public Mensaje() {
    }

    public Integer getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getColor() {
        return color;
    }

    public String getValor() {
        return valor;
    }

    public Date getFecha() {
        return fecha;
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null id.
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Mensaje)) {
            return false;
        }
        // Objects.equals treats two null ids as equal.
        return Objects.equals(this.id, ((Mensaje) object).id);
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.Mensaje[ id=" + id + " ]";
    }

}
