/*
 * Records one executed run of a Sincronizacion: a tipo, start and end times held as strings, the
 * counters ingresados, actualizados and errados, an ip string, and the parent Sincronizacion
 * through snc_id. The row id comes from a database identity column, and equality and hashing
 * depend on that id alone.
 */
package com.cynonia.inncontrol.beans.sincro;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "sincronizaciones_realizadas")
@NamedQueries({
    // One finder per mapped attribute plus findAll; the time finders match the stored strings
    // exactly, so a parameter must be written in the same format to match.
    @NamedQuery(name = "SincronizacionRealizada.findAll", query = "SELECT s FROM SincronizacionRealizada s"),
    @NamedQuery(name = "SincronizacionRealizada.findById", query = "SELECT s FROM SincronizacionRealizada s WHERE s.id = :id"),
    @NamedQuery(name = "SincronizacionRealizada.findByTipo", query = "SELECT s FROM SincronizacionRealizada s WHERE s.tipo = :tipo"),
    @NamedQuery(name = "SincronizacionRealizada.findByFechaHoraInicio", query = "SELECT s FROM SincronizacionRealizada s WHERE s.fechaHoraInicio = :fechaHoraInicio"),
    @NamedQuery(name = "SincronizacionRealizada.findByFechaHoraFinal", query = "SELECT s FROM SincronizacionRealizada s WHERE s.fechaHoraFinal = :fechaHoraFinal"),
    @NamedQuery(name = "SincronizacionRealizada.findByIngresados", query = "SELECT s FROM SincronizacionRealizada s WHERE s.ingresados = :ingresados"),
    @NamedQuery(name = "SincronizacionRealizada.findByActualizados", query = "SELECT s FROM SincronizacionRealizada s WHERE s.actualizados = :actualizados"),
    @NamedQuery(name = "SincronizacionRealizada.findByErrados", query = "SELECT s FROM SincronizacionRealizada s WHERE s.errados = :errados"),
    @NamedQuery(name = "SincronizacionRealizada.findByIp", query = "SELECT s FROM SincronizacionRealizada s WHERE s.ip = :ip")})
public class SincronizacionRealizada implements Serializable {

    private static final long serialVersionUID = 1L;
    // Generated by the database on insert; it stays null on instances built with the no-argument
    // constructor until then.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "snr_id")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "snr_tipo")
    private String tipo;
    // Kept as a String, not a date type, so any comparison of these values is textual and depends
    // on the format written.
    @Basic(optional = false)
    @Column(name = "snr_fecha_hora_inicio")
    private String fechaHoraInicio;
    // Nullable, unlike the start time, so a row can be stored without it.
    @Column(name = "snr_fecha_hora_final")
    private String fechaHoraFinal;
    // The three counters are Integer, so an unset counter is null rather than 0.
    @Column(name = "snr_ingresados")
    private Integer ingresados;
    @Column(name = "snr_actualizados")
    private Integer actualizados;
    @Column(name = "snr_errados")
    private Integer errados;
    @Basic(optional = false)
    @Column(name = "snr_ip")
    private String ip;
    // ManyToOne without optional=false, so snc_id may be null.
    @JoinColumn(name = "snc_id", referencedColumnName = "snc_id")
    @ManyToOne
    private Sincronizacion sincronizacion;

    public SincronizacionRealizada() {
    }

    public SincronizacionRealizada(Integer id) {
        this.id = id;
    }

    // Fills the non-optional fields tipo, fechaHoraInicio and ip along with the id; the end time,
    // counters and sincronizacion stay null.
    public SincronizacionRealizada(Integer id, String tipo, String fechaHoraInicio, String ip) {
        this.id = id;
        this.tipo = tipo;
        this.fechaHoraInicio = fechaHoraInicio;
        this.ip = ip;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getFechaHoraInicio() {
        return fechaHoraInicio;
    }

    public void setFechaHoraInicio(String fechaHoraInicio) {
        this.fechaHoraInicio = fechaHoraInicio;
    }

    public String getFechaHoraFinal() {
        return fechaHoraFinal;
    }

    public void setFechaHoraFinal(String fechaHoraFinal) {
        this.fechaHoraFinal = fechaHoraFinal;
    }

    public Integer getIngresados() {
        return ingresados;
    }

    public void setIngresados(Integer ingresados) {
        this.ingresados = ingresados;
    }

    public Integer getActualizados() {
        return actualizados;
    }

    public void setActualizados(Integer actualizados) {
        this.actualizados = actualizados;
    }

    public Integer getErrados() {
        return errados;
    }

    public void setErrados(Integer errados) {
        this.errados = errados;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Sincronizacion getSincronizacion() {
        return sincronizacion;
    }

    public void setSincronizacion(Sincronizacion sincronizacion) {
        this.sincronizacion = sincronizacion;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Hash is id's hash, or 0 when id is null, so every instance without an id lands in the
        // same bucket.
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof SincronizacionRealizada)) {
            return false;
        }
        SincronizacionRealizada other = (SincronizacionRealizada) object;
        // Equal only when both ids are null or both are equal; all other fields are ignored.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.SincronizacionRealizada[id=" + id + "]";
    }

}
