/*
 * JPA entity for a row of doors that gives each door a name, its number and the controller it
 * belongs to. Its many-to-one link is the owning side of HkController.doorCollection, and
 * HkController.findByGroup joins through it. Identity is the generated id alone.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Puerta de un controlador Hikvision; numero es su posicion (1 a 8) en el controlador.
 */
@Entity
@Table(name = "doors")
public class HkDoor implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "door_id")
    private Integer id;

    @Column(name = "door_name")
    private String nombre;

    /**
     * Nothing in this class checks the range, so numero is returned exactly as stored.
     */
    @Column(name = "door_numero")
    private Integer numero;

    /**
     * This is the owning side: the con_id written here is what fills a controller's
     * doorCollection.
     */
    @JoinColumn(name = "con_id", referencedColumnName = "con_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private HkController controller;

    public HkDoor() {
    }

    public Integer getId() {
        return id;
    }

    public Integer getNumero() {
        return numero;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HkDoor)) {
            return false;
        }
        // Objects.equals makes two null ids compare equal.
        return Objects.equals(this.id, ((HkDoor) obj).id);
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.HkDoor[id=" + id + "]";
    }
}
