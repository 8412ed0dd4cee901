/*
 * Embeddable composite key that pairs a club id with a persona id, mapped to the clb_id and per_id
 * columns of the entity that embeds it. Both equality and hashing use the two fields, so two
 * instances holding the same pair match each other in sets, maps and persistence-context lookups.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class ClubPersonaId implements Serializable {
    
    @Column(name="clb_id")
    private Integer clubId;
    @Column(name="per_id")
    private Integer personaId;

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.ClubPersonaId{" + "clubId=" + clubId + ", personaId=" + personaId +  '}';
    }
    
    
    @Override
    public int hashCode() {
        // The hash is seeded with 7 and each field is folded in with multiplier 13, and a null
        // field adds 0 through Objects.hashCode; for example, clubId 1 and personaId 2 give
        // (7*13+1)*13+2 = 1198.
        int hash = 7;
        hash = 13 * hash + Objects.hashCode(this.clubId);
        hash = 13 * hash + Objects.hashCode(this.personaId);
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
        // The exact class is compared instead of using instanceof, so an instance of a subclass is
        // never equal to a plain key.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ClubPersonaId other = (ClubPersonaId) obj;
        if (!Objects.equals(this.clubId, other.clubId)) {
            return false;
        }
        if (!Objects.equals(this.personaId, other.personaId)) {
            return false;
        }
        return true;
    }

    public Integer getClubId() {
        return clubId;
    }

    public void setClubId(Integer clubId) {
        this.clubId = clubId;
    }

    public Integer getPersonaId() {
        return personaId;
    }

    public void setPersonaId(Integer personaId) {
        this.personaId = personaId;
    }
    
    
}
