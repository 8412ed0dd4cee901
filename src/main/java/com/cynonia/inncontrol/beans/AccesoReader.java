/*
 * Maps a row of acceso_lector, linking an access profile to a HardReader through the composite key
 * AccesoReaderId. @MapsId fills the idReader part of the key from the reader relation, while
 * idPerfil must be set in the key directly because no profile relation is mapped here. Unlike the
 * other entities in this package, equals and hashCode combine the key with the reader.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Relación del perfil de acceso con los lectores
 * 
 */
@Entity
@Table(name = "acceso_lector")

@NamedQueries({
    // Loads every reader link of one profile, with each reader and its controller fetched in the
    // same query; perfil is compared with idPerfil, a Short.
    @NamedQuery(
        name = "AccesoReader.findByPerfil",
        query = "SELECT ar FROM AccesoReader ar JOIN FETCH ar.reader r "
                + "JOIN FETCH r.controller WHERE ar.id.idPerfil=:perfil"
    )
})

public class AccesoReader implements Serializable {
    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private AccesoReaderId id;
    
    // Owns lec_id: @MapsId copies this reader's id into idReader of the key.
    @JoinColumn(name = "lec_id")
    @ManyToOne
    @MapsId("idReader")
    private HardReader reader;
    
    public AccesoReader() {
    }

    public AccesoReaderId getId() {
        return id;
    }

    public void setId(AccesoReaderId id) {
        this.id = id;
    }

    public HardReader getReader() {
        return reader;
    }

    public void setReader(HardReader reader) {
        this.reader = reader;
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.AccesoReader[id=" + id + ']';
    }

    @Override
    public int hashCode() {
        // Mixes in the reader's own hashCode, so the result depends on how HardReader defines
        // equality.
        int hash = 7;
        hash = 97 * hash + Objects.hashCode(this.id);
        hash = 97 * hash + Objects.hashCode(this.reader);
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
        final AccesoReader other = (AccesoReader) obj;
        if (!Objects.equals(this.id, other.id)) {
            return false;
        }
        if (!Objects.equals(this.reader, other.reader)) {
            return false;
        }
        return true;
    }
    
}
