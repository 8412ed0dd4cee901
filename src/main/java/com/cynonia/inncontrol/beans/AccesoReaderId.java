/*
 * Composite primary key of AccesoReader, pairing a profile id (prf_id) with a reader id (lec_id).
 * Keys compare by value: equals and hashCode read both fields, so a key built with the
 * two-argument constructor equals one loaded from the database with the same ids.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class AccesoReaderId implements Serializable {
    
    /**
     * Set directly by callers, since AccesoReader maps no profile relation that could fill it.
     */
    @Column(name = "prf_id")
    private Short idPerfil;
    
    @Column(name = "lec_id")
    private Integer idReader;

    public Short getIdPerfil() {
        return idPerfil;
    }

    public void setIdPerfil(Short idPerfil) {
        this.idPerfil = idPerfil;
    }

    public Integer getIdReader() {
        return idReader;
    }

    public void setIdReader(Integer idReader) {
        this.idReader = idReader;
    }

    public AccesoReaderId() {
    }

    public AccesoReaderId(Short idPerfil, Integer idReader) {
        this.idPerfil = idPerfil;
        this.idReader = idReader;
    }

    @Override
    public int hashCode() {
        // Both parts feed the hash; a null part adds 0 through Objects.hashCode.
        int hash = 7;
        hash = 29 * hash + Objects.hashCode(this.idPerfil);
        hash = 29 * hash + Objects.hashCode(this.idReader);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AccesoReaderId other = (AccesoReaderId) obj;
        if (!Objects.equals(this.idPerfil, other.idPerfil)) {
            return false;
        }
        if (!Objects.equals(this.idReader, other.idReader)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "AccesoReaderId{" + "idPerfil=" + idPerfil + ", idReader=" + idReader + '}';
    }

    
}
