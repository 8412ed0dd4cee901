/*
 * Maps a sold service, found by its code through Servicio.findByCode, to the hardware controllers
 * its tickets may open. The link is kept in the servicio_controlador join table, with one row per
 * service-controller pair. This side owns the link because no mappedBy is declared.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Collection;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Servicio vendido en recaudo. Sus tiquetes solo abren los controladores asociados.
 */
@Entity
@Table(name = "servicios")
@NamedQueries({
    @NamedQuery(name = "Servicio.findByCode", query = "SELECT s FROM Servicio s WHERE s.codigo = :codigo")
})
public class Servicio implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "ser_id")
    private Integer id;

    @Column(name = "ser_codigo")
    private String codigo;

    // ser_id points back to this service and con_id to the controller. Adding or removing elements
    // of the collection and then flushing inserts or deletes join-table rows.
    @JoinTable(name = "servicio_controlador", joinColumns = {
        @JoinColumn(name = "ser_id", referencedColumnName = "ser_id")}, inverseJoinColumns = {
        @JoinColumn(name = "con_id")})
    @ManyToMany
    private Collection<HardController> hardControllerCollection;

    public Servicio() {
    }

    // Returns the mapped collection field itself. There is no setter, so controller links are
    // edited through this reference.
    public Collection<HardController> getHardControllerCollection() {
        return hardControllerCollection;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Servicio)) {
            return false;
        }
        Servicio other = (Servicio) object;
        // Equality is by id; unsaved services with null ids compare equal.
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.Servicio[ id=" + id + " ]";
    }
}
