/*
 * Records one cashier session at a station: the user, the resolution, start and end times, and the
 * base and cash values. Each native query takes the session id as ?1 and summarises that session's
 * invoices for the cash close. Min and max invoice numbers are cast to bigint so "10" ranks above
 * "9", and remissions are excluded. The counters return the total invoices with valid and voided
 * split out. The remaining three queries skip voided invoices and give revenue per payment method,
 * units per item name and units per discount description. Revenue strips the thousands dots before
 * casting, so "1.250.000" becomes 1250000. With no invoices, the counter sums come back null while
 * the count is 0.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Date;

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
import javax.persistence.Table;
import javax.persistence.TemporalType;

/**
 * Sesión de caja de un cajero en una estación. Las consultas nativas alimentan el cierre de caja
 * de RecaudoPrinter; los valores de las facturas son cadenas con puntos de miles.
 */
@Entity
@Table(name = "sesiones")
@NamedNativeQueries({
    // Fila única: número de factura inicial y final (sin remisiones)
    @NamedNativeQuery(name = "Sesion.getMinAndMaxFactura", query = "select min(cast(f.fac_numero as bigint)) as minimo, max(cast(f.fac_numero as bigint)) as maximo from facturas as f where f.ses_id = ?1 and f.fac_remision = 0"),
    // Fila única: total de facturas, válidas y anuladas
    @NamedNativeQuery(name = "Sesion.getCounters", query = "select count(f.fac_id) as cantidad, sum(case when f.fac_nula = 0 then 1 else 0 end) as validas, sum(case when f.fac_nula = 1 then 1 else 0 end) as nulas from facturas as f where f.ses_id = ?1"),
    // Nombre del medio de pago (null sin medio) y valor recaudado
    @NamedNativeQuery(name = "Sesion.findRecaudoByMedio", query = "select r.ref_nombre as medio, sum(cast(replace(f.fac_valor, '.', '') as bigint)) as valor from facturas as f left join referencias as r on r.ref_id = f.ref_id_medio where f.ses_id = ?1 and f.fac_nula = 0 group by r.ref_nombre"),
    // Descripción del ítem y cantidad vendida
    @NamedNativeQuery(name = "Sesion.findTarifas", query = "select i.itf_nombre as nombre, sum(i.itf_cantidad) as cantidad from items_factura as i inner join facturas as f on f.fac_id = i.fac_id where f.ses_id = ?1 and f.fac_nula = 0 group by i.itf_nombre"),
    // Cantidad y descripción de los descuentos aplicados
    @NamedNativeQuery(name = "Sesion.findDescuentos", query = "select sum(i.itf_cantidad) as cantidad, i.itf_descuento_desc as descripcion from items_factura as i inner join facturas as f on f.fac_id = i.fac_id where f.ses_id = ?1 and f.fac_nula = 0 and i.itf_descuento is not null group by i.itf_descuento_desc")
})
public class Sesion implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "ses_id")
    private Integer id;

    // Lazy, so the station row is fetched only when first accessed through the managed entity.
    @JoinColumn(name = "est_id", referencedColumnName = "est_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private Estacion estacion;

    // Holds the cashier as plain text, not as a link to another entity.
    @Column(name = "ses_usuario")
    private String usuario;

    @Column(name = "ses_resolucion")
    private String resolucion;

    // Both dates keep the time of day. Only fechaFin has a setter, so the start time is never
    // changed through this class.
    @Column(name = "ses_fecha_inicio")
    @javax.persistence.Temporal(TemporalType.TIMESTAMP)
    private Date fechaInicio;

    @Column(name = "ses_fecha_fin")
    @javax.persistence.Temporal(TemporalType.TIMESTAMP)
    private Date fechaFin;

    // base, caja and cajaOut are stored as strings, like invoice values, so any arithmetic on them
    // needs parsing first.
    @Column(name = "ses_base")
    private String base;

    @Column(name = "ses_caja")
    private String caja;

    // cajaOut and fechaFin are the only fields with setters in this class.
    @Column(name = "ses_caja_out")
    private String cajaOut;

    public Sesion() {
    }

    public Integer getId() {
        return id;
    }

    public Estacion getEstacion() {
        return estacion;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getResolucion() {
        return resolucion;
    }

    public Date getFechaInicio() {
        return fechaInicio;
    }

    public Date getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(Date fechaFin) {
        this.fechaFin = fechaFin;
    }

    public String getBase() {
        return base;
    }

    public String getCaja() {
        return caja;
    }

    public String getCajaOut() {
        return cajaOut;
    }

    public void setCajaOut(String cajaOut) {
        this.cajaOut = cajaOut;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Sesion)) {
            return false;
        }
        Sesion other = (Sesion) object;
        // Unsaved sessions with null ids compare equal; otherwise the ids must match.
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.Sesion[ id=" + id + " ]";
    }
}
