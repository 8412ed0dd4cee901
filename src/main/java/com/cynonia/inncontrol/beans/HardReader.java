/*
 * JPA entity for a row of lectores. Each reader is located by its controller and channel, and its
 * tipo decides how passes through it are counted. findByChanelAndController finds the reader row
 * for a controller id and a channel number, and HardMovimiento rows then point at that reader.
 * Equality and hashing use only the generated id.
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
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Lector conectado a un canal de una controladora. tipo 0 es entrada y 1 salida.
 */
@Entity
@Table(name = "lectores")
@NamedQueries({
    // Filters on the controller's id and the channel together. The query itself does not limit the
    // result to one row, so whether the pair is unique depends on the data.
    @NamedQuery(name = "HardReader.findByChanelAndController", query = "SELECT r FROM HardReader r WHERE r.controller.id = :id AND r.chanel = :chanel")
})
public class HardReader implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "lec_id")
    private Integer id;

    @Column(name = "lec_nombre")
    private String nombre;

    // Together with controller, this channel is the lookup key of the named query; this class has
    // no setter for it.
    @Column(name = "lec_chanel")
    private Integer chanel;

    // HardMovimiento.countByTipo reads this value through each movement's reader link.
    @Column(name = "lec_tipo")
    private Integer tipo;

    // per_id del vigilante que queda en las visitas registradas por este lector
    @Column(name = "per_id_vigilante")
    private Integer vigilante;

    // Lazy link to the owning controller through con_id.
    @JoinColumn(name = "con_id", referencedColumnName = "con_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private HardController controller;

    public HardReader() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public Integer getChanel() {
        return chanel;
    }

    public Integer getTipo() {
        return tipo;
    }

    public void setTipo(Integer tipo) {
        this.tipo = tipo;
    }

    public Integer getVigilante() {
        return vigilante;
    }

    public void setVigilante(Integer vigilante) {
        this.vigilante = vigilante;
    }

    public HardController getController() {
        return controller;
    }

    public void setController(HardController controller) {
        this.controller = controller;
    }

    @Override
    public int hashCode() {
        // This is 0 while id is null and changes once the database assigns the id.
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof HardReader)) {
            return false;
        }
        HardReader other = (HardReader) object;
        // A mismatch is a null id against a set one, or two different ids; two null ids count as
        // equal.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.HardReader[ id=" + id + " ]";
    }
}
