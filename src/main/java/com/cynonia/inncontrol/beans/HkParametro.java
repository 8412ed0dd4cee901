/*
 * JPA entity for a name/value row of parametros; findByName looks a row up by name, and only the
 * value is exposed. The class also declares the ANPRMapping result-set mapping, which turns each
 * row of a native query into an AnprTarget by calling its constructor. The query must return the
 * aliases id, placa, fecha, camara, ipCamara, tipo, camId, open and anotation. AnprTarget needs a
 * constructor that takes Integer, String, Date, String, String, String, Integer, Boolean and
 * String in that order.
 */
package com.cynonia.inncontrol.beans;

import com.cynonia.inncontrol.beans.target.AnprTarget;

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

/**
 * Parametro de la unidad HIKVISION (por ejemplo FACE_PATH).
 */
@Entity
@Table(name = "parametros")
@NamedQueries({
    // The query matches nombre exactly and does not limit the result to one row.
    @NamedQuery(name = "HkParametro.findByName", query = "SELECT p FROM HkParametro p WHERE p.nombre = :nombre")
})
// Lecturas de placa de eventos_placas, leidas en la unidad HIKVISION.
@SqlResultSetMapping(name = "ANPRMapping",
        classes = @ConstructorResult(targetClass = AnprTarget.class, columns = {
            @ColumnResult(name = "id", type = Integer.class),
            @ColumnResult(name = "placa", type = String.class),
            @ColumnResult(name = "fecha", type = Date.class),
            @ColumnResult(name = "camara", type = String.class),
            @ColumnResult(name = "ipCamara", type = String.class),
            @ColumnResult(name = "tipo", type = String.class),
            @ColumnResult(name = "camId", type = Integer.class),
            @ColumnResult(name = "open", type = Boolean.class),
            @ColumnResult(name = "anotation", type = String.class)
        }))
public class HkParametro implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "par_id")
    private Integer id;

    // This is the lookup key of findByName.
    @Column(name = "par_nombre")
    private String nombre;

    // The value is stored as text; this class performs no conversion on it.
    @Column(name = "par_valor")
    private String valor;

    public HkParametro() {
    }

    public String getValor() {
        return valor;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HkParametro)) {
            return false;
        }
        // Objects.equals makes two null ids compare equal.
        return Objects.equals(this.id, ((HkParametro) obj).id);
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.HkParametro[id=" + id + "]";
    }
}
