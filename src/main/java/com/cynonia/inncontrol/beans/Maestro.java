/*
 * JPA entity for a row of maestros that holds a required codigo. findByCodigo fetches the rows
 * that carry a given code. The class has no accessors beyond identity, so it is reached through
 * queries and compared by id.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Lista maestra de referencias (TIPOSDCTO, RH, ARL, EPS, TIPOSVISITANTES...), identificada por su codigo.
 */
@Entity
@Table(name = "maestros")
@NamedQueries({
    // Returns every row whose code matches exactly; the query does not cap the result at one.
    @NamedQuery(name = "Maestro.findByCodigo", query = "SELECT m FROM Maestro m WHERE m.codigo = :codigo")
})
public class Maestro implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "mae_id")
    private Integer id;

    // This column is declared non-optional, so a null codigo is not a valid state for this entity.
    @Basic(optional = false)
    @Column(name = "mae_codigo")
    private String codigo;

    public Maestro() {
    }

    @Override
    public int hashCode() {
        // This is 0 while id is null.
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Maestro)) {
            return false;
        }
        return Objects.equals(this.id, ((Maestro) obj).id);
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.Maestro[id=" + id + "]";
    }
}
