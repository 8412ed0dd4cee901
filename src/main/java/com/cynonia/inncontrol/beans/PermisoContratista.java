/*
 * Persists a row of permisos_contratista, which ties a Persona to a permit Referencia along with a
 * state, a stored file and its extension, and a date held as a String. The JPQL queries find rows
 * by person and permit. The native SQL queries delete rows tied to an event's visits or report
 * dates near today, using the SQL Server functions datediff, getdate and convert.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "permisos_contratista")
@NamedQueries({
        // findByPersonaAndPermiso matches the permit name with LIKE, so the caller supplies any
        // wildcards, and returns the newest fecha first. The query named countByPermiso returns
        // the entities themselves, so a count comes from the size of the list.
        @NamedQuery(name = "PermisoContratista.findByPermisoAndPersona", query = "SELECT p FROM PermisoContratista p WHERE p.permiso.id = :permiso AND p.persona.id = :persona"),
        @NamedQuery(name = "PermiosContratista.countByPermiso", query = "SELECT p FROM PermisoContratista p WHERE p.permiso.id = :permiso"),
        @NamedQuery(name = "PermisoContratista.findByPersonaAndPermiso", query = "SELECT p FROM PermisoContratista p WHERE p.persona.id = :persona AND p.permiso.nombre LIKE :permiso ORDER BY p.fecha DESC")
})
@NamedNativeQueries({
        // Both deletes take one positional parameter and bypass the persistence context:
        // deleteFromEvento takes an eve_id and removes rows whose vis_id belongs to a visit on any
        // date of that event, while deleteFromFechaEvento takes a single fev_id. findForColmedicos
        // groups rows by document number and permit, returning the latest per_fecha, the permit
        // name and the lowest per_id for each group. It keeps only groups whose latest date lies
        // within ten days of today: a date 5 days ago gives -5 and stays, while one 11 days ahead
        // gives 11 and is dropped.
        @NamedNativeQuery(name = "PermisoContratista.deleteFromEvento", query = "delete from permisos_contratista where vis_id in (select v.vis_id from visitas v inner join fechas_evento fe on v.fev_id = fe.fev_id where fe.eve_id = ?)"),
        @NamedNativeQuery(name = "PermisoContratista.deleteFromFechaEvento", query = "delete from permisos_contratista where vis_id in (select v.vis_id from visitas v where v.fev_id = ?)"),
        @NamedNativeQuery(name = "PermisoContratista.findForColmedicos", query = "select p.per_nrodcto, pv.ref_id_permiso, max(pv.per_fecha) as fecha, r.ref_nombre as prmName, min(p.per_id) " +
                "from permisos_contratista as pv " +
                "inner join personas as p on p.per_id = pv.per_id " +
                "left join referencias as r on r.ref_id = pv.ref_id_permiso " +
                "group by p.per_nrodcto, pv.ref_id_permiso, r.ref_nombre " +
                "having datediff(DD,getdate(),convert(date,max(pv.per_fecha),120)) between -10 and 10")
})
public class PermisoContratista implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;


    // This association is lazy and nullable, unlike permiso, which must be set before persisting.
    @JoinColumn(name = "per_id", referencedColumnName = "per_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private Persona persona;

    @JoinColumn(name = "ref_id_permiso", referencedColumnName = "ref_id")
    @ManyToOne(optional = false, fetch = FetchType.LAZY)
    private Referencia permiso;

    @Column(name = "estado")
    private Integer estado;

    @Column(name = "per_image")
    private byte[] file;

    @Column(name = "perm_file_ext")
    private String fileExtension;

    // Held as a String. The native report converts it to a date with style 120.
    @Column(name = "per_fecha")
    private String fecha;

    public PermisoContratista() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Referencia getPermiso() {
        return permiso;
    }

    public void setPermiso(Referencia permiso) {
        this.permiso = permiso;
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.PermisoContratista[" + getId() + "]";
    }

    public Integer getEstado() {
        // Returns 0 for a null state, so callers never see null here. JPA reads the field directly
        // because the mapping is on fields, so the stored value stays null.
        return estado != null ? estado.intValue() : 0;
    }

    public void setEstado(Integer estado) {
        this.estado = estado;
    }

    public byte[] getFile() {
        return file;
    }

    public void setFile(byte[] file) {
        this.file = file;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    @Override
    public int hashCode() {
        // A constant hash paired with id-only equality, so two unsaved instances, both with null
        // ids, compare equal.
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
        final PermisoContratista other = (PermisoContratista) obj;
        if (!Objects.equals(this.id, other.id)) {
            return false;
        }
        return true;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public Persona getPersona() {
        return persona;
    }

    public void setPersona(Persona persona) {
        this.persona = persona;
    }
}
