/*
 * Maps a row of web_services, whose code is looked up through the findByCodigo named query to
 * locate a configured external service.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Servicio web externo (SMILEASY, SPORTILLA, COLMEDICOS...); sus URLs y credenciales son WsParametro.
 */
@Entity
@Table(name = "web_services")
@NamedQueries({
    // Returns every row with the given code; the mapping does not mark ws_codigo unique, and
    // WsAportLinea takes the first element of the list.
    @NamedQuery(name = "WebService.findByCodigo", query = "SELECT w FROM WebService w WHERE w.codigo = :codigo")
})
public class WebService implements Serializable {

    private static final long serialVersionUID = 1L;

    // The Byte id has no generator, so each ws_id is assigned in the table itself, and the Byte
    // range of -128 to 127 bounds how many distinct ids fit.
    @Id
    @Basic(optional = false)
    @Column(name = "ws_id")
    private Byte id;

    @Basic(optional = false)
    @Column(name = "ws_codigo")
    private String codigo;

    public WebService() {
    }

    public Byte getId() {
        return id;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WebService)) {
            return false;
        }
        return Objects.equals(this.id, ((WebService) obj).id);
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.WebService[id=" + id + "]";
    }
}
