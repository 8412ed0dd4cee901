/*
 * JPA entity for a row of grupos that holds a name and the HkGroupDoor rows attaching doors to the
 * group. It exposes only getters for the id and that collection, and it compares by id.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Collection;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Grupo de puertas Hikvision, con el plan de derechos de cada puerta en HkGroupDoor.
 */
@Entity
@Table(name = "grupos")
public class HkGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "grp_id")
    private Integer id;

    @Column(name = "grp_nombre")
    private String nombre;

    /**
     * This is the inverse side, mapped by HkGroupDoor.group. Adding to or removing from this
     * collection writes nothing; membership changes happen through the HkGroupDoor rows.
     */
    @OneToMany(mappedBy = "group")
    private Collection<HkGroupDoor> groupDoorsCollection;

    public HkGroup() {
    }

    public Integer getId() {
        return id;
    }

    public Collection<HkGroupDoor> getGroupDoorsCollection() {
        return groupDoorsCollection;
    }

    @Override
    public int hashCode() {
        // Objects.hashCode yields 0 while id is null.
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HkGroup)) {
            return false;
        }
        return Objects.equals(this.id, ((HkGroup) obj).id);
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.HkGroup[id=" + id + "]";
    }
}
