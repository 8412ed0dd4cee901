/*
 * JPA entity for facturas_tarifas rows, each identified by the invoice and tariff pair in
 * FacturaTarifaId and carrying a quantity and an autoriza value. Two native queries total the
 * quantity of one tariff bought by one persona through invoices attached to that persona's visits,
 * either on a single visit date or across a date range. Equality and hash delegate to the
 * composite id.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.Table;

@Entity
@Table(name = "facturas_tarifas")
@NamedNativeQueries({
    // Both queries filter to one persona and group by that visitor, so they yield at most one sum.
    // When nothing matches they return no row at all, not zero. Invoices whose fac_nula is not 0
    // are excluded. In the range query, both :fecha0 and :fecha1 are inclusive bounds.
    @NamedNativeQuery(name = "FacturaTarifa.getTarifaQuantityByPersona",
            query = "select sum(ft.quantity) from visitas as v inner join facturas as f on f.fac_id = v.fac_id inner join facturas_tarifas as ft on ft.fac_id = f.fac_id where f.fac_nula=0 and v.per_id_visitante = :persona and ft.tar_id = :tarifa and v.vis_fecha = :fecha group by v.per_id_visitante"),
    @NamedNativeQuery(name = "FacturaTarifa.getTarifaQuantityByPersonaAndFechas",
            query = "select sum(ft.quantity) from visitas as v inner join facturas as f on f.fac_id = v.fac_id inner join facturas_tarifas as ft on ft.fac_id = f.fac_id where f.fac_nula=0 and v.per_id_visitante = :persona and ft.tar_id = :tarifa and v.vis_fecha >= :fecha0 and v.vis_fecha <= :fecha1 group by v.per_id_visitante")
})
public class FacturaTarifa implements Serializable {

    // The key columns fac_id and tar_id come from FacturaTarifaId and are not generated, so the id
    // must be set before persisting.
    @EmbeddedId
    private FacturaTarifaId id;

    @Basic(optional = false)
    @Column(name = "quantity")
    private Integer cantidad;

    @Column(name = "tar_aturiza")
    private Integer autoriza;

    public FacturaTarifa() {
    }

    public FacturaTarifaId getId() {
        return id;
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.FacturaTarifa[id=" + id + ']';
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // The hash is 67*7 plus the composite id's hash, and a null id contributes 0.
        hash = 67 * hash + Objects.hashCode(this.id);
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
        final FacturaTarifa other = (FacturaTarifa) obj;
        return Objects.equals(this.id, other.id);
    }

    public void setId(FacturaTarifaId id) {
        this.id = id;
    }

    public Integer getCantidad() {
        return cantidad;
    }

    public void setCantidad(Integer cantidad) {
        this.cantidad = cantidad;
    }

    public Integer getAutoriza() {
        return autoriza;
    }

    public void setAutoriza(Integer autoriza) {
        this.autoriza = autoriza;
    }
    
    
}
