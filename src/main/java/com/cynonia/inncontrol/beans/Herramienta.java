/*
 * JPA entity for a row of herramientas that carries only a generated id and a lazy link to the
 * visit it was registered with. Equality and hashing use the id alone.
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
 * Herramienta registrada con una visita.
 */
@Entity
@Table(name = "herramientas")
public class Herramienta implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "her_id")
    private Integer id;

    /**
     * No accessor in this class reads or writes this field, so it is filled only when the provider
     * loads a row.
     */
    @JoinColumn(name = "vis_id", referencedColumnName = "vis_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private Visita visita;

    public Herramienta() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        // This is 0 for an unsaved instance and changes once the database assigns the id.
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Herramienta)) {
            return false;
        }
        Herramienta other = (Herramienta) object;
        // The mismatch test is negated: the result is true when both ids are null or equal, and
        // false when only one is null or they differ.
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.Herramienta[ id=" + id + " ]";
    }
}
