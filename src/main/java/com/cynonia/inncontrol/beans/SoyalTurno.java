/*
 * Maps a row of SyTurnos by its id and holds the native query SoyalLog.contIngresos. That query
 * counts, for each door site, the distinct people in empleados who logged an 'IN' event today. It
 * compares only the date part of each log time with the current date. A person who enters several
 * times through doors of the same site is counted once. Both columns are cast to INT, so each
 * result row is a pair of integers.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.Table;

/**
 * Turno de la integracion SOYAL asignado a una persona (personas.tur_id).
 */
@Entity
@Table(name = "SyTurnos")
@NamedNativeQueries({
    // Empleados distintos con ingreso (OP = 'IN') hoy, por sede de la puerta: {sede, cantidad}.
    @NamedNativeQuery(name = "SoyalLog.contIngresos", query = "select CAST(dr.ref_id_sede AS INT) as sede, CAST(COUNT(DISTINCT dl.per_id) AS INT) as empleados "
            + "from SyDatalog as dl inner join SyDoors as dr on dr.id = dl.id_door "
            + "inner join empleados as e on e.per_id = dl.per_id "
            + "where dl.OP = 'IN' and CAST(dl.date_time AS DATE) = CAST(CURRENT_TIMESTAMP AS DATE) "
            + "group by dr.ref_id_sede")
})
public class SoyalTurno implements Serializable {

    private static final long serialVersionUID = 1L;

    // There is no @GeneratedValue and no setter, so the id always comes from the stored row.
    @Id
    @Column(name = "id")
    private Integer id;

    public SoyalTurno() {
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
        if (!(object instanceof SoyalTurno)) {
            return false;
        }
        // Equality is by id; two instances with null ids compare equal.
        return Objects.equals(this.id, ((SoyalTurno) object).id);
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.SoyalTurno[ id=" + id + " ]";
    }

}
