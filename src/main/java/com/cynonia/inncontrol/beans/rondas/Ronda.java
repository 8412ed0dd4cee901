/*
 * Maps a row of ronda to an entity keyed by a generated ronId, and also hosts the
 * PuntoRegistroMapping result-set mapping that turns native query rows into RegistroPuntoTarget
 * objects. The mapping name is visible across the persistence unit, so queries elsewhere can name
 * it without touching Ronda. For each row the provider reads the ten aliased columns, id through
 * descript, as the listed types and passes them in that order to a RegistroPuntoTarget constructor
 * with matching parameters, so a missing alias or a type mismatch makes the mapping fail.
 */
package com.cynonia.inncontrol.beans.rondas;

import com.cynonia.inncontrol.beans.target.RegistroPuntoTarget;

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
import javax.persistence.SqlResultSetMapping;
import javax.persistence.Table;

/**
 * Ronda de vigilancia sobre una ruta.
 */
@Entity
@Table(name = "ronda")
// Registros de puntos (ronPuntoRegistro), ver RegistroPuntoTarget.BASE_QUERY.
@SqlResultSetMapping(name = "PuntoRegistroMapping",
        classes = @ConstructorResult(targetClass = RegistroPuntoTarget.class, columns = {
            @ColumnResult(name = "id", type = Integer.class),
            @ColumnResult(name = "fecha", type = Date.class),
            @ColumnResult(name = "nombres", type = String.class),
            @ColumnResult(name = "ruta", type = String.class),
            @ColumnResult(name = "punto", type = String.class),
            @ColumnResult(name = "longi", type = Double.class),
            @ColumnResult(name = "lati", type = Double.class),
            @ColumnResult(name = "empresa", type = String.class),
            @ColumnResult(name = "suspen", type = Boolean.class),
            @ColumnResult(name = "descript", type = String.class)
        }))
public class Ronda implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ronId")
    private Integer id;

    public Ronda() {
    }

    public Integer getId() {
        return id;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Ronda)) {
            return false;
        }
        // Objects.equals treats two null ids as equal, so unsaved rondas compare equal to each
        // other.
        return Objects.equals(this.id, ((Ronda) object).id);
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.rondas.Ronda[ id=" + id + " ]";
    }

}
