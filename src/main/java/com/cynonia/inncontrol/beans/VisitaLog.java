/*
 * Maps each row of the visita_log view to an entity that the persistence provider fills, since the
 * class offers getters and no setters. The visit time appears twice, as formatted text in fecha
 * and as a timestamp in fullTime. hashCode, equals and toString all rest on the id alone.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Registro del log de visitas (vista visita_log) que muestra el panel; solo lectura.
 */
@Entity
@Table(name = "visita_log")
public class VisitaLog implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key read from log_id with no generator, so each row of the view needs a distinct
     * log_id for the provider to tell entities apart.
     */
    @Id
    @Column(name = "log_id")
    private Integer id;

    @Column(name = "vis_id")
    private Integer visId;

    @Column(name = "log_nombres")
    private String nombres;

    @Column(name = "log_apellidos")
    private String apellidos;

    @Column(name = "log_tipo_vis")
    private String tipoVisita;

    // Formato "yyyyMMdd HHmm".
    @Column(name = "log_fecha")
    private String fecha;

    @Column(name = "log_estacion")
    private String estacion;

    @Column(name = "log_tipo")
    private Boolean tipo;

    @Column(name = "log_per_id")
    private Integer perId;

    @Column(name = "log_id_sede")
    private Integer sedeId;

    /**
     * Mapped with TIMESTAMP precision, so it keeps date and time as a java.util.Date, unlike the
     * text held in fecha.
     */
    @Column(name = "log_full_time")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fullTime;

    /**
     * BigDecimal keeps the stored decimal value exactly instead of rounding it through a double.
     */
    @Column(name = "log_temperatura")
    private BigDecimal temperatura;

    @Column(name = "log_equipos")
    private Integer equipos;

    @Column(name = "log_herramientas")
    private Integer herramientas;

    public VisitaLog() {
    }

    public Integer getId() {
        return id;
    }

    public Integer getVisId() {
        return visId;
    }

    public String getNombres() {
        return nombres;
    }

    public String getApellidos() {
        return apellidos;
    }

    public String getTipoVisita() {
        return tipoVisita;
    }

    public String getFecha() {
        return fecha;
    }

    public String getEstacion() {
        return estacion;
    }

    public Boolean getTipo() {
        return tipo;
    }

    public Integer getPerId() {
        return perId;
    }

    public Integer getSedeId() {
        return sedeId;
    }

    public Date getFullTime() {
        return fullTime;
    }

    public BigDecimal getTemperatura() {
        return temperatura;
    }

    public Integer getEquipos() {
        return equipos;
    }

    public Integer getHerramientas() {
        return herramientas;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object object) {
        // Equality uses only the id, so two logs with the same log_id are equal whatever their
        // other columns hold, and two with null ids are equal too because Objects.equals treats
        // two nulls as equal.
        if (!(object instanceof VisitaLog)) {
            return false;
        }
        return Objects.equals(this.id, ((VisitaLog) object).id);
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.VisitaLog[ id=" + id + " ]";
    }

}
