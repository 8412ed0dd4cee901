/*
 * Links a Punto to a route with a position, stored in ronPuntoRuta under a composite key whose
 * point part is filled from the punto association through MapsId. The named queries load a route's
 * links with their points fetched in the same query, or bulk-delete every link of a route.
 * Instances also act as a comparator that orders links by orden.
 */
package com.cynonia.inncontrol.beans.rondas;

import java.io.Serializable;
import java.util.Comparator;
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

@Entity
@Table(name = "ronPuntoRuta")
@NamedQueries({
    // JOIN FETCH loads each linked Punto in the same query, so the lazy punto field is already
    // populated; the delete query removes rows directly without loading entities.
    @NamedQuery(name = "PuntoRuta.findByRuta"
            , query = "SELECT pr FROM PuntoRuta pr JOIN FETCH pr.punto WHERE pr.id.idRuta = :ruta"),
    @NamedQuery(name = "PuntoRuta.deleteByRuta"
            , query = "DELETE FROM PuntoRuta pr WHERE pr.id.idRuta = :ruta")
})
public class PuntoRuta implements Serializable, Comparator<PuntoRuta> {

    @EmbeddedId
    private PuntoRutaId id;

    @Column(name = "orden")
    private Byte orden;

    // Lazy and read-only on punId; MapsId keeps idPunto in the key in step with this association.
    @MapsId("idPunto")
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "punId", insertable = false, updatable = false)
    private Punto punto;

    @Override
    public String toString() {
        return "PuntoRuta{" + "id=" + id + '}';
    }

    @Override
    public int hashCode() {
        // Returns the same value for every instance, so it stays consistent with equals even when
        // id is assigned after the object entered a hash set.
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
        final PuntoRuta other = (PuntoRuta) obj;
        return Objects.equals(this.id, other.id);
    }

    public PuntoRutaId getId() {
        return id;
    }

    public void setId(PuntoRutaId id) {
        this.id = id;
    }

    public Byte getOrden() {
        return orden;
    }

    public void setOrden(Byte orden) {
        this.orden = orden;
    }

    public Punto getPunto() {
        return punto;
    }

    public void setPunto(Punto punto) {
        this.punto = punto;
    }

    @Override
    public int compare(PuntoRuta o1, PuntoRuta o2) {
        // Ignores this instance and orders o1 and o2 by orden ascending; both must have a non-null
        // orden, since compareTo is called on it.
        return o1.getOrden().compareTo(o2.getOrden());
    }

}
