/*
 * Composite key made of a monitor id, a camera id and a start hour, so one monitor and camera pair
 * can hold several rows that differ by start time. It is embeddable and Serializable, as JPA
 * requires of composite keys. equals checks all three parts against a constant hash.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Embeddable
public class MonitorCamaraId implements Serializable {
    
    /**
     * A Byte limits monitor ids to the range -128 to 127.
     */
    @Column(name = "monId")
    private Byte idMonitor;
    
    @Column(name = "camId")
    private Integer idCamara;
    
    /**
     * TemporalType.TIME persists only the time of day, but equals compares the full Date value. A
     * key therefore matches a loaded key only if its date part is the same as well as its time.
     */
    @Column(name = "startHour")
    @Temporal(TemporalType.TIME)
    private Date startHour;

    public MonitorCamaraId() {
    }

    @Override
    public int hashCode() {
        // The hash is constant, while equality needs all three fields to match.
        return 5;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj){
            return true;
        }
        if(obj == null){
            return false;
        }
        if(getClass() != obj.getClass()){
            return false;
        }
        final MonitorCamaraId other = (MonitorCamaraId) obj;
        if(!Objects.equals(this.idMonitor, other.idMonitor)){
            return false;
        }
        if(!Objects.equals(this.idCamara, other.idCamara)){
            return false;
        }
        return Objects.equals(this.startHour, other.startHour);
    }

    @Override
    public String toString() {
        return "MonitorCamaraId{" + "idMonitor=" + idMonitor + ", idCamara=" + idCamara + ", startHour=" + startHour + '}';
    }

    public Byte getIdMonitor() {
        return idMonitor;
    }

    public void setIdMonitor(Byte idMonitor) {
        this.idMonitor = idMonitor;
    }

    public Integer getIdCamara() {
        return idCamara;
    }

    public void setIdCamara(Integer idCamara) {
        this.idCamara = idCamara;
    }

    public Date getStartHour() {
        return startHour;
    }

    public void setStartHour(Date startHour) {
        this.startHour = startHour;
    }
    
}
