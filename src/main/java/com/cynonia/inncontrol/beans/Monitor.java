/*
 * JPA entity for a row of monitor with a byte-sized id that is assigned by hand, since there is no
 * generator. The entity also has a UUID that findByUUID matches against. The query compares the
 * uuid attribute, so its :uid argument is a UUID value, stored and compared in the uuid-char text
 * form.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * Monitor (estacion de porteria) identificado por su UUID.
 */
@Entity
@Table(name = "monitor")
@NamedQueries({
    @NamedQuery(name = "Monitor.findByUUID", query = "SELECT m FROM Monitor m WHERE m.uuid = :uid")
})
public class Monitor implements Serializable {

    private static final long serialVersionUID = 1L;

    // There is no @GeneratedValue, so the id must be set before persist, and the Byte type limits
    // it to -128 through 127.
    @Id
    @Column(name = "monId")
    private Byte id;

    @Column(name = "monName")
    private String name;

    // Se guarda como texto de 36 caracteres.
    @Type(type = "uuid-char")
    @Column(name = "monUUID", length = 36)
    private UUID uuid;

    public Monitor() {
    }

    public Byte getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null id.
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Monitor)) {
            return false;
        }
        // Byte.equals compares by value, so ids from separate loads match.
        return Objects.equals(this.id, ((Monitor) object).id);
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.Monitor[ id=" + id + " ]";
    }

}
