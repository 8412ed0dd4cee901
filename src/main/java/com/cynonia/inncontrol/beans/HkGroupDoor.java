/*
 * Maps one row of doors_groups, which links a door to a group and adds an rplan value to that
 * link. The composite HkGroupDoorId key is filled from the door and group associations through
 * @MapsId, so both must be set before persisting. The named queries remove links in bulk or load a
 * group's links together with their doors. The class also serves as a comparator that orders links
 * by door number.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

import javax.persistence.Column;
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
 * Entidad creada para organizar las puertas por grupos.
 */
@Entity
@Table(name = "doors_groups")
@NamedQueries({
    // These bulk JPQL deletes run directly in the database and bypass the persistence context, so
    // managed HkGroupDoor instances keep their in-memory state until they are refreshed or
    // cleared.
    @NamedQuery(name = "HkGroupDoor.deleteByGroupAndDoor", 
            query = "DELETE FROM HkGroupDoor gd WHERE gd.id.idGrupo = :grupo AND gd.id.idDoor = :door"),
    @NamedQuery(name = "HkGroupDoor.deleteByGroup", 
            query = "DELETE FROM HkGroupDoor gd WHERE gd.id.idGrupo = :grupo"),
    @NamedQuery(name = "HkGroupDoor.findByGroup", query = "SELECT gd FROM HkGroupDoor gd JOIN FETCH gd.door WHERE gd.id.idGrupo = :grupo")
})
public class HkGroupDoor implements Serializable, Comparator<HkGroupDoor> {

    @EmbeddedId
    private HkGroupDoorId id;
    
    @Column(name = "rplan")
    private Integer rightPlan;
    
    // @MapsId("idDoor") makes door_id both the foreign key to the door and part of the primary
    // key. The group association does the same with idGrupo.
    @JoinColumn(name = "door_id")    
    @ManyToOne(fetch = FetchType.LAZY) 
    @MapsId("idDoor") 
    private HkDoor door;
    
    @JoinColumn(name = "grp_id")    
    @ManyToOne(fetch = FetchType.LAZY) 
    @MapsId("idGrupo") 
    private HkGroup group;

    public HkGroupDoor() {
    }

    @Override
    public int hashCode() {
        // A fixed hash stays stable when the id is assigned after the object has gone into a hash
        // set, at the cost of putting every instance in one bucket.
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
        final HkGroupDoor other = (HkGroupDoor) obj;
        // Equality rests on the key alone, so two instances whose id is still null compare equal.
        return Objects.equals(this.id, other.id);
    }

    @Override
    public String toString() {
        return "HkGroupDoor{" + "id=" + id + ", group=" + group + '}';
    }

    public HkGroupDoorId getId() {
        return id;
    }

    public void setId(HkGroupDoorId id) {
        this.id = id;
    }

    public Integer getRightPlan() {
        return rightPlan;
    }

    public void setRightPlan(Integer rightPlan) {
        this.rightPlan = rightPlan;
    }

    public HkDoor getDoor() {
        return door;
    }

    public void setDoor(HkDoor door) {
        this.door = door;
    }

    public HkGroup getGroup() {
        return group;
    }

    public void setGroup(HkGroup group) {
        this.group = group;
    }

    @Override
    public int compare(HkGroupDoor o1, HkGroupDoor o2) {
        // Ignores this instance's own state. It throws NullPointerException if either door or its
        // number is null, and it touches a lazy door unless that door was already fetched, as
        // findByGroup does.
        return o1.getDoor().getNumero().compareTo(o2.getDoor().getNumero());
    }
    
}
