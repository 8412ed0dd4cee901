/*
 * Embeddable pair of rutId and punId whose equality and hashing combine both columns, as a
 * composite key requires.
 */
package com.cynonia.inncontrol.beans.rondas;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Llave compuesta de ronPuntoRuta.
 */
@Embeddable
public class PuntoRutaId implements Serializable {

    @Column(name = "rutId")
    private Integer idRuta;

    @Column(name = "punId")
    private Integer idPunto;

    public PuntoRutaId() {
    }

    @Override
    public int hashCode() {
        // Order matters: idRuta 1 with idPunto 2 gives 29*(29*7+1)+2 = 5918, while the swapped
        // pair gives 5946; a null part contributes 0.
        int hash = 7;
        hash = 29 * hash + Objects.hashCode(this.idRuta);
        hash = 29 * hash + Objects.hashCode(this.idPunto);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass rather than instanceof means a subclass instance never equals a PuntoRutaId.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final PuntoRutaId other = (PuntoRutaId) obj;
        return Objects.equals(this.idRuta, other.idRuta) && Objects.equals(this.idPunto, other.idPunto);
    }

    @Override
    public String toString() {
        return "PuntoRutaId{" + "idRuta=" + idRuta + ", idPunto=" + idPunto + '}';
    }

}
