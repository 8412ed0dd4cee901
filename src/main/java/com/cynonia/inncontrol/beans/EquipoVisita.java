/*
 * JPA entity for the equipos_visita table: a piece of equipment with an identity-generated id and
 * a lazy many-to-one link to its Visita through vis_id. Equality and hashing rely on the id alone.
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
 * Equipo registrado con una visita.
 */
@Entity
@Table(name = "equipos_visita")
public class EquipoVisita implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "eqv_id")
    private Integer id;

    /**
     * The Visita row is fetched only when first navigated, so an open persistence context is
     * needed at that point.
     */
    @JoinColumn(name = "vis_id", referencedColumnName = "vis_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private Visita visita;

    public EquipoVisita() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * The hash is the id's numeric value, or 0 before the entity receives its generated id.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    /**
     * Equal only when the ids match, treating two null ids as matching. A null argument fails the
     * instanceof check.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof EquipoVisita)) {
            return false;
        }
        EquipoVisita other = (EquipoVisita) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.EquipoVisita[ id=" + id + " ]";
    }
}
