/*
 * JPA entity for the controladores table, holding a hardware controller's name, IP address and
 * port, a parking flag and a vehicle counter. isEnParking folds a null flag into false. The
 * counter has a setter and can be updated and saved back. Equality and hashing use only the id.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Controladora de lectores, atendida por TCP en ip:port.
 */
@Entity
@Table(name = "controladores")
public class HardController implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "con_id")
    private Integer id;

    @Column(name = "con_nombre")
    private String nombre;

    /**
     * The address is kept as text and paired with port to reach the controller.
     */
    @Column(name = "con_ip")
    private String ip;

    /**
     * A wrapper type, so it may be null when the column is empty. Unboxing it without a check
     * would throw.
     */
    @Column(name = "con_port")
    private Integer port;

    @Column(name = "con_en_parking")
    private Boolean enParking;

    // Vehículos dentro del parqueadero
    @Column(name = "con_contador_celdas")
    private Integer contadorCeldas;

    public HardController() {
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

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    // null se lee como false
    public boolean isEnParking() {
        return enParking != null && enParking;
    }

    public Integer getContadorCeldas() {
        return contadorCeldas;
    }

    /**
     * Sets the stored count of vehicles inside. It is written to the database only when the entity
     * is merged or flushed.
     */
    public void setContadorCeldas(Integer contadorCeldas) {
        this.contadorCeldas = contadorCeldas;
    }

    /**
     * The hash is the id's value, for example 2 for id 2, and 0 when unset.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    /**
     * Compares ids, treating two null ids as equal and rejecting null arguments through
     * instanceof.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof HardController)) {
            return false;
        }
        HardController other = (HardController) object;
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.HardController[ id=" + id + " ]";
    }
}
