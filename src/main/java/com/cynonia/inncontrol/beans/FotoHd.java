/*
 * JPA entity for the fotos_hd table: one high-resolution image of a person, stored as bytes with a
 * timestamp. The person is referenced by an integer per_id column, not an association.
 * Empleado.findForSincro checks the largest id in this table for a person to confirm that at least
 * one exists.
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
 * Foto de una persona en alta resolución, la que se envía a los equipos Hikvision.
 */
@Entity
@Table(name = "fotos_hd")
@NamedQueries({
    // La más reciente primero
    @NamedQuery(name = "FotoHd.findByPersona", query = "SELECT f FROM FotoHd f WHERE f.persona = :persona ORDER BY f.fecha DESC")
})
public class FotoHd implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "fot_id")
    private Integer id;

    // per_id de la persona
    @Column(name = "per_id")
    private Integer persona;

    // The image bytes are kept in one column. Accessors share the array reference rather than
    // copying it.
    @Column(name = "fot_data")
    private byte[] data;

    // The sort key for findByPersona, stored with both date and time.
    @javax.persistence.Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fot_fecha")
    private Date fecha;

    public FotoHd() {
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

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    // The hash is the id value, for example 15 for id 15, and 0 when the id is null.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    // Two instances match when both ids are null or the ids are equal. A null argument is rejected
    // by instanceof.
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof FotoHd)) {
            return false;
        }
        FotoHd other = (FotoHd) object;
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.FotoHd[ id=" + id + " ]";
    }
}
