/*
 * Describes one table in a synchronization: from and to values, a where value, pkFrom, the
 * beforeFrom, afterFrom, beforeTo and afterTo strings, a connectionFrom string and an orden. Each
 * row belongs to a Sincronizacion through snc_id and owns its ColumnaSincronizacion rows, with all
 * operations cascaded to them. findAll and compareTo both sort by orden, while equality and
 * hashing depend on the generated id only.
 */
package com.cynonia.inncontrol.beans.sincro;

import java.io.Serializable;
import java.util.Collection;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "tablas_sincronizacion")
@NamedQueries({
    // Only findAll orders its result, ascending by orden, matching compareTo; findBySincronizacion
    // filters on the related Sincronizacion's id, so its parameter is that id, not the entity.
    @NamedQuery(name = "TablaSincronizacion.findAll", query = "SELECT t FROM TablaSincronizacion t ORDER BY t.orden"),
    @NamedQuery(name = "TablaSincronizacion.findById", query = "SELECT t FROM TablaSincronizacion t WHERE t.id = :id"),
    @NamedQuery(name = "TablaSincronizacion.findByOrden", query = "SELECT t FROM TablaSincronizacion t WHERE t.orden = :orden"),
    @NamedQuery(name = "TablaSincronizacion.findByTo", query = "SELECT t FROM TablaSincronizacion t WHERE t.to = :to"),
    @NamedQuery(name = "TablaSincronizacion.findByFrom", query = "SELECT t FROM TablaSincronizacion t WHERE t.from = :from"),
    @NamedQuery(name = "TablaSincronizacion.findBySincronizacion", query = "SELECT t FROM TablaSincronizacion t WHERE t.sincronizacion.id = :sincronizacion"),
    @NamedQuery(name = "TablaSincronizacion.findByWhere", query = "SELECT t FROM TablaSincronizacion t WHERE t.where = :where")})
public class TablaSincronizacion implements Serializable, Comparable {

    private static final long serialVersionUID = 1L;
    // Assigned by the identity column on insert; ColumnaSincronizacion rows reference it through
    // tab_id.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "tab_id")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "tab_orden")
    private int orden;
    @Basic(optional = false)
    @Column(name = "tab_to")
    private String to;
    @Basic(optional = false)
    @Column(name = "tab_from")
    private String from;
    // The where, pkFrom and before/after strings are all mapped as non-optional, like to and from.
    @Basic(optional = false)
    @Column(name = "tab_where")
    private String where;
    @Basic(optional = false)
    @Column(name = "tab_pk_from")
    private String pkFrom;
    @Basic(optional = false)
    @Column(name = "tab_before_from")
    private String beforeFrom;
    @Basic(optional = false)
    @Column(name = "tab_after_from")
    private String afterFrom;
    @Basic(optional = false)
    @Column(name = "tab_before_to")
    private String beforeTo;
    @Basic(optional = false)
    @Column(name = "tab_after_to")
    private String afterTo;
    // Read and written through getSncId and setSncId; snc_id may be null because optional is left
    // at its default.
    @JoinColumn(name = "snc_id", referencedColumnName = "snc_id")
    @ManyToOne
    private Sincronizacion sincronizacion;
    // Inverse side owned by ColumnaSincronizacion.tabla: adding a column to this collection alone
    // does not set tab_id, so each column's tabla must point to this table. CascadeType.ALL
    // persists, merges and removes the columns along with this table.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "tabla")
    private Collection<ColumnaSincronizacion> columnaSincronizacionCollection;

    // Nullable, the only String column here not marked non-optional.
    @Column(name = "connection_from")
    private String connectionFrom;
    
    public TablaSincronizacion() {
    }

    public TablaSincronizacion(Integer id) {
        this.id = id;
    }

    // Leaves pkFrom, the before/after strings, connectionFrom, sincronizacion and the column
    // collection null.
    public TablaSincronizacion(Integer id, int orden, String to, String from, String where) {
        this.id = id;
        this.orden = orden;
        this.to = to;
        this.from = from;
        this.where = where;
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

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public String getPkFrom() {
        return pkFrom;
    }

    public void setPkFrom(String pkFrom) {
        this.pkFrom = pkFrom;
    }

    public String getBeforeFrom() {
        return beforeFrom;
    }

    public void setBeforeFrom(String beforeFrom) {
        this.beforeFrom = beforeFrom;
    }

    public String getAfterFrom() {
        return afterFrom;
    }

    public void setAfterFrom(String afterFrom) {
        this.afterFrom = afterFrom;
    }

    public String getBeforeTo() {
        return beforeTo;
    }

    public void setBeforeTo(String beforeTo) {
        this.beforeTo = beforeTo;
    }

    public String getAfterTo() {
        return afterTo;
    }

    public void setAfterTo(String afterTo) {
        this.afterTo = afterTo;
    }

    // Returns the field itself rather than a copy, so changes made through it reach this entity's
    // collection.
    public Collection<ColumnaSincronizacion> getColumnaSincronizacionCollection() {
        return columnaSincronizacionCollection;
    }

    public void setColumnaSincronizacionCollection(Collection<ColumnaSincronizacion> columnaSincronizacionCollection) {
        this.columnaSincronizacionCollection = columnaSincronizacionCollection;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // id's hash or 0; every instance without an id shares 0.
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof TablaSincronizacion)) {
            return false;
        }
        TablaSincronizacion other = (TablaSincronizacion) object;
        // Equal when both ids are null or both are equal; orden, names and columns are ignored.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.TablaSincronizacion[id=" + id + " ]";
    }

    // Accessors for the sincronizacion field under the name SncId.
    public Sincronizacion getSncId() {
        return sincronizacion;
    }

    public void setSncId(Sincronizacion sncId) {
        this.sincronizacion = sncId;
    }

    @Override
    public int compareTo(Object object) {
        // Any object that is not a TablaSincronizacion compares as equal, returning 0.
        if (!(object instanceof TablaSincronizacion)) {
            return 0;
        }
        TablaSincronizacion other = (TablaSincronizacion) object;
        // Ascending by orden: orden 2 against orden 7 gives -5, placing this table first.
        return this.orden - other.orden;
    }

    public String getConnectionFrom() {
        return connectionFrom;
    }

    public void setConnectionFrom(String connectionFrom) {
        this.connectionFrom = connectionFrom;
    }

}
