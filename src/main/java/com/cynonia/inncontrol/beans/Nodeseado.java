/*
 * JPA entity for a row of nodeseados that ties a Persona to an admission-reservation record with
 * an on/off estado. findByIdPersona lists one person's records by descending id, so the first
 * element carries the highest generated id. isEstado returns a primitive, so callers never receive
 * a null state. Equality and hashing use the generated id.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Persona con reserva del derecho de admisión; solo aplica mientras estado es true.
 */
@Entity
@Table(name = "nodeseados")
@NamedQueries({
    // With ids 3, 7 and 5 for one person, the query returns them in the order 7, 5, 3.
    @NamedQuery(name = "Nodeseado.findByIdPersona", query = "SELECT n FROM Nodeseado n WHERE n.persona.id = :id ORDER BY n.id DESC")
})
public class Nodeseado implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "nod_id")
    private Integer id;

    // Lazy link. The query's n.persona.id filter runs in SQL and loads no Persona.
    @JoinColumn(name = "per_id", referencedColumnName = "per_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private Persona persona;

    // This field is boxed, so setEstado(null) stores a null column rather than false.
    @Column(name = "nod_estado")
    private Boolean estado;

    public Nodeseado() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Persona getPersona() {
        return persona;
    }

    public void setPersona(Persona persona) {
        this.persona = persona;
    }

    // null se lee como false
    public boolean isEstado() {
        return estado != null && estado;
    }

    public void setEstado(Boolean estado) {
        this.estado = estado;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // This is 0 while id is null and changes once the database assigns the id.
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Nodeseado)) {
            return false;
        }
        Nodeseado other = (Nodeseado) object;
        // Two instances are equal when both ids are null or both are equal; a null id against a
        // set id is unequal.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.Nodeseado[ id=" + id + " ]";
    }
}
