/*
 * Persists one row of llaves, which records a key together with a delivery date, a claim date, a
 * description, and the names and documents of whoever delivers and receives it, plus two staff
 * fields. The only query lists rows with a null claim date whose receiver matches a pattern. No
 * equals or hashCode is defined, so instances compare by identity.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "llaves")
@NamedQueries({
    // LIKE uses the pattern exactly as passed, so the caller adds any wildcards: "ab" matches only
    // a receiver named exactly ab, while "ab%" also matches abc.
    @NamedQuery(name = "Llave.findPendientes", 
            query = "SELECT l From Llave l WHERE l.fechaReclamo IS NULL AND l.personaRecibe LIKE :value")
 })
public class Llave implements Serializable {

    private static final long serialVersionUID = 1L;
    
    // Generated by a database identity column, so it stays null until the row is inserted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id_llaves")
    private BigInteger id;
    
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha_entrega")
    private Date fechaEntrega;
    
    // findPendientes treats a null value here as not yet claimed.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha_reclama")
    private Date fechaReclamo;
    
    @Column(name = "descripcion")
    private String descripcion;
    
    // This field, personaRecibe and responsableRecibo are marked non-optional. The other strings
    // and both dates may be null.
    @Column(name = "lla_entrega")
    @Basic(optional = false)
    private String personaEntrega;
    
    @Column(name = "lla_entrega_doc")
    private String documentoEntrega;
    
    @Column(name = "lla_recibe")
    @Basic(optional = false)
    private String personaRecibe;   
    
    @Column(name = "lla_recibe_doc")
    private String documentoRecibe;  
    
    // Column lla_usu_1 maps to responsableRecibo and lla_usu_2 maps to responsableEntrega.
    @Column(name = "lla_usu_1")
    @Basic(optional = false)
    private String responsableRecibo;       
    
    @Column(name = "lla_usu_2")
    private String responsableEntrega;    

    public BigInteger getId() {
        return id;
    }

    public void setId(BigInteger id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Shows only the id, which is null before insertion.
        return "com.cynonia.inncontrol.beans.Llave[ id=" + id + " ]";
    }

    public Date getFechaEntrega() {
        return fechaEntrega;
    }

    public void setFechaEntrega(Date fechaEntrega) {
        this.fechaEntrega = fechaEntrega;
    }

    public Date getFechaReclamo() {
        return fechaReclamo;
    }

    public void setFechaReclamo(Date fechaReclamo) {
        this.fechaReclamo = fechaReclamo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getPersonaEntrega() {
        return personaEntrega;
    }

    public void setPersonaEntrega(String personaEntrega) {
        this.personaEntrega = personaEntrega;
    }

    public String getDocumentoEntrega() {
        return documentoEntrega;
    }

    public void setDocumentoEntrega(String documentoEntrega) {
        this.documentoEntrega = documentoEntrega;
    }

    public String getPersonaRecibe() {
        return personaRecibe;
    }

    public void setPersonaRecibe(String personaRecibe) {
        this.personaRecibe = personaRecibe;
    }

    public String getDocumentoRecibe() {
        return documentoRecibe;
    }

    public void setDocumentoRecibe(String documentoRecibe) {
        this.documentoRecibe = documentoRecibe;
    }

    public String getResponsableRecibo() {
        return responsableRecibo;
    }

    public void setResponsableRecibo(String responsableRecibo) {
        this.responsableRecibo = responsableRecibo;
    }

    public String getResponsableEntrega() {
        return responsableEntrega;
    }

    public void setResponsableEntrega(String responsableEntrega) {
        this.responsableEntrega = responsableEntrega;
    }

}
