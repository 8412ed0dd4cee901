/*
 * Maps a row of ws_ejecutados recording one sync run: when it ran, how many records synced or
 * conflicted, a name and a byte-sized type. The class exposes setters for these values and only a
 * getter for the id, which the database assigns on insert.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Resumen de una ejecucion de sincronizacion con un servicio web; su detalle va en WsLog (mismo id).
 */
@Entity
@Table(name = "ws_ejecutados")
public class WsEjecutado implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * IDENTITY generation leaves getId null until the insert is flushed, so a WsLog that reuses
     * this id can only be built after that point.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "wse_id")
    private Integer id;

    /**
     * Stored with TIMESTAMP precision, keeping both the date and the time of the run.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "wse_fecha")
    private Date fecha;

    /**
     * Nullable Integer, so an unset count is written as NULL rather than 0.
     */
    @Column(name = "wse_sincronizados")
    private Integer sincronizados;

    @Column(name = "wse_conflictos")
    private Integer conflictos;

    @Column(name = "wse_nombre")
    private String nombre;

    // Origen de la ejecucion (byte)
    @Column(name = "wse_tipo")
    private Byte tipo;

    public WsEjecutado() {
    }

    public Integer getId() {
        return id;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public void setSincronizados(Integer sincronizados) {
        this.sincronizados = sincronizados;
    }

    public void setConflictos(Integer conflictos) {
        this.conflictos = conflictos;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setTipo(Byte tipo) {
        this.tipo = tipo;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WsEjecutado)) {
            return false;
        }
        return Objects.equals(this.id, ((WsEjecutado) obj).id);
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.WsEjecutado[id=" + id + "]";
    }
}
