/*
 * Holds one entry ticket issued for an invoice item. It keeps the service code it applies to, the
 * number of entries it allows and the number used, its issue time, its expiry day and its last use
 * time. Only contador and fechaUso have setters, so recording an entry means updating those two.
 * Every other field is read-only through this class, and identity follows the generated id.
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
 * Tiquete de ingreso de un ítem de factura. Admite tantos ingresos como su cantidad; contador
 * lleva los ingresos usados. Con UID el tiquete es una tarjeta y no se imprime.
 */
@Entity
@Table(name = "tickets")
@NamedQueries({
    // Una tarjeta puede repetirse en varios tiquetes: primero el más reciente
    @NamedQuery(name = "Ticket.findByUID", query = "SELECT t FROM Ticket t WHERE t.uid = :uid ORDER BY t.fecha DESC")
})
public class Ticket implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "tic_id")
    private Integer id;

    // Lazy link to the invoice item behind the ticket, loaded on first access.
    @JoinColumn(name = "itf_id", referencedColumnName = "itf_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private ItemFactura itemFactura;

    // Card identifier, exposed through getUID. Ticket.findByUID sorts matches by fecha descending,
    // so the newest ticket for a card comes first.
    @Column(name = "tic_uid")
    private String uid;

    @Column(name = "tic_cod_servicio")
    private String codigoServicio;

    // cantidad is the entry allowance and contador the number of entries used; e.g. cantidad 3
    // with contador 2 leaves one entry. Both are boxed, so either can be null.
    @Column(name = "tic_cantidad")
    private Integer cantidad;

    @Column(name = "tic_contador")
    private Integer contador;

    @Column(name = "tic_fecha")
    @javax.persistence.Temporal(TemporalType.TIMESTAMP)
    private Date fecha;

    // The DATE mapping stores only the calendar day; any time part is dropped.
    @Column(name = "tic_caducidad")
    @javax.persistence.Temporal(TemporalType.DATE)
    private Date caducidad;

    // Unlike caducidad, this is a TIMESTAMP, so the exact moment of the last use is kept.
    @Column(name = "tic_fecha_uso")
    @javax.persistence.Temporal(TemporalType.TIMESTAMP)
    private Date fechaUso;

    public Ticket() {
    }

    public Integer getId() {
        return id;
    }

    public ItemFactura getItemFactura() {
        return itemFactura;
    }

    public String getUID() {
        return uid;
    }

    public String getCodigoServicio() {
        return codigoServicio;
    }

    public Integer getCantidad() {
        return cantidad;
    }

    public Integer getContador() {
        return contador;
    }

    public void setContador(Integer contador) {
        this.contador = contador;
    }

    public Date getFecha() {
        return fecha;
    }

    public Date getCaducidad() {
        return caducidad;
    }

    public Date getFechaUso() {
        return fechaUso;
    }

    public void setFechaUso(Date fechaUso) {
        this.fechaUso = fechaUso;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Ticket)) {
            return false;
        }
        Ticket other = (Ticket) object;
        // Unsaved tickets with null ids compare equal; otherwise the ids must match.
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.Ticket[ id=" + id + " ]";
    }
}
