/*
 * JPA entity for the bloques table: an identity-generated id plus a lazy many-to-one link to its
 * UnidadResidencial through ure_id. Equality and hashing depend only on the id.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Bloque de una UnidadResidencial.
 */
@Entity
@Table(name = "bloques")
public class Bloque implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "blo_id")
    private Integer id;

    /**
     * The lazy link is resolved on first access, so it has to be read while the persistence
     * context is still open.
     */
    @JoinColumn(name = "ure_id", referencedColumnName = "ure_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private UnidadResidencial unidadResidencial;

    public Bloque() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * The hash is the id's own value, for example 7 for id 7, and 0 before the id is assigned.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    /**
     * The mismatch test is negated, so two blocks with null ids count as equal, and a null id
     * never equals a non-null one.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Bloque)) {
            return false;
        }
        Bloque other = (Bloque) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.Bloque[ id=" + id + " ]";
    }
}
