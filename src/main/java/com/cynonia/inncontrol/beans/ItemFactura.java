/*
 * JPA entity for one line of an invoice, linked lazily to its Factura and exposed read-only
 * through getters. Amounts are kept as formatted strings rather than numbers, so any arithmetic on
 * valor, valorImpuesto or descuento needs parsing first. This class computes nothing from them.
 * Equality and hashing use the generated id.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Ítem de una factura. El nombre es "servicio;descripción"; valor y descuento son unitarios, con
 * impuesto incluido y puntos de miles.
 */
@Entity
@Table(name = "items_factura")
public class ItemFactura implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "itf_id")
    private Integer id;

    /**
     * Lazy link, so getFactura can return a proxy whose fields load on first access, which needs
     * an open persistence context.
     */
    @JoinColumn(name = "fac_id", referencedColumnName = "fac_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private Factura factura;

    @Column(name = "itf_nombre")
    private String nombre;

    /**
     * Because of the thousands dots, a value such as "12.500" needs its dots removed before
     * parsing; Double.parseDouble would read it as 12.5 rather than 12500.
     */
    @Column(name = "itf_valor")
    private String valor;

    @Column(name = "itf_cantidad")
    private Integer cantidad;

    // Nombre y porcentaje del impuesto, p. ej. "IVA" y "19"
    @Column(name = "itf_impuesto")
    private String impuesto;

    /**
     * This is a separate text value stored beside the name and rate held in impuesto.
     */
    @Column(name = "itf_valor_impuesto")
    private String valorImpuesto;

    @Column(name = "itf_descuento")
    private String descuento;

    @Column(name = "itf_descuento_desc")
    private String descuentoDesc;

    public ItemFactura() {
    }

    public Factura getFactura() {
        return factura;
    }

    public String getNombre() {
        return nombre;
    }

    public String getValor() {
        return valor;
    }

    public Integer getCantidad() {
        return cantidad;
    }

    public String getImpuesto() {
        return impuesto;
    }

    public String getValorImpuesto() {
        return valorImpuesto;
    }

    public String getDescuento() {
        return descuento;
    }

    public String getDescuentoDesc() {
        return descuentoDesc;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // This is 0 while id is null and changes once the database assigns the id.
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof ItemFactura)) {
            return false;
        }
        ItemFactura other = (ItemFactura) object;
        // The result is true when both ids are null or equal, and false when only one is null or
        // the values differ.
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.ItemFactura[ id=" + id + " ]";
    }
}
