/*
 * JPA entity for the eventos table, with an identity-generated id and a nullable authorization
 * flag. isAutorizado folds null into false. Equality and hashing are based on the id.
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
 * Evento agendado; sus fechas estan en FechaEvento.
 */
@Entity
@Table(name = "eventos")
public class Evento implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "eve_id")
    private Integer id;

    // null se lee como no autorizado
    @Column(name = "eve_autorizado")
    private Boolean autorizado;

    public Evento() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * The null check comes first because unboxing a null Boolean would throw NullPointerException.
     * With the short-circuit, null, false and true give false, false and true.
     */
    public boolean isAutorizado() {
        return autorizado != null && autorizado;
    }

    /**
     * The hash is the id value itself, or 0 when it is unset.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    /**
     * Two events with null ids are equal. Otherwise Integer.equals decides.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Evento)) {
            return false;
        }
        Evento other = (Evento) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.Evento[ id=" + id + " ]";
    }
}
