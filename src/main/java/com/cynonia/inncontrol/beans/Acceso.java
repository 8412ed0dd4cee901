/*
 * Maps one row of the accesos table to a JPA entity that records a card passage. The date and the
 * time sit in separate columns, next to a direction string, a card number and lazy links to the
 * person and the reader. Callers fill the record through the setters before persisting it.
 * Equality and hashing use only the generated id.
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
import javax.persistence.Table;
import javax.persistence.TemporalType;

/**
 * Acceso de un empleado con tarjeta por un lector: tipo "IN" o "OUT".
 */
@Entity
@Table(name = "accesos")
public class Acceso implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database generates the value on insert (IDENTITY), so it stays null until the entity is
     * persisted and flushed.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "acc_id")
    private Integer id;

    /**
     * Only the calendar part is persisted here. The time of day is stored separately in hora, so
     * both fields are needed to rebuild the full instant.
     */
    @javax.persistence.Temporal(TemporalType.DATE)
    @Column(name = "acc_fecha")
    private Date fecha;

    /**
     * Only the time-of-day part is persisted, so any date carried by the Date object is dropped.
     */
    @javax.persistence.Temporal(TemporalType.TIME)
    @Column(name = "acc_hora")
    private Date hora;

    @Column(name = "acc_tipo")
    private String tipo;

    @Column(name = "acc_uid")
    private Long uid;

    /**
     * Lazy association: the Persona row is loaded when it is first navigated, which needs the
     * persistence context that loaded this access to still be open.
     */
    @JoinColumn(name = "per_id", referencedColumnName = "per_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private Persona persona;

    @JoinColumn(name = "lec_id", referencedColumnName = "lec_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private HardReader reader;

    public Acceso() {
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

    public void setHora(Date hora) {
        this.hora = hora;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Persona getPersona() {
        return persona;
    }

    public void setPersona(Persona persona) {
        this.persona = persona;
    }

    public HardReader getReader() {
        return reader;
    }

    public void setReader(HardReader reader) {
        this.reader = reader;
    }

    /**
     * Integer.hashCode is the value itself, so id 42 hashes to 42, and a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    /**
     * Only ids are compared, and instanceof also rejects null. Tracing the test: both ids null
     * gives equal; exactly one null gives not equal; otherwise the result is Integer.equals.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Acceso)) {
            return false;
        }
        Acceso other = (Acceso) object;
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.Acceso[ id=" + id + " ]";
    }
}
