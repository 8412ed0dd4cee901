/*
 * Maps one row of parametros to a named configuration value, which callers find by its full name
 * through Parametro.findByNombre. Hashing and equality use only the generated id, so nombre and
 * valor can change without changing how the object compares.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Parametro general del sistema (nombre / valor), p. ej. HKSERVICE_ADDR, INIT_CONFIG, SMTP_HOST.
 */
@Entity
@Table(name = "parametros")
@NamedQueries({
    // Compares nombre by plain equality rather than LIKE, so the caller must pass the whole name.
    @NamedQuery(name = "Parametro.findByNombre", query = "SELECT p FROM Parametro p WHERE p.nombre = :nombre")
})
public class Parametro implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "par_id")
    private Integer id;

    @Basic(optional = false)
    @Column(name = "par_nombre")
    private String nombre;

    // Unlike nombre, valor is not marked optional = false, so a stored parameter may have no value
    // and getValor can return null.
    @Column(name = "par_valor")
    private String valor;

    public Parametro() {
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances whose id is still null compare equal, since Objects.equals(null, null) is
        // true.
        if (!(obj instanceof Parametro)) {
            return false;
        }
        return Objects.equals(this.id, ((Parametro) obj).id);
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.Parametro[id=" + id + "]";
    }
}
