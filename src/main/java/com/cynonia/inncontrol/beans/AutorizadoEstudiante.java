/*
 * Maps autorizado_estudiante, the link between an Estudiante and an autorizado Persona, keyed by
 * AutorizadoEstudianteId, with a date range, a placa text, a temporal flag and synchronization
 * bookkeeping. The named query findForSincro selects the links waiting to be synchronized. equals
 * compares the composite id, while hashCode is a constant.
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
 * Datos de los autorizados de un estudiante.
 * 
 */
@Entity
@Table(name = "autorizado_estudiante")

@NamedQueries({
    // A link qualifies when dateSynchro is null or older than lastUpdate, and only if the
    // autorizado has a FotoHd row with a positive id; with no such row MAX is null and the link is
    // skipped. JOIN FETCH loads the autorizado in the same query.
    @NamedQuery(
        name = "AutorizadoEstudiante.findForSincro",
        query = "SELECT ae "
                + "FROM AutorizadoEstudiante ae JOIN FETCH ae.autorizado "
                + "WHERE (ae.dateSynchro is null OR ae.lastUpdate > ae.dateSynchro) "
                + "AND (SELECT MAX(f.id) FROM FotoHd f WHERE f.persona = ae.id.idAutorizado) > 0"
    )
})

public class AutorizadoEstudiante implements Serializable {
    
    /**
     * Id compuesto del estudiante y su autorizado
     */
    @EmbeddedId
    private AutorizadoEstudianteId id;
    
    // Supplies idEstudiante of the key through @MapsId; lazy, and no query in this class fetches
    // it.
    @MapsId("idEstudiante")
    @JoinColumn(name = "per_id_estudiante")
    @ManyToOne(fetch = FetchType.LAZY)
    private Estudiante estudiante;
    
    // Supplies idAutorizado of the key, the value findForSincro matches against FotoHd.persona.
    @MapsId("idAutorizado")
    @JoinColumn(name = "per_id_autorizado")
    @ManyToOne(fetch = FetchType.LAZY)
    private Persona autorizado;
    
    // Date-only columns aut_from and aut_till; this class does not check that dateFrom comes
    // before dateTill.
    @Temporal(TemporalType.DATE)
    @Column(name = "aut_from")
    private Date dateFrom;
    @Temporal(TemporalType.DATE)
    @Column(name = "aut_till")
    private Date dateTill;
    
    //---- Campos de control de sincronización
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "aut_last_update")
    private Date lastUpdate;
    // Null means never synchronized; findForSincro also picks rows whose aut_last_update is later
    // than this.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "aut_date_synchro")
    private Date dateSynchro;
    // Nullable outcome of the last sync attempt.
    @Column(name = "result_sync")
    private Boolean resultSync;
    
    @Column(name = "aut_placa")
    private String placa;
    
    // Nullable flag, returned as is by its getter.
    @Column(name = "aut_temporal")
    private Boolean temporal;

    @Override
    public int hashCode() {
        // Same value for every instance, so the hash does not change when the key is assigned;
        // equals does the real comparison.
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
        final AutorizadoEstudiante other = (AutorizadoEstudiante) obj;
        // Delegates to AutorizadoEstudianteId.equals, which compares both ids.
        return Objects.equals(this.id, other.id);
    }

    @Override
    public String toString() {
        return "AutorizadoEstudiante{id="+ id +'}';
    }

    public AutorizadoEstudianteId getId() {
        return id;
    }

    public void setId(AutorizadoEstudianteId id) {
        this.id = id;
    }

    public Estudiante getEstudiante() {
        return estudiante;
    }

    public void setEstudiante(Estudiante estudiante) {
        this.estudiante = estudiante;
    }

    public Persona getAutorizado() {
        return autorizado;
    }

    public void setAutorizado(Persona autorizado) {
        this.autorizado = autorizado;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTill() {
        return dateTill;
    }

    public void setDateTill(Date dateTill) {
        this.dateTill = dateTill;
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

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public Boolean getTemporal() {
        return temporal;
    }

    public void setTemporal(Boolean temporal) {
        this.temporal = temporal;
    }
    
}
