/*
 * JPA entity for the empleados table, whose primary key is shared with a Persona through @MapsId.
 * It holds the card number, state, door group, access profile and text validity dates. findByUID
 * looks an employee up by card number. findForSincro fetches the persona in the same query (JOIN
 * FETCH), so the lazy link can be read without a further select. It matches FotoHd rows by
 * comparing their integer per_id column with e.persona.id. setSynchroDate and setResultSync store
 * the time and the result of a synchronization. Equality uses only the id.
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
import javax.persistence.TemporalType;

@Entity
@Table(name = "empleados")
@NamedQueries({
    // The :uid parameter is compared with the Long card-number field, so it must be bound as a
    // Long.
    @NamedQuery(name = "Empleado.findByUID",
            query = "SELECT e FROM Empleado e WHERE e.uid = :uid"),
    // Como Estudiante.findForSincro: nunca sincronizados o actualizados después de la última
    // sincronización, con lastUpdate ya pasado y con al menos una FotoHd.
    @NamedQuery(name = "Empleado.findForSincro",
            query = "SELECT e FROM Empleado e JOIN FETCH e.persona WHERE (e.synchroDate is null OR e.lastUpdate > e.synchroDate) AND e.lastUpdate < GETDATE() AND (SELECT MAX(f.id) FROM FotoHd f WHERE f.persona = e.persona.id) > 0")
})
public class Empleado implements Serializable {

    private static final long serialVersionUID = 1L;
    // @MapsId lo toma del per_id de persona
    @Id
    private Integer id;
    // @MapsId derives id from persona, so persona has to be set before persisting. Because the key
    // is shared, a person can have at most one employee row.
    @MapsId
    @JoinColumn(name = "per_id")
    @OneToOne(fetch = FetchType.LAZY)
    private Persona persona;
    // "1" es activo
    @Column(name = "emp_estado")
    private String estado;
    @Column(name = "emp_cargo")
    private String cargo;
    // Fechas de vigencia yyyyMMdd
    @Column(name = "emp_fecha_inicio")
    private String fechaInicio;
    // Uses the same yyyyMMdd text as fechaInicio. The fixed width means string order matches date
    // order.
    @Column(name = "emp_fecha_fin")
    private String fechaFin;
    // Número de la tarjeta
    @Column(name = "emp_uid")
    private Long uid;
    @Column(name = "emp_door_group")
    private Integer grupoPuertas;
    // The access profile is loaded lazily on first access through prf_id.
    @JoinColumn(name = "prf_id", referencedColumnName = "prf_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private AccesoPerfil perfil;
    // findForSincro picks the row again whenever this timestamp passes synchroDate. It must also
    // lie before the database clock (GETDATE()).
    @Column(name = "last_update")
    @javax.persistence.Temporal(TemporalType.TIMESTAMP)
    private Date lastUpdate;
    // A null value makes findForSincro treat the row as pending, whatever lastUpdate holds.
    @Column(name = "date_syncro")
    @javax.persistence.Temporal(TemporalType.TIMESTAMP)
    private Date synchroDate;
    // This is a wrapper type, so the column may read back as null as well as true or false.
    @Column(name = "result_sync")
    private Boolean resultSync;

    public Empleado() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Persona getPersona() {
        return persona;
    }

    public void setPersona(Persona persona) {
        this.persona = persona;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getCargo() {
        return cargo;
    }

    public String getFechaInicio() {
        return fechaInicio;
    }

    public String getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(String fechaFin) {
        this.fechaFin = fechaFin;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Integer getGrupoPuertas() {
        return grupoPuertas;
    }

    public void setGrupoPuertas(Integer grupoPuertas) {
        this.grupoPuertas = grupoPuertas;
    }

    public AccesoPerfil getPerfil() {
        return perfil;
    }

    public void setPerfil(AccesoPerfil perfil) {
        this.perfil = perfil;
    }

    public void setSynchroDate(Date synchroDate) {
        this.synchroDate = synchroDate;
    }

    // Returns the wrapper as stored. Callers must check for null before unboxing, or they get a
    // NullPointerException.
    public Boolean getResultSync() {
        return resultSync;
    }

    public void setResultSync(Boolean resultSync) {
        this.resultSync = resultSync;
    }

    // The constant 7 keeps the hash stable while id is still null and later while it is copied
    // from persona. Equal employees therefore always hash alike.
    @Override
    public int hashCode() {
        return 7;
    }

    // Compares ids with null-safe Objects.equals. getClass prevents equality with subclass
    // instances.
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final Empleado other = (Empleado) obj;
        return Objects.equals(this.id, other.id);
    }

    @Override
    public String toString() {
        return "Empleado{" + "id=" + id + '}';
    }
}
