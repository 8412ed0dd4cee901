/*
 * JPA entity for the estudiantes table, keyed through @MapsId by the same id as its Persona. It
 * holds validity bounds as text, a school-type Referencia, door-group and group settings, and two
 * timestamps that drive synchronisation. findForSincro picks students that have changed since
 * their last sync (or were never synced), whose change time is before the database's current time,
 * and whose persona has at least one FotoHd with a positive id. findByDcto looks a student up by
 * document type and number. Equality uses id, while the hash is constant.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "estudiantes")
@NamedQueries({
    // JOIN FETCH loads each persona in the same query, so walking the results does not trigger a
    // lazy load per row. When the persona has no FotoHd rows, MAX yields null, the comparison with
    // 0 is not true, and the student is excluded. GETDATE() uses the database clock, not the
    // application's.
    @NamedQuery(name = "Estudiante.findForSincro",
            query = "SELECT e FROM Estudiante e JOIN FETCH e.persona WHERE (e.dateSynchro is null OR e.lastUpdate > e.dateSynchro) AND e.lastUpdate < GETDATE() AND (SELECT MAX(f.id) FROM FotoHd f WHERE f.persona = e.persona.id) > 0"),
    @NamedQuery(name = "Estudiante.findByDcto",
            query = "SELECT e FROM Estudiante e JOIN FETCH e.persona p WHERE p.tipoDcto.id = :tipoDcto AND p.nroDcto = :nroDcto")            
})
public class Estudiante implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    private Integer id;
    @Column(name = "est_vig_init")
    private String inicioVigencia;
    @Column(name = "est_vig_fin")
    private String finVigencia;
    // With @MapsId the id comes from the persona association, so persona must be set before
    // persisting.
    @MapsId
    @JoinColumn(name = "per_id")
    @OneToOne(fetch = FetchType.LAZY)
    private Persona persona;
    @JoinColumn(name = "ref_id_school")
    @ManyToOne(fetch = FetchType.LAZY)
    private Referencia tipoEscuela;
    // lastUpdate and dateSynchro are compared by findForSincro. Setting dateSynchro to at least
    // lastUpdate after a sync keeps the row out of later runs, and any newer lastUpdate brings it
    // back.
    @Column(name = "last_update")
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastUpdate;
    @Column(name = "date_syncro")
    @Temporal(TemporalType.TIMESTAMP)
    private Date dateSynchro;
    @Column(name = "result_sync")
    private Boolean resultSync;

    @Column(name = "est_door_group")
    private Integer grupoPuertas;

    @Column(name = "est_group")
    private String grupo;
    
    @Column(name="est_force_group")
    private Integer forcegrupo;

    // A constant hash stays the same before and after the id is assigned, but every Estudiante
    // shares one bucket; equals separates them by id.
    @Override
    public int hashCode() {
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
        final Estudiante other = (Estudiante) obj;
        // Two instances whose ids are both null count as equal, because Objects.equals(null, null)
        // is true.
        return Objects.equals(this.id, other.id);
    }

    @Override
    public String toString() {
        return "Estudiante{" + "id=" + id + '}';
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getInicioVigencia() {
        return inicioVigencia;
    }

    public void setInicioVigencia(String inicioVigencia) {
        this.inicioVigencia = inicioVigencia;
    }

    public String getFinVigencia() {
        return finVigencia;
    }

    public void setFinVigencia(String finVigencia) {
        this.finVigencia = finVigencia;
    }

    public Persona getPersona() {
        return persona;
    }

    public void setPersona(Persona persona) {
        this.persona = persona;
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

    public Referencia getTipoEscuela() {
        return tipoEscuela;
    }

    public void setTipoEscuela(Referencia tipoEscuela) {
        this.tipoEscuela = tipoEscuela;
    }

    public Integer getGrupoPuertas() {
        return grupoPuertas;
    }

    public void setGrupoPuertas(Integer grupoPuertas) {
        this.grupoPuertas = grupoPuertas;
    }

    public String getGrupo() {
        return grupo;
    }

    public void setGrupo(String grupo) {
        this.grupo = grupo;
    }

    public Integer getForcegrupo() {
        return forcegrupo;
    }

    public void setForcegrupo(Integer forcegrupo) {
        this.forcegrupo = forcegrupo;
    }
    
    
}
