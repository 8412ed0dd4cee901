/*
 * JPA entity for the fechas_evento table: an identity-generated id plus a lazy many-to-one link to
 * its Evento through eve_id. Equality and hashing use only the id.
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
 * Fecha de un Evento, a la que se agendan las visitas.
 */
@Entity
@Table(name = "fechas_evento")
public class FechaEvento implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "fev_id")
    private Integer id;

    /**
     * The Evento is fetched when getEvento's result is first used, so the persistence context must
     * still be open then.
     */
    @JoinColumn(name = "eve_id", referencedColumnName = "eve_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private Evento evento;

    public FechaEvento() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Returns the lazily loaded Evento, possibly as a proxy that loads on first method call. For
     * example, calling isAutorizado on it triggers the select.
     */
    public Evento getEvento() {
        return evento;
    }

    /**
     * The hash is the id value, or 0 when unset.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    /**
     * Matching null ids count as equal. A null against a non-null id does not.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof FechaEvento)) {
            return false;
        }
        FechaEvento other = (FechaEvento) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.FechaEvento[ id=" + id + " ]";
    }
}
