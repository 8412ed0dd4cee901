/*
 * Composite key of AutorizadoEstudiante, holding the student id and the autorizado person id;
 * AutorizadoEstudiante fills both through @MapsId from its estudiante and autorizado relations.
 * equals compares the two ids by value, and hashCode is constant, so equal keys always hash alike.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Id compuesto con estudiante y el autorizado
 * 
 */
@Embeddable
public class AutorizadoEstudianteId implements Serializable {

    /**
     * Same column as the per_id_estudiante join column of AutorizadoEstudiante.estudiante.
     */
    @Column(name = "per_id_estudiante")
    private Integer idEstudiante;
    
    /**
     * Same column as the per_id_autorizado join column of AutorizadoEstudiante.autorizado.
     */
    @Column(name = "per_id_autorizado")
    private Integer idAutorizado;
    
    public AutorizadoEstudianteId() {
    }

    @Override
    public String toString() {
        return "AutorizadoEstudianteId{"
                + "idEstudiante="+ idEstudiante
                + ", idAutorizado="+ idAutorizado
                + '}';
    }

    @Override
    public int hashCode() {
        // Same value for every key, so hashed lookups depend entirely on equals.
        return 5;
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
        final AutorizadoEstudianteId other = (AutorizadoEstudianteId) obj;
        // Null-safe comparison: two null ids count as equal.
        if (!Objects.equals(this.idEstudiante, other.idEstudiante)) {
            return false;
        }
        return Objects.equals(this.idAutorizado, other.idAutorizado);
    }

    public Integer getIdEstudiante() {
        return idEstudiante;
    }

    public void setIdEstudiante(Integer idEstudiante) {
        this.idEstudiante = idEstudiante;
    }

    public Integer getIdAutorizado() {
        return idAutorizado;
    }

    public void setIdAutorizado(Integer idAutorizado) {
        this.idAutorizado = idAutorizado;
    }
    
}
