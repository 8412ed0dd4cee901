/*
 * Maps a row of ws_parametros that attaches one named string value to a WebService; lookups go
 * through findByWsAndNombre with the service id and the parameter name, and only the value is
 * exposed to callers.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Objects;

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

/**
 * Parametro (nombre / valor) de un servicio web, p. ej. URL_TOKEN, USER, PASSWORD.
 */
@Entity
@Table(name = "ws_parametros")
@NamedQueries({
    // Matches on the joined service's id and on the name; the mapping does not prevent duplicates
    // and the query has no ORDER BY, so a reader taking the first result gets whichever matching
    // row the database returns first.
    @NamedQuery(name = "WsParametro.findByWsAndNombre",
            query = "SELECT p FROM WsParametro p WHERE p.webService.id = :id AND p.nombre = :nombre")
})
public class WsParametro implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "wsp_id")
    private Integer id;

    // Each parameter must reference a service through ws_id (optional = false); the related
    // WebService may be loaded lazily.
    @JoinColumn(name = "ws_id", referencedColumnName = "ws_id")
    @ManyToOne(optional = false, fetch = FetchType.LAZY)
    private WebService webService;

    @Basic(optional = false)
    @Column(name = "wsp_nombre")
    private String nombre;

    @Column(name = "wsp_valor")
    private String valor;

    public WsParametro() {
    }

    public String getValor() {
        return valor;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WsParametro)) {
            return false;
        }
        return Objects.equals(this.id, ((WsParametro) obj).id);
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.WsParametro[id=" + id + "]";
    }
}
