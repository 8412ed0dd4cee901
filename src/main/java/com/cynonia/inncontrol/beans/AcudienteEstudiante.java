/*
 * Maps acudiente_estudiante, the link between an Estudiante and an acudiente Persona, keyed by
 * AcudienteEstudianteId, with a restriction flag, a relation type (Referencia) and synchronization
 * bookkeeping. Named queries list the links pending synchronization, or the links of one student
 * or of one acudiente with the other side fetched. lastUpdate, dateSynchro and resultSync hold the
 * sync state: a link is pending while dateSynchro is null or older than lastUpdate.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Datos de los acudientes (relacionados mediante a estudiantes)
 * 
 */
@Entity
@Table(name = "acudiente_estudiante")

@NamedQueries({
    // A link qualifies when never synced or changed after its last sync, and only if the acudiente
    // has a FotoHd row with a positive id; with no such row MAX is null, the comparison is not
    // true and the link is skipped.
    @NamedQuery(
        name = "AcudienteEstudiante.findForSincro",
        query = "SELECT ae "
                + "FROM AcudienteEstudiante ae JOIN FETCH ae.acudiente "
                + "WHERE (ae.dateSynchro is null OR ae.lastUpdate > ae.dateSynchro) "
                + "AND (SELECT MAX(f.id) FROM FotoHd f WHERE f.persona = ae.id.idAcudiente) > 0"
    ),
    @NamedQuery(name = "AcudienteEstudiante.findByEstudiante",
        query = "SELECT ae FROM AcudienteEstudiante ae JOIN FETCH ae.acudiente "
                + "WHERE ae.id.idEstudiante=:id"),
    @NamedQuery(name = "AcudienteEstudiante.findByAcudiente",
        query = "SELECT ae FROM AcudienteEstudiante ae JOIN FETCH ae.estudiante "
                + "WHERE ae.id.idAcudiente = :id")
})

public class AcudienteEstudiante implements Serializable {
    
    /**
     * Id compuesto del estudiante y su acudiente
     */
    @EmbeddedId
    private AcudienteEstudianteId id;
    
    // Supplies idEstudiante of the key through @MapsId; lazy, and loaded in the same query only by
    // findByAcudiente.
    @MapsId("idEstudiante")
    @JoinColumn(name = "per_id_estudiante")
    @ManyToOne(fetch = FetchType.LAZY)
    private Estudiante estudiante;
    
    // Supplies idAcudiente of the key; findForSincro and findByEstudiante load it in the same
    // query with JOIN FETCH.
    @MapsId("idAcudiente")
    @JoinColumn(name = "per_id_acudiente")
    @ManyToOne(fetch = FetchType.LAZY)
    private Persona acudiente;
    
    // Nullable flag, returned as is by its getter.
    @Column(name = "has_restrict")
    private Boolean hasRestrict;
    
    // Relation type joined on the ref_id column of Referencia; lazy.
    @JoinColumn(name = "ref_id_relation", referencedColumnName = "ref_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private Referencia tipo;
    
    //---- Campos de control de sincronización
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "reg_last_update")
    private Date lastUpdate;
    // Null means the link was never synchronized, which findForSincro treats as pending.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "reg_date_synchro")
    private Date dateSynchro;
    // Nullable outcome of the last sync attempt.
    @Column(name = "result_sync")
    private Boolean resultSync;

    @Override
    public String toString() {
        return "AcudienteEstudiante{id="+ id +'}';
    }

    @Override
    public int hashCode() {
        // Same value for every instance, so the hash stays stable when the key is assigned after
        // persisting; hashed collections then rely on equals, which compares id.
        return 7;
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
        final AcudienteEstudiante other = (AcudienteEstudiante) obj;
        return Objects.equals(this.id, other.id);
    }

    public AcudienteEstudianteId getId() {
        return id;
    }

    public void setId(AcudienteEstudianteId id) {
        this.id = id;
    }

    public Estudiante getEstudiante() {
        return estudiante;
    }

    public void setEstudiante(Estudiante estudiante) {
        this.estudiante = estudiante;
    }

    public Persona getAcudiente() {
        return acudiente;
    }

    public void setAcudiente(Persona acudiente) {
        this.acudiente = acudiente;
    }

    public Boolean getHasRestrict() {
        return hasRestrict;
    }

    public void setHasRestrict(Boolean hasRestrict) {
        this.hasRestrict = hasRestrict;
    }

    public Referencia getTipo() {
        return tipo;
    }

    public void setTipo(Referencia tipo) {
        this.tipo = tipo;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public Date getDateSynchro() {
        return dateSynchro;
    }

    public void setDateSynchro(Date dateSynchro) {
        this.dateSynchro = dateSynchro;
    }

    public Boolean getResultSync() {
        return resultSync;
    }

    public void setResultSync(Boolean resultSync) {
        this.resultSync = resultSync;
    }
    
}
