/*
 * Composite primary key of doors_groups, built from a door id and a group id and embedded as
 * HkGroupDoor's id. Its column names match the join columns that HkGroupDoor maps with @MapsId, so
 * both values come from the associated door and group.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Clave compuesta para la tabla doors_groups.
 */
@Embeddable
public class HkGroupDoorId implements Serializable {
    
    @Column(name = "door_id")
    private Integer idDoor;
    
    @Column(name = "grp_id")
    private Integer idGrupo;

    public HkGroupDoorId() {
    }

    @Override
    public int hashCode() {
        // A constant hash keeps lookups stable while the ids are still being filled. equals
        // requires both ids to match, and two nulls count as a match.
        return 3;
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
        final HkGroupDoorId other = (HkGroupDoorId) obj;
        if (!Objects.equals(this.idDoor, other.idDoor)) {
            return false;
        }
        return Objects.equals(this.idGrupo, other.idGrupo);
    }

    @Override
    public String toString() {
        return "HkGroupDoorId{" + "idDoor=" + idDoor + ", idGrupo=" + idGrupo + '}';
    }

    public Integer getIdDoor() {
        return idDoor;
    }

    public void setIdDoor(Integer idDoor) {
        this.idDoor = idDoor;
    }

    public Integer getIdGrupo() {
        return idGrupo;
    }

    public void setIdGrupo(Integer idGrupo) {
        this.idGrupo = idGrupo;
    }

}
