/*
 * Joins a Persona to a Ronda in table rondaPersona, with both halves of the composite key filled
 * from the persona and ronda associations through MapsId. Equality rests on the key alone, and
 * toString shows only the key.
 */
package com.cynonia.inncontrol.beans.rondas;

import com.cynonia.inncontrol.beans.Persona;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * The named query returns a round's entries with each person and that person's tipoDcto fetched
 * together; the LEFT JOIN keeps people with no tipoDcto, while the inner join on persona drops
 * entries without a matching person.
 */
@Entity
@Table(name = "rondaPersona")
@NamedQueries(
        @NamedQuery(name = "RondaPersona.findByRonda"
                , query = "SELECT r FROM RondaPersona r JOIN FETCH r.persona p LEFT JOIN FETCH p.tipoDcto WHERE r.id.idRonda = :ronda")
)
public class RondaPersona implements Serializable {

    @EmbeddedId
    private RondaPersonaId id;

    /**
     * Joins perId to per_id in the Persona table; MapsId copies that key into idPersona.
     */
    @MapsId("idPersona")
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "perId", referencedColumnName = "per_id")
    private Persona persona;

    @MapsId("idRonda")
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ronId")
    private Ronda ronda;

    @Override
    public int hashCode() {
        // Constant for every instance, so objects equal by id always hash alike whatever their id
        // holds.
        return 5;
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
        final RondaPersona other = (RondaPersona) obj;
        return Objects.equals(this.id, other.id);
    }

    @Override
    public String toString() {
        return "RondaPersona{" + "id=" + id + '}';
    }

    public RondaPersonaId getId() {
        return id;
    }

    public void setId(RondaPersonaId id) {
        this.id = id;
    }

    public Persona getPersona() {
        return persona;
    }

    public void setPersona(Persona persona) {
        this.persona = persona;
    }

    public Ronda getRonda() {
        return ronda;
    }

    public void setRonda(Ronda ronda) {
        this.ronda = ronda;
    }

}
