/*
 * Persists a vehicle plate whose text is itself the primary key. There is no generated value, so
 * the caller assigns the key, and hashing and equality both follow that text.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Placa de vehiculo; el texto de la placa es la llave (ver PlacaEmpleado y PlacaEstudiante).
 */
@Entity
@Table(name = "placas")
public class Placa implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Basic(optional = false)
    @Column(name = "placa")
    private String placa;

    public Placa() {
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // A null plate hashes to 0, which matches equals, where two null plates count as equal.
        hash += (placa != null ? placa.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Placa)) {
            return false;
        }
        Placa other = (Placa) object;
        // Returns true when both plates are null or both hold equal text; e.g. "ABC123" against
        // "ABC123" is true, while "ABC123" against "abc123" is false because String.equals is
        // case-sensitive.
        return !((this.placa == null && other.placa != null) || (this.placa != null && !this.placa.equals(other.placa)));
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.Placa[ placa=" + placa + " ]";
    }
}
