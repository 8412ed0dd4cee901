/*
 * Maps a row of ws_logs that holds the detail bytes of one run under the same key as its
 * WsEjecutado.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * Detalle (JSON en UTF-8) de una ejecucion; el id es el del WsEjecutado.
 */
@Entity
@Table(name = "ws_logs")
public class WsLog implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Not generated: setId must receive the WsEjecutado id before persisting, or the row has no
     * key to share with it.
     */
    @Id
    @Basic(optional = false)
    @Column(name = "wse_id")
    private Integer id;

    @Lob
    @Column(name = "wsl_data")
    private byte[] data;

    public WsLog() {
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WsLog)) {
            return false;
        }
        return Objects.equals(this.id, ((WsLog) obj).id);
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.WsLog[id=" + id + "]";
    }
}
