/*
 * Stores a PDF queued for printing at the station identified by an IP address, together with its
 * page width and height, page count and save time. Callers look jobs up by ip. FindByIpAndDate
 * also filters by a date cutoff and sorts newest first, so the most recent job for that station is
 * the first result. Identity follows only the generated id.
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
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.TemporalType;

/**
 * PDF pendiente de imprimir para la estación de una IP. El cliente de impresión (MagistroAction)
 * lo recoge solo si se guardó hace dos segundos o menos.
 */
@Entity
@Table(name = "printing")
@NamedQueries({
    // Returns every job stored for the IP, with no date cutoff and no defined order.
    @NamedQuery(name = "Printing.FindByIp", query = "SELECT p FROM Printing p WHERE p.ip = :ip"),
    // :f1 es el instante actual menos dos segundos
    @NamedQuery(name = "Printing.FindByIpAndDate", query = "SELECT p FROM Printing p WHERE p.ip = :ip AND p.date >= :f1 ORDER BY p.date DESC")
})
public class Printing implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "prn_id")
    private Integer id;

    @Column(name = "prn_ip")
    private String ip;

    // @Lob maps the whole PDF to a large binary column; getFile returns the array held by the
    // entity.
    @Lob
    @Column(name = "prn_file")
    private byte[] file;

    // TIMESTAMP keeps the time of day, which the two-second window in FindByIpAndDate depends on;
    // a DATE mapping would drop it.
    @Column(name = "prn_date")
    @javax.persistence.Temporal(TemporalType.TIMESTAMP)
    private Date date;

    // Ancho y alto de la página en centímetros
    @Column(name = "prn_width")
    private String width;

    // Stored as text, like width, so any numeric use needs parsing first.
    @Column(name = "prn_height")
    private String height;

    // Boxed Integer, so it is null when no page count was stored.
    @Column(name = "prn_paginas")
    private Integer paginas;

    public Printing() {
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public byte[] getFile() {
        return file;
    }

    public void setFile(byte[] file) {
        this.file = file;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public Integer getPaginas() {
        return paginas;
    }

    public void setPaginas(Integer paginas) {
        this.paginas = paginas;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Printing)) {
            return false;
        }
        Printing other = (Printing) object;
        // Two unsaved jobs with null ids compare equal; otherwise the ids must match.
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.Printing[ id=" + id + " ]";
    }
}
