/*
 * Maps a row of ronPunto to an entity keyed by a database-generated punId, with equality, hashing
 * and toString based on that id alone.
 */
package com.cynonia.inncontrol.beans.rondas;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Punto de control de las rutas de ronda.
 */
@Entity
@Table(name = "ronPunto")
public class Punto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * IDENTITY generation means the id stays null until the row is inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "punId")
    private Integer id;

    public Punto() {
    }

    public Integer getId() {
        return id;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Punto)) {
            return false;
        }
        // Compares ids with Objects.equals, so two unsaved points whose ids are still null compare
        // equal.
        return Objects.equals(this.id, ((Punto) object).id);
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.rondas.Punto[ id=" + id + " ]";
    }

}
