/*
 * Read-only JPA entity for the facturas table. It has getters but no setters, and because the
 * annotations sit on fields, the provider fills the fields directly. It links lazily to its Sesion
 * and, through the inverse one-to-many, to its ItemFactura rows. Null flags are folded into false
 * by isRemision and isNula. Equality and hashing use the id.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Collection;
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
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TemporalType;

/**
 * Factura (o remisión) emitida en una sesión de caja. Valor y efectivo son cadenas con puntos de
 * miles, p. ej. "12.500".
 */
@Entity
@Table(name = "facturas")
public class Factura implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "fac_id")
    private Integer id;

    /**
     * The Sesion is loaded lazily through ses_id on first navigation.
     */
    @JoinColumn(name = "ses_id", referencedColumnName = "ses_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private Sesion sesion;

    @Column(name = "fac_prefijo")
    private String prefijo;

    @Column(name = "fac_numero")
    private String numero;

    @Column(name = "fac_fecha")
    @javax.persistence.Temporal(TemporalType.TIMESTAMP)
    private Date fecha;

    @Column(name = "fac_concepto")
    private String concepto;

    @Column(name = "fac_cliente")
    private String cliente;

    @Column(name = "fac_cliente_doc")
    private String clienteDoc;

    /**
     * Stored as text, not as a number. Any arithmetic must first remove the thousands dots:
     * "12.500" becomes 12500.
     */
    @Column(name = "fac_valor")
    private String valor;

    /**
     * Uses the same dotted-thousands text format as valor.
     */
    @Column(name = "fac_efectivo")
    private String efectivo;

    // Id de la referencia del medio de pago; null es efectivo
    @Column(name = "ref_id_medio")
    private Integer medio;

    @Column(name = "fac_resolucion")
    private String resolucion;

    @Column(name = "fac_usuario")
    private String usuario;

    @Column(name = "fac_remision")
    private Boolean remision;

    @Column(name = "fac_nula")
    private Boolean nula;

    /**
     * This is the inverse side: ItemFactura.factura owns the foreign key, so changing this
     * collection alone writes nothing to the database.
     */
    @OneToMany(mappedBy = "factura")
    private Collection<ItemFactura> itemFacturaCollection;

    public Factura() {
    }

    public Integer getId() {
        return id;
    }

    public Sesion getSesion() {
        return sesion;
    }

    public String getPrefijo() {
        return prefijo;
    }

    public String getNumero() {
        return numero;
    }

    public Date getFecha() {
        return fecha;
    }

    public String getConcepto() {
        return concepto;
    }

    public String getCliente() {
        return cliente;
    }

    public String getClienteDoc() {
        return clienteDoc;
    }

    public String getValor() {
        return valor;
    }

    public String getEfectivo() {
        return efectivo;
    }

    public Integer getMedio() {
        return medio;
    }

    public String getResolucion() {
        return resolucion;
    }

    public String getUsuario() {
        return usuario;
    }

    /**
     * Checks for null before unboxing, so a null column reads as false instead of throwing.
     */
    public boolean isRemision() {
        return remision != null && remision;
    }

    /**
     * Same null handling as isRemision: only a stored true returns true.
     */
    public boolean isNula() {
        return nula != null && nula;
    }

    public Collection<ItemFactura> getItemFacturaCollection() {
        return itemFacturaCollection;
    }

    /**
     * The hash is the id's value, or 0 while the id is null.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    /**
     * Ids are compared, with two null ids counting as equal. The instanceof check rejects null and
     * other types.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Factura)) {
            return false;
        }
        Factura other = (Factura) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.Factura[ id=" + id + " ]";
    }
}
