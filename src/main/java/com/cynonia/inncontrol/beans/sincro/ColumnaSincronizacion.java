/*
 * Describes one column mapping inside a TablaSincronizacion: from and to values, a transformacion
 * string, an externo flag, an int pk value and an orden. Each row belongs to one table through
 * tab_id, and the owning table cascades all operations to its columns. Instances sort by orden
 * through compareTo, while equality and hashing depend on the generated id only.
 */
package com.cynonia.inncontrol.beans.sincro;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "columnas_sincronizacion")
@NamedQueries({
    // Finders exist for each mapped attribute plus findAll; none has an ORDER BY, so results
    // arrive in database order and compareTo can sort them by orden.
    @NamedQuery(name = "ColumnaSincronizacion.findAll", query = "SELECT c FROM ColumnaSincronizacion c"),
    @NamedQuery(name = "ColumnaSincronizacion.findById", query = "SELECT c FROM ColumnaSincronizacion c WHERE c.id = :id"),
    @NamedQuery(name = "ColumnaSincronizacion.findByOrden", query = "SELECT c FROM ColumnaSincronizacion c WHERE c.orden = :orden"),
    @NamedQuery(name = "ColumnaSincronizacion.findByTo", query = "SELECT c FROM ColumnaSincronizacion c WHERE c.to = :to"),
    @NamedQuery(name = "ColumnaSincronizacion.findByFrom", query = "SELECT c FROM ColumnaSincronizacion c WHERE c.from = :from"),
    @NamedQuery(name = "ColumnaSincronizacion.findByPk", query = "SELECT c FROM ColumnaSincronizacion c WHERE c.pk = :pk")})
public class ColumnaSincronizacion implements Serializable, Comparable {

    private static final long serialVersionUID = 1L;
    // Assigned by the database identity column on insert, so instances built without an id hold
    // null until then.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "col_id")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "col_orden")
    private int orden;
    @Basic(optional = false)
    @Column(name = "col_to")
    private String to;
    @Basic(optional = false)
    @Column(name = "col_from")
    private String from;
    @Basic(optional = false)
    @Column(name = "col_transformacion")
    private String transformacion;
    @Basic(optional = false)
    @Column(name = "col_pk")
    private int pk;
    @JoinColumn(name = "tab_id", referencedColumnName = "tab_id")
    @ManyToOne(optional = false)
    private TablaSincronizacion tabla;

    // Primitive boolean, so a new instance starts as false until set.
    @Column(name = "col_trans_exte")
    private boolean externo;
    
    public ColumnaSincronizacion() {
    }

    public ColumnaSincronizacion(Integer id) {
        this.id = id;
    }

    // Leaves transformacion, tabla and externo unset; transformacion and tabla are mapped as
    // non-optional.
    public ColumnaSincronizacion(Integer id, int orden, String to, String from, int pk) {
        this.id = id;
        this.orden = orden;
        this.to = to;
        this.from = from;
        this.pk = pk;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getPk() {
        return pk;
    }

    public void setPk(int pk) {
        this.pk = pk;
    }

    public TablaSincronizacion getTabla() {
        return tabla;
    }

    public void setTabla(TablaSincronizacion tabla) {
        this.tabla = tabla;
    }

    public String getTransformacion() {
        return transformacion;
    }

    public void setTransformacion(String transformacion) {
        this.transformacion = transformacion;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Uses only id; every instance without an id hashes to 0.
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof ColumnaSincronizacion)) {
            return false;
        }
        ColumnaSincronizacion other = (ColumnaSincronizacion) object;
        // Two instances are equal when both ids are null or both ids are equal; all other fields
        // are ignored.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.columnaSincronizacion[ id=" + id + " ]";
    }

    @Override
    public int compareTo(Object t) {
        // An argument that is not a ColumnaSincronizacion counts as equal to this one instead of
        // raising an error.
        if (!(t instanceof ColumnaSincronizacion)) {
            return 0;
        }

        // Ascending by orden: orden 3 against orden 5 gives -2, so the first sorts before the
        // second.
        return this.orden - ((ColumnaSincronizacion) t).orden;
    }

    public boolean isExterno() {
        return externo;
    }

    public void setExterno(boolean externo) {
        this.externo = externo;
    }

}
