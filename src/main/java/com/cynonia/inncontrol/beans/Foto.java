/*
 * JPA entity for the fotos table: one medium-resolution image of a person, stored as bytes with a
 * capture timestamp. The person is held as a plain integer per_id rather than an association.
 * Foto.findByPersona filters on that integer. Equality and hashing use the generated id.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.TemporalType;

/**
 * Foto de una persona a media resolución.
 */
@Entity
@Table(name = "fotos")
@NamedQueries({
    // La más reciente primero
    @NamedQuery(name = "Foto.findByPersona", query = "SELECT f FROM Foto f WHERE f.persona = :persona ORDER BY f.fechaHoraSistema DESC")
})
public class Foto implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "fot_id")
    private Integer id;

    // per_id de la persona
    @Column(name = "per_id")
    private Integer persona;

    // The raw image bytes are stored in one column. The getter and setter pass the same array
    // reference, with no copy.
    @Column(name = "fot_imagen")
    private byte[] imagen;

    // Full timestamp that findByPersona sorts on. Rows with equal timestamps come back in no
    // defined order.
    @javax.persistence.Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fot_fechahorasistema")
    private Date fechaHoraSistema;

    public Foto() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getPersona() {
        return persona;
    }

    public void setPersona(Integer persona) {
        this.persona = persona;
    }

    public byte[] getImagen() {
        return imagen;
    }

    public void setImagen(byte[] imagen) {
        this.imagen = imagen;
    }

    public Date getFechaHoraSistema() {
        return fechaHoraSistema;
    }

    public void setFechaHoraSistema(Date fechaHoraSistema) {
        this.fechaHoraSistema = fechaHoraSistema;
    }

    // The hash is the id's own value, or 0 before insertion.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    // Only ids are compared. Two unsaved photos (null ids) compare equal.
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Foto)) {
            return false;
        }
        Foto other = (Foto) object;
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.Foto[ id=" + id + " ]";
    }
}
