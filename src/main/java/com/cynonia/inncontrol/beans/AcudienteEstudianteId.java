/*
 * Embeddable composite key that pairs a student's per_id column with a guardian's per_id column,
 * for use as the id of an entity that embeds it. equals compares both parts with null-safe
 * Objects.equals. hashCode returns a constant, so it always agrees with equals.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Id compuesto del estudiante y su acudiente
 */
@Embeddable
public class AcudienteEstudianteId implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "per_id_estudiante")
    private Integer idEstudiante;

    @Column(name = "per_id_acudiente")
    private Integer idAcudiente;

    public AcudienteEstudianteId() {
    }

    @Override
    public String toString() {
        return "AcudienteEstudianteId{idEstudiante=" + idEstudiante + ", idAcudiente=" + idAcudiente + '}';
    }

    /**
     * Every instance hashes to 5, so equal keys always share a hash even while their fields are
     * still being set. Lookups in hash-based collections then depend entirely on equals.
     */
    @Override
    public int hashCode() {
        return 5;
    }

    /**
     * The getClass comparison means an instance of a subclass is never equal to an instance of
     * this class.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final AcudienteEstudianteId other = (AcudienteEstudianteId) obj;
        return Objects.equals(this.idEstudiante, other.idEstudiante) && Objects.equals(this.idAcudiente, other.idAcudiente);
    }

    public Integer getIdEstudiante() {
        return idEstudiante;
    }

    public void setIdEstudiante(Integer idEstudiante) {
        this.idEstudiante = idEstudiante;
    }

}
