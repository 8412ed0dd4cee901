/*
 * JPA entity for a row of controllers that holds connection data (address, port, user, stored
 * password), an active flag, a facial flag and the doors mapped back from HkDoor.controller. The
 * class has getters and no setters, so its values come only from loaded rows. findByGroup joins
 * each controller to its doors and keeps those whose door id appears among one group's door ids in
 * HkGroupDoor, which yields the controllers a group touches. Equality and hashing go through
 * Objects, so a null id needs no special case.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Collection;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Controlador Hikvision (unidad HIKVISION).
 */
@Entity
@Table(name = "controllers")
@NamedQueries({
    // Controllers holding at least one door of the group, each once.
    @NamedQuery(name = "HkController.findByGroup",
            query = "SELECT DISTINCT c FROM HkController c JOIN c.doorCollection d "
                    + "WHERE d.id IN (SELECT gd.id.idDoor FROM HkGroupDoor gd WHERE gd.id.idGrupo = :grupo)")
})
public class HkController implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "con_id")
    private Integer id;

    @Column(name = "con_nombre")
    private String nombre;

    @Column(name = "con_ip")
    private String ip;

    @Column(name = "con_puerto")
    private Integer puerto;

    @Column(name = "con_usuario")
    private String usuario;

    // Guardada con Encrypter.
    @Column(name = "con_password")
    private String password;

    // This field is boxed, so getActive returns null when the column is null.
    @Column(name = "con_active")
    private Boolean active;

    @Column(name = "con_facial")
    private boolean facial;

    // This is the inverse side of HkDoor.controller, and the con_id key lives in the doors table.
    // Changes made to this collection are not written, because only HkDoor.controller is
    // persisted.
    @OneToMany(mappedBy = "controller")
    private Collection<HkDoor> doorCollection;

    public HkController() {
    }

    public Integer getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getIp() {
        return ip;
    }

    public Integer getPuerto() {
        return puerto;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getPassword() {
        return password;
    }

    public Boolean getActive() {
        return active;
    }

    public boolean isFacial() {
        return facial;
    }

    public Collection<HkDoor> getDoorCollection() {
        return doorCollection;
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null id.
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HkController)) {
            return false;
        }
        // Objects.equals treats two null ids as equal.
        return Objects.equals(this.id, ((HkController) obj).id);
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.HkController[id=" + id + "]";
    }
}
