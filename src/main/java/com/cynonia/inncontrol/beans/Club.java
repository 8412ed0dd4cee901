/*
 * JPA entity for the clubes table that carries only its identity-generated id. Equality and
 * hashing are based on that id alone.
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
 * Club al que se asocian personas (ver ClubPersona).
 */
@Entity
@Table(name = "clubes")
public class Club implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "clb_id")
    private Integer id;

    public Club() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * The hash equals the id value, or 0 while the club is unsaved.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    /**
     * Ids match when both are null or when Integer.equals holds. instanceof makes a null argument
     * return false.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Club)) {
            return false;
        }
        Club other = (Club) object;
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.Club[ id=" + id + " ]";
    }
}
