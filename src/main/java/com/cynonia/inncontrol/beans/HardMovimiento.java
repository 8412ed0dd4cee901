/*
 * Maps one row of movimientos to a JPA entity that records a pass through a reader at a timestamp.
 * The row links lazily to the reader and, through optional foreign keys, to a visit and a ticket.
 * The named queries read movements back from either side: countByTipo counts one ticket's passes
 * for the reader tipo given, so one call per tipo yields that ticket's entry or exit count, and
 * findByVisita lists every movement of one visit. Identity, hashing and equality rest on the
 * generated id alone.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Date;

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
import javax.persistence.TemporalType;

/**
 * Paso por un lector asociado a una visita o a un ticket. Entrada o salida según el tipo del lector.
 */
@Entity
@Table(name = "movimientos")
@NamedQueries({
    // Movimientos de un ticket por tipo de lector (0 entrada, 1 salida)
    @NamedQuery(name = "HardMovimiento.countByTipo", query = "SELECT COUNT(m) FROM HardMovimiento m WHERE m.ticket.id = :id AND m.reader.tipo = :tipo")
    , @NamedQuery(name = "HardMovimiento.findByVisita", query = "SELECT m FROM HardMovimiento m WHERE m.visita.id = :id")
})
public class HardMovimiento implements Serializable {

    private static final long serialVersionUID = 1L;

    // The database assigns this on insert (IDENTITY), so it stays null until the entity is
    // persisted and flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "mov_id")
    private Integer id;

    @javax.persistence.Temporal(TemporalType.TIMESTAMP)
    @Column(name = "mov_fecha")
    private Date fecha;

    // Lazy link, so the reader's fields load on first access, which needs an open persistence
    // context. countByTipo reaches the reader's tipo through this join.
    @JoinColumn(name = "lec_id", referencedColumnName = "lec_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private HardReader reader;

    @JoinColumn(name = "vis_id", referencedColumnName = "vis_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private Visita visita;

    // With no referencedColumnName, tic_id joins to the primary key of Ticket.
    @JoinColumn(name = "tic_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private Ticket ticket;

    public HardMovimiento() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public HardReader getReader() {
        return reader;
    }

    public void setReader(HardReader reader) {
        this.reader = reader;
    }

    public void setVisita(Visita visita) {
        this.visita = visita;
    }

    public Ticket getTicket() {
        return ticket;
    }

    public void setTicket(Ticket ticket) {
        this.ticket = ticket;
    }

    // The hash comes from id only, so an unsaved instance hashes to 0 and its hash changes once
    // the id is assigned; a hash set that held it before persist will not find it afterwards.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof HardMovimiento)) {
            return false;
        }
        HardMovimiento other = (HardMovimiento) object;
        // Two instances are equal when both ids are null or both ids are equal. A null id against
        // a set id is unequal.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.HardMovimiento[ id=" + id + " ]";
    }
}
