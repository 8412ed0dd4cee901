/*
 * JPA entity for a row of monitorCamara whose key is the embedded MonitorCamaraId, with only
 * endHour outside the key. findByMonitor filters on the key's idMonitor and orders by camera, then
 * by start hour. Each camera's time slots therefore come out next to each other and in start
 * order.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Camara asignada a un monitor entre startHour y endHour.
 */
@Entity
@Table(name = "monitorCamara")
@NamedQueries({
    @NamedQuery(name = "MonitorCamara.findByMonitor", query = "SELECT mc FROM MonitorCamara mc WHERE mc.id.idMonitor = :monitor ORDER BY mc.id.idCamara, mc.id.startHour")
})
public class MonitorCamara implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private MonitorCamaraId id;

    // TIME keeps only the time of day, so the date part of the returned Date has no meaning.
    @Column(name = "endHour")
    @Temporal(TemporalType.TIME)
    private Date endHour;

    public MonitorCamara() {
    }

    public MonitorCamaraId getId() {
        return id;
    }

    public Date getEndHour() {
        return endHour;
    }

    @Override
    public int hashCode() {
        // Identity rests on MonitorCamaraId's own hashCode, which Objects.hashCode calls; a null
        // id gives 0.
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof MonitorCamara)) {
            return false;
        }
        // Objects.equals delegates to MonitorCamaraId.equals, so two rows are equal exactly when
        // their composite keys are.
        return Objects.equals(this.id, ((MonitorCamara) object).id);
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.MonitorCamara[ id=" + id + " ]";
    }

}
