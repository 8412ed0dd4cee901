/*
 * Maps the acceso_perfil table: a named access profile with the flags antipass and bypass, the
 * value bypassTime, a last-update timestamp and the AccesoHorario windows that point to it. Three
 * named queries read it: findAll returns every profile, findByNombre matches nombre with LIKE so
 * the bound nombre may carry wildcards, and findUpdated returns profiles changed after a given
 * fecha. equals and hashCode use only the generated id.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Perfil de acceso que define las reglas generales para el acceso
 * 
 */
@Entity
@Table(name = "acceso_perfil")

@NamedQueries({
    // findUpdated compares with a strict '>', so a profile whose lastUpdate equals fecha is left
    // out, and profiles with a null lastUpdate never match.
    @NamedQuery(
        name = "AccesoPerfil.findAll",
        query = "SELECT a " +
                "FROM AccesoPerfil a"),
    @NamedQuery(
        name = "AccesoPerfil.findByNombre",
        query = "SELECT ap " +
                "FROM AccesoPerfil ap " +
                "WHERE ap.nombre LIKE :nombre"),
    @NamedQuery(
        name = "AccesoPerfil.findUpdated",
        query = "SELECT ap "+
                "FROM AccesoPerfil ap "+
                "WHERE ap.lastUpdate > :fecha"
    )
    
})

public class AccesoPerfil implements Serializable {
    private static final long serialVersionUID = 1L;
    
    // Key generated by the database on insert (IDENTITY), so it is null until the row is
    // persisted; AccesoHorario and AccesoReaderId refer to it through the prf_id column.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "prf_id")
    private Short id;

    // Required column; findByNombre filters on it.
    @Basic(optional = false)
    @Column(name = "prf_nombre")
    private String nombre;
    
    // Inverse side of AccesoHorario.perfil: the foreign key lives in acceso_horario, so a window
    // is linked by setting its perfil, not by changing this collection alone.
    @OneToMany(mappedBy = "perfil")
    private Collection<AccesoHorario> horarioCollection;
    
    // Full timestamp read by findUpdated; nothing in this class sets it.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "prf_last_update")
    private Date lastUpdate;
    
    // Nullable Boolean returned as is by its getter, unlike AccesoHorario.getActivo, which turns
    // null into false.
    @Column(name = "prf_antipass")
    private Boolean antipass;
    
    @Column(name = "prf_bypass")
    private Boolean bypass;

    @Column(name = "prf_bypasstime")
    private Short bypassTime;
    
    public AccesoPerfil() {
    }

    // Builds an instance that carries only the key, which is all equals and hashCode read.
    public AccesoPerfil(Short id) {
        this.id = id;
    }
    
    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.AccesoPerfil[id=" + id + ']';
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Uses only id, consistent with equals.
        hash = 59 * hash + Objects.hashCode(this.id);
        return hash;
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
        final AccesoPerfil other = (AccesoPerfil) obj;
        if (!Objects.equals(this.id, other.id)) {
            return false;
        }
        return true;
    }

    public Short getId() {
        return id;
    }

    public void setId(Short id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public Collection<AccesoHorario> getHorarioCollection() {
        return horarioCollection;
    }

    public void setHorarioCollection(Collection<AccesoHorario> horarioCollection) {
        this.horarioCollection = horarioCollection;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public Boolean getAntipass() {
        return antipass;
    }

    public void setAntipass(Boolean antipass) {
        this.antipass = antipass;
    }

    public Boolean getBypass() {
        return bypass;
    }

    public void setBypass(Boolean bypass) {
        this.bypass = bypass;
    }

    public Short getBypassTime() {
        return bypassTime;
    }

    public void setBypassTime(Short bypassTime) {
        this.bypassTime = bypassTime;
    }
    
}
