package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Objects;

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
 * Valor de una lista maestra (un tipo de documento, un RH, una ARL, una EPS, un tipo de visitante...).
 */
@Entity
@Table(name = "referencias")
@NamedQueries({
    // codigo es el codigo alterno de la referencia (p. ej. "CC") y maestro el codigo de su lista
    @NamedQuery(name = "Referencia.findByMaestroAndCodigo",
            query = "SELECT r FROM Referencia r WHERE r.maestro.codigo = :maestro AND r.codigoAlterno = :codigo"),
    // nombre se compara con LIKE (el llamador pone los %); codigo es el de la lista maestra
    @NamedQuery(name = "Referencia.findByNombreAndCodigo",
            query = "SELECT r FROM Referencia r WHERE r.nombre LIKE :nombre AND r.maestro.codigo = :codigo ORDER BY r.id")
})
public class Referencia implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "ref_id")
    private Integer id;

    @Basic(optional = false)
    @Column(name = "ref_nombre")
    private String nombre;

    @Column(name = "ref_codigo_alterno")
    private String codigoAlterno;

    @JoinColumn(name = "mae_id", referencedColumnName = "mae_id")
    @ManyToOne(optional = false, fetch = FetchType.LAZY)
    private Maestro maestro;

    public Referencia() {
    }

    public Integer getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getCodigoAlterno() {
        return codigoAlterno;
    }

    public void setMaestro(Maestro maestro) {
        this.maestro = maestro;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Referencia)) {
            return false;
        }
        // getId() tambien sirve sobre proxies perezosos
        return Objects.equals(getId(), ((Referencia) obj).getId());
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.Referencia[id=" + id + "]";
    }
}
