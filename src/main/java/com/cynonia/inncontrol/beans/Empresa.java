/*
 * JPA entity for the empresas table, holding an identity-generated id and a name column. Equality
 * and hashing use only the id.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Empresa de los contratistas y de las rutas de rondas.
 */
@Entity
@Table(name = "empresas")
public class Empresa implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "empr_id")
    private Integer id;

    @Column(name = "empr_nombre")
    private String nombre;

    public Empresa() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * The hash is the id's value, for example 3 for id 3, and 0 when the id is null.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    /**
     * Two companies with null ids compare equal. A null id against a non-null id is never equal.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Empresa)) {
            return false;
        }
        Empresa other = (Empresa) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.Empresa[ id=" + id + " ]";
    }
}
