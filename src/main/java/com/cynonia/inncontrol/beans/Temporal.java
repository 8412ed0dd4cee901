/*
 * Persists a temporary visitor's card number in a row that shares its primary key with a Persona.
 * @MapsId copies the person's id into id when the entity is saved, so setPersona has to be called
 * before persisting. Equality is by id, while the hash code is a constant.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MapsId;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * Visitante temporal con tarjeta asignada.
 */
@Entity
@Table(name = "temporales")
public class Temporal implements Serializable {

    private static final long serialVersionUID = 1L;
    // @MapsId lo toma del per_id de persona
    @Id
    private Integer id;
    @MapsId
    @JoinColumn(name = "per_id")
    @OneToOne(fetch = FetchType.LAZY)
    private Persona persona;
    @Column(name = "tem_tarjeta")
    private String tarjeta;

    public Temporal() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Persona getPersona() {
        return persona;
    }

    public void setPersona(Persona persona) {
        this.persona = persona;
    }

    public String getTarjeta() {
        return tarjeta;
    }

    public void setTarjeta(String tarjeta) {
        this.tarjeta = tarjeta;
    }

    @Override
    public int hashCode() {
        // The constant hash stays the same before persist, while id is null, and after the id is
        // assigned, so a Temporal added early to a HashSet can still be found. The cost is that
        // all Temporals share one bucket.
        return 3;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Because of the getClass() comparison, only exact Temporal instances can be equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final Temporal other = (Temporal) obj;
        return Objects.equals(this.id, other.id);
    }

    @Override
    public String toString() {
        return "Temporal{" + "id=" + id + '}';
    }
}
