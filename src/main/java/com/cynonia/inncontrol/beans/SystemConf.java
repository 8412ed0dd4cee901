/*
 * Persists one on/off switch per named feature. Callers read it by exact name through
 * SystemConf.findByName and change it with setEnable. Hashing and equality use only the generated
 * id, so toggling enable does not change how an instance compares.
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
 * Funcionalidad del sistema activable por nombre (RECAUDO, HIKVISION, ANTIPASS_VISITAS...).
 */
@Entity
@Table(name = "system_conf")
@NamedQueries({
    @NamedQuery(name = "SystemConf.findByName", query = "SELECT sc FROM SystemConf sc WHERE sc.name = :name")
})
public class SystemConf implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "sc_id")
    private Integer id;

    @Basic(optional = false)
    @Column(name = "sc_name")
    private String name;

    // A primitive boolean, so a new instance starts with enable set to false until setEnable is
    // called.
    @Basic(optional = false)
    @Column(name = "sc_enable")
    private boolean enable;

    public SystemConf() {
    }

    // name has no setter, so a feature's name is fixed once loaded.
    public String getName() {
        return name;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SystemConf)) {
            return false;
        }
        // Objects.equals makes two instances with null ids equal.
        return Objects.equals(this.id, ((SystemConf) obj).id);
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.SystemConf[id=" + id + "]";
    }
}
