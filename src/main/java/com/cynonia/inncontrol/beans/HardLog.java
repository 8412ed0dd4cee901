/*
 * JPA entity for the logs_controllers table: one reading received from a controller, with the
 * reading type, document data, person text, timestamp, channel, raw result bytes and a lazy link
 * to the HardController. The class also declares LogControllerMapping, which turns each row of a
 * native query into a LogControllerTarget. JPA passes the eight columns, matched by alias, to its
 * constructor in the listed order and types: String, String, String, Date, String, String, byte[],
 * Integer. Equality and hashing use the id.
 */
package com.cynonia.inncontrol.beans;

import com.cynonia.inncontrol.beans.target.LogControllerTarget;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.ColumnResult;
import javax.persistence.ConstructorResult;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SqlResultSetMapping;
import javax.persistence.Table;
import javax.persistence.TemporalType;

/**
 * Registro de cada lectura recibida de una controladora y su resultado (info, texto UTF-8).
 */
@Entity
@Table(name = "logs_controllers")
// Filas de la consulta de lecturas del panel (PanelThread), en el orden de su select
@SqlResultSetMapping(name = "LogControllerMapping",
        classes = @ConstructorResult(
            targetClass = LogControllerTarget.class,
            columns = {
                @ColumnResult(name = "tipoDcto", type = String.class)
                , @ColumnResult(name = "nroDcto", type = String.class)
                , @ColumnResult(name = "persona", type = String.class)
                , @ColumnResult(name = "fecha", type = Date.class)
                , @ColumnResult(name = "controlador", type = String.class)
                , @ColumnResult(name = "lector", type = String.class)
                , @ColumnResult(name = "info", type = byte[].class)
                , @ColumnResult(name = "id", type = Integer.class)
            })
)
public class HardLog implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "log_id")
    private Integer id;

    // The reading type is stored as free text in log_type.
    @Column(name = "log_type")
    private String tipo;

    @Column(name = "log_type_dcto")
    private String tipoDcto;

    @Column(name = "log_dcto")
    private String documento;

    @Column(name = "log_persona")
    private String persona;

    @javax.persistence.Temporal(TemporalType.TIMESTAMP)
    @Column(name = "log_fecha")
    private Date fecha;

    // Raw bytes of the result text. getInfo returns them undecoded, so callers must decode them as
    // UTF-8.
    @Column(name = "log_info")
    private byte[] info;

    // Canal del lector; con lectores.con_id y lec_chanel identifica el lector
    @Column(name = "con_chanel")
    private Integer canal;

    // The controller is loaded lazily through con_id on first navigation. Together with canal, it
    // identifies the reader.
    @JoinColumn(name = "con_id", referencedColumnName = "con_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private HardController controller;

    public HardLog() {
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

    public String getTipoDcto() {
        return tipoDcto;
    }

    public void setTipoDcto(String tipoDcto) {
        this.tipoDcto = tipoDcto;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public String getPersona() {
        return persona;
    }

    public void setPersona(String persona) {
        this.persona = persona;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    // Returns the stored array itself, not a decoded string or a copy.
    public byte[] getInfo() {
        return info;
    }

    public void setInfo(byte[] info) {
        this.info = info;
    }

    public void setCanal(Integer canal) {
        this.canal = canal;
    }

    public HardController getController() {
        return controller;
    }

    public void setController(HardController controller) {
        this.controller = controller;
    }

    // The hash is the id value, or 0 before the row is inserted.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    // Only ids are compared. Two unsaved logs with null ids are equal, and a null argument is
    // rejected.
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof HardLog)) {
            return false;
        }
        HardLog other = (HardLog) object;
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.HardLog[ id=" + id + " ]";
    }
}
