/*
 * Embeddable pair of perId and ronId whose equals and hashCode combine both columns, matching how
 * a composite key is compared.
 */
package com.cynonia.inncontrol.beans.rondas;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Llave compuesta de rondaPersona.
 */
@Embeddable
public class RondaPersonaId implements Serializable {

    @Column(name = "perId")
    private Integer idPersona;

    @Column(name = "ronId")
    private Integer idRonda;

    public RondaPersonaId() {
    }

    @Override
    public int hashCode() {
        // idPersona is hashed first: persona 3 with ronda 4 gives 29*(29*7+3)+4 = 5978, and
        // swapping the values gives 6006.
        int hash = 7;
        hash = 29 * hash + Objects.hashCode(this.idPersona);
        hash = 29 * hash + Objects.hashCode(this.idRonda);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same class, so subclass instances never match.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final RondaPersonaId other = (RondaPersonaId) obj;
        return Objects.equals(this.idPersona, other.idPersona) && Objects.equals(this.idRonda, other.idRonda);
    }

    @Override
    public String toString() {
        return "RondaPersonaId{" + "idPersona=" + idPersona + ", idRonda=" + idRonda + '}';
    }

}
