/*
 * Maps clubes_personas, the membership link between a Club and a Persona, keyed by ClubPersonaId.
 * The two lazy relations supply the key parts clubId and personaId through @MapsId. Named queries
 * return the members of one club with each persona fetched, or the link for a given pair of club
 * and persona ids. equals and hashCode use only the composite id.
 */
package com.cynonia.inncontrol.beans;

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
 * Entidad relacional que asocia personas con un club.
 * 
 */
@Entity
@Table(name = "clubes_personas")

@NamedQueries(value = {
    @NamedQuery(name = "ClubPersona.findByClub",
            query = "SELECT cp FROM ClubPersona cp JOIN FETCH cp.persona WHERE cp.club.id=:id"),
    @NamedQuery(name = "ClubPersona.findByClubAndPersona",
            query = "SELECT cp FROM ClubPersona cp WHERE cp.club.id=:idClub AND cp.persona.id = :idPersona"),
})

public class ClubPersona implements Serializable {
    /**
     * Id compuesto del registro (idClub + idPersona)
     */
    @EmbeddedId
    private ClubPersonaId id;
    
    // Lazy; findByClub filters on its id without fetching it, so reading the club from those
    // results loads it only on access.
    @JoinColumn(name = "clb_id")
    @ManyToOne(fetch = FetchType.LAZY)
    @MapsId("clubId")
    private Club club;
    
    // Loaded in the same query by findByClub through JOIN FETCH.
    @JoinColumn(name = "per_id")
    @ManyToOne(fetch = FetchType.LAZY)
    @MapsId("personaId")
    private Persona persona;

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.ClubPersona{"+"id="+id+'}';
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Hash from the composite id alone, consistent with equals.
        hash = 47 * hash + Objects.hashCode(this.id);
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
        final ClubPersona other = (ClubPersona) obj;
        // Delegates to ClubPersonaId.equals.
        return Objects.equals(this.id, other.id);
    }

    public ClubPersonaId getId() {
        return id;
    }

    public void setId(ClubPersonaId id) {
        this.id = id;
    }

    public Club getClub() {
        return club;
    }

    public void setClub(Club club) {
        this.club = club;
    }

    public Persona getPersona() {
        return persona;
    }

    public void setPersona(Persona persona) {
        this.persona = persona;
    }
    
}
