/*
 * Maps an application login that shares its primary key with a Persona through @MapsId. It holds
 * the login name, the stored password value and a comma-separated list of permission codes.
 * Usuario.findByUsuario finds a login by exact name, and hasPermiso answers permission checks by
 * scanning the list.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MapsId;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * Usuario de la aplicación; la clave se guarda cifrada (Encrypter).
 */
@Entity
@Table(name = "usuarios")
@NamedQueries({
    @NamedQuery(name = "Usuario.findByUsuario", query = "SELECT u FROM Usuario u WHERE u.usuario = :usuario")
})
public class Usuario implements Serializable {

    private static final long serialVersionUID = 1L;
    // @MapsId lo toma del per_id de persona
    @Id
    private Integer id;
    // per_id is both the foreign key and the primary key. The person has to be set before
    // persisting so the id can be copied from it.
    @MapsId
    @JoinColumn(name = "per_id")
    @OneToOne(fetch = FetchType.LAZY)
    private Persona persona;
    @Column(name = "usu_usuario")
    private String usuario;
    // This class has only a getter for clave, which returns the stored value as is.
    @Column(name = "usu_clave")
    private String clave;
    // Códigos de permiso separados por comas, p. ej. "LOGIN,VISITAS"
    @Column(name = "usu_permisos")
    private String permisos;

    public Usuario() {
    }

    // Indica si el código está en la lista de permisos del usuario
    public boolean hasPermiso(String codigo) {
        // A null list or a null code returns false instead of throwing.
        if (permisos == null || codigo == null) {
            return false;
        }
        // Splits on commas and trims each piece, so spaces around entries do not matter but letter
        // case does. E.g. with permisos "LOGIN, VISITAS", the code "VISITAS" matches the second
        // piece, while "visitas" matches none and the method returns false.
        for (String p : permisos.split(",")) {
            if (p.trim().equals(codigo)) {
                return true;
            }
        }
        return false;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Persona getPersona() {
        return persona;
    }

    public void setPersona(Persona persona) {
        this.persona = persona;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getClave() {
        return clave;
    }

    @Override
    public int hashCode() {
        // The constant hash stays the same before and after the id is copied from the person, so a
        // Usuario kept in a hash set is still found. All instances share one bucket.
        return 3;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Because of the getClass() comparison, only exact Usuario instances can be equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final Usuario other = (Usuario) obj;
        return Objects.equals(this.id, other.id);
    }

    @Override
    public String toString() {
        return "Usuario{" + "id=" + id + '}';
    }
}
