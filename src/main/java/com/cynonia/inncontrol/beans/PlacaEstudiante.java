/*
 * Maps the "placa_estudiante" table, which links an Estudiante to a Placa under a composite key
 * PlacaEstudianteId. Each link carries a validity range, last-update and synchronisation
 * timestamps, and a temporal flag. @MapsId makes the two relations supply the key's idEstudiante
 * and placa parts. JPQL named queries look links up by plate or student, and a native query
 * returns rows for a log view by plate.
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
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.TemporalType;

@Entity
@Table(name="placa_estudiante")
@NamedQueries({
    // findByPlaca fetches the student and that student's persona in one query.
    // findByEstudianteFixed keeps only rows whose temporal is false; because a comparison with
    // NULL is never true in SQL, rows with a null flag are excluded too.
    @NamedQuery(name = "PlacaEstudiante.findByPlaca", query = "SELECT pe FROM PlacaEstudiante pe JOIN FETCH pe.estudiante e JOIN FETCH e.persona WHERE pe.placa.placa = :placa")
    , @NamedQuery(name = "PlacaEstudiante.findByEstudiante", query = "SELECT pe FROM PlacaEstudiante pe JOIN FETCH pe.placa WHERE pe.id.idEstudiante = :id")
    , @NamedQuery(name = "PlacaEstudiante.coutByPlaca",query="SELECT COUNT(pe) FROM PlacaEstudiante pe WHERE pe.id.placa = :placa")
    , @NamedQuery(name = "PlacaEstudiante.findByEstudianteFixed", query="SELECT pe FROM PlacaEstudiante pe WHERE pe.id.idEstudiante = :id AND pe.temporal = False")
})
@NamedNativeQueries({
    // Native SQL builds the full name with '+', which only works on a database that concatenates
    // strings with that operator. The left join keeps students with no ref_id_school reference,
    // and there is no result mapping, so rows come back as plain arrays of column values.
    @NamedNativeQuery(name = "PlacaEstudiante.findForLog", query="select p.per_id, p.per_nombres+' '+p.per_apellidos as nombres, pe.date_from, pe.date_till, r.ref_nombre, e.est_group from placa_estudiante pe inner join estudiantes e on e.per_id = pe.per_id_estudiante inner join personas p on p.per_id = e.per_id left join referencias r on r.ref_id = e.ref_id_school where pe.placa=:placa")
})
public class PlacaEstudiante implements Serializable {

    @EmbeddedId
    private PlacaEstudianteId id;
    
    // @MapsId shares per_id_estudiante between this relation and the key's idEstudiante part.
    @JoinColumn(name = "per_id_estudiante")
    @ManyToOne(fetch=FetchType.LAZY)
    @MapsId("idEstudiante")
    private Estudiante estudiante;
    
    @JoinColumn(name = "placa")
    @ManyToOne(fetch=FetchType.LAZY)
    @MapsId("placa")
    private Placa placa;
    
    // fully qualified: the package has its own Temporal entity
    @javax.persistence.Temporal(TemporalType.DATE)
    @Column(name="date_from")
    private Date dateFrom;
    
    // TemporalType.DATE keeps only the calendar date, so any time of day in the Date is not
    // stored.
    @javax.persistence.Temporal(TemporalType.DATE)
    @Column(name="date_till")
    private Date dateTill;
    
    // TemporalType.TIMESTAMP stores both date and time, unlike the two range columns above.
    @javax.persistence.Temporal(TemporalType.TIMESTAMP)
    @Column(name="last_update")
    private Date lastUpdate;
    
    @javax.persistence.Temporal(TemporalType.TIMESTAMP)
    @Column(name="date_synchro")
    private Date dateSynchro;
    
    // A nullable Boolean with no default: getTemporal can return null, and null rows are left out
    // of findByEstudianteFixed.
    @Column(name="temporal")
    private Boolean temporal;

    @Override
    public int hashCode() {
        // A constant hash stays consistent with the id-based equals whatever the key holds; all
        // instances share one bucket.
        return 3;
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
        final PlacaEstudiante other = (PlacaEstudiante) obj;
        // Equal only to the same class with an equal composite key; two links with null ids count
        // as equal.
        return Objects.equals(this.id, other.id);
    }

    @Override
    public String toString() {
        return "PlacaEstudiante{" + "id=" + id + '}';
    }

    /**
     * @return the id
     */
    public PlacaEstudianteId getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(PlacaEstudianteId id) {
        this.id = id;
    }

    /**
     * @return the estudiante
     */
    public Estudiante getEstudiante() {
        return estudiante;
    }

    /**
     * @param estudiante the estudiante to set
     */
    public void setEstudiante(Estudiante estudiante) {
        this.estudiante = estudiante;
    }

    /**
     * @return the placa
     */
    public Placa getPlaca() {
        return placa;
    }

    /**
     * @param placa the placa to set
     */
    public void setPlaca(Placa placa) {
        this.placa = placa;
    }

    /**
     * @return the dateFrom
     */
    public Date getDateFrom() {
        return dateFrom;
    }

    /**
     * @param dateFrom the dateFrom to set
     */
    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    /**
     * @return the dateTill
     */
    public Date getDateTill() {
        return dateTill;
    }

    /**
     * @param dateTill the dateTill to set
     */
    public void setDateTill(Date dateTill) {
        this.dateTill = dateTill;
    }

    /**
     * @return the lastUpdate
     */
    public Date getLastUpdate() {
        return lastUpdate;
    }

    /**
     * @param lastUpdate the lastUpdate to set
     */
    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * @return the dateSynchro
     */
    public Date getDateSynchro() {
        return dateSynchro;
    }

    /**
     * @param dateSynchro the dateSynchro to set
     */
    public void setDateSynchro(Date dateSynchro) {
        this.dateSynchro = dateSynchro;
    }

    /**
     * @return the temporal
     */
    public Boolean getTemporal() {
        // Returns the raw column value, so it may be null, unlike the flag getters on Persona.
        return temporal;
    }

    /**
     * @param temporal the temporal to set
     */
    public void setTemporal(Boolean temporal) {
        this.temporal = temporal;
    }
    
}
