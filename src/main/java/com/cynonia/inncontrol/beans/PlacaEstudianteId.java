/*
 * Embeddable composite key that pairs a student id column with a plate column. Both parts have
 * getters and setters, and both take part in equals and hashCode, so two keys match only when
 * student and plate are both the same.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Id compuesto del estudiante y su placa
 */
@Embeddable
public class PlacaEstudianteId implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "per_id_estudiante")
    private Integer idEstudiante;

    @Column(name = "placa")
    private String placa;

    public PlacaEstudianteId() {
    }

    @Override
    public String toString() {
        return "PlacaEstudianteId{idEstudiante=" + idEstudiante + ", placa=" + placa + '}';
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Each field is folded in with multiplier 31, with null counting as 0; e.g. idEstudiante 2
        // and placa null give (7*31+2)*31 = 6789.
        hash = 31 * hash + Objects.hashCode(this.idEstudiante);
        hash = 31 * hash + Objects.hashCode(this.placa);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Because of the getClass() comparison, only exact PlacaEstudianteId instances can be
        // equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final PlacaEstudianteId other = (PlacaEstudianteId) obj;
        return Objects.equals(this.idEstudiante, other.idEstudiante) && Objects.equals(this.placa, other.placa);
    }

    public Integer getIdEstudiante() {
        return idEstudiante;
    }

    /**
     * Changing either part after the key is placed in a hash-based collection changes its hash
     * code, so set both parts before use.
     */
    public void setIdEstudiante(Integer idEstudiante) {
        this.idEstudiante = idEstudiante;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }
}
