/*
 * Embeddable composite key that pairs an employee id column with a plate column. Both fields take
 * part in equals and hashCode, as a JPA composite id needs for lookups and for identity within the
 * persistence context.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Id compuesto del empleado y su placa
 */
@Embeddable
public class PlacaEmpleadoId implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "per_id_empleado")
    private Integer empleadoId;

    @Column(name = "placa")
    private String placa;

    public PlacaEmpleadoId() {
    }

    @Override
    public String toString() {
        return "PlacaEmpleadoId{empleadoId=" + empleadoId + ", placa=" + placa + '}';
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Folds each field into the running hash with multiplier 31, with nulls counting as 0;
        // e.g. empleadoId 5 and placa null give (7*31+5)*31 = 6882.
        hash = 31 * hash + Objects.hashCode(this.empleadoId);
        hash = 31 * hash + Objects.hashCode(this.placa);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Because of the getClass() comparison, only exact PlacaEmpleadoId instances can be equal,
        // never a subclass.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final PlacaEmpleadoId other = (PlacaEmpleadoId) obj;
        return Objects.equals(this.empleadoId, other.empleadoId) && Objects.equals(this.placa, other.placa);
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }
}
