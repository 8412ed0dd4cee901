/*
 * Maps one row of the acceso_horario table: a time window of an access profile (AccesoPerfil) on a
 * given day, with start h1 and end h2 stored as fractional hours. The named query
 * AccesoHorario.findByDay returns the windows of one day for one profile and binds the parameters
 * day and id. equals and hashCode read only the generated id, so two instances that both have a
 * null id compare equal. getInfoHours renders both bounds through formatH as HH:mm-HH:mm text.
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
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Registro de horarios de acceso de los perfiles
 * 
 */
@Entity
@Table(name = "acceso_horario")

@NamedQueries(value = {
    @NamedQuery(
        name = "AccesoHorario.findByDay",
        query = "SELECT s "
            + "FROM AccesoHorario s "
            + "WHERE s.day = :day AND s.perfil.id = :id"
    ),
})

public class AccesoHorario implements Serializable {
    private static final long serialVersionUID = 1L;
    
    //--- Campos propios del Schedule (horario)
    @Id
    @Basic(optional = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "hor_id")
    private Short id;

    //--- Reclaciones con otras entidades
    @JoinColumn(name = "prf_id", referencedColumnName = "prf_id")
    @ManyToOne(optional=false, fetch = FetchType.LAZY)
    private AccesoPerfil perfil;
    
    //--- Atributos propios del horario
    @Column(name = "hor_day")
    @Basic(optional = false)
    private Integer day;
    // Start of the window in hours with a fraction, read by formatH so that 7.5 stands for 07:30.
    @Column(name = "hor_h1")
    @Basic(optional = false)
    private Float h1;
    @Column(name = "hor_h2")
    @Basic(optional = false)
    private Float h2;
    // Nullable column; getActivo reads a null here as false.
    @Column(name = "hor_activo")
    private Boolean activo;
    
    public AccesoHorario() {
    }
    
    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.AccesoHorario[id=" + id + ']';
    }

    @Override
    public int hashCode() {
        // Hash built from id alone, matching equals, so its value changes once the database
        // assigns the id.
        int hash = 3;
        hash = 29 * hash + Objects.hashCode(this.id);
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
        final AccesoHorario other = (AccesoHorario) obj;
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

    public AccesoPerfil getPerfil() {
        return perfil;
    }

    public void setPerfil(AccesoPerfil perfil) {
        this.perfil = perfil;
    }

    public Integer getDay() {
        return day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public Float getH1() {
        return h1;
    }

    public void setH1(Float h1) {
        this.h1 = h1;
    }

    public Float getH2() {
        return h2;
    }

    public void setH2(Float h2) {
        this.h2 = h2;
    }

    public Boolean getActivo() {
        // A row with no value in hor_activo reports false instead of null.
        return activo!=null?activo:false;
    }

    public void setActivo(Boolean activo) {
        this.activo = activo;
    }
    
    // Splits fractional hours into whole hours and rounded minutes and zero-pads each part to two
    // digits, e.g. 9.25 gives h=9 and m=round(15.0)=15, so "09:15".
    private String formatH(float hora) {
        int h = (int) hora;
        int m = Math.round((hora - h) * 60); 
        
        String text = "";
        if (h<10) {
            text += "0";
        }
        text += Integer.toString(h);
        text += ":";
        if (m<10) {
            text += "0";
        }
        text += Integer.toString(m);
        
        return text;
    }
    
    /**
     * Retorna una cadena de texto con el horario formateado
     * 
     * @return horario en formato HH:mm-HH:mm
     */
    public String getInfoHours() {
        // h1 and h2 are unboxed to float here, so both must be non-null; 8.0 and 17.75 give
        // "08:00-17:45".
        return formatH(h1)+"-"+formatH(h2);
    }
}
