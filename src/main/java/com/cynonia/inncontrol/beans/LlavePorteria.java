/*
 * Persists one loan record in llaves_porterias: a LlaveEstacion lent to a person on a loan date,
 * with an optional return date and the staff who lent it and received it back. Many records can
 * point at the same LlaveEstacion. findByLlave returns them newest loan first, so the first result
 * is the latest loan. The referenced key is loaded lazily.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Date;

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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "llaves_porterias")
@NamedQueries({
       // Filters by the id of the referenced LlaveEstacion. ORDER BY fechaPrestamo DESC puts the
       // most recent loan at index 0 of the result list.
       @NamedQuery(name = "LlavePorteria.findByLlave", query = "SELECT l FROM LlavePorteria l WHERE l.llave.id = :id ORDER BY l.fechaPrestamo DESC")
    })
public class LlavePorteria implements Serializable {

    private static final long serialVersionUID = 1L;
    
    // Database identity value. It is null until the row is inserted, and toString shows that null
    // before then.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    
    // Non-optional and lazy: every record must point at a LlaveEstacion, and reading it after the
    // persistence context has closed may fail unless it was already loaded.
    @JoinColumn(name = "llave_id", referencedColumnName = "llave_id")
    @ManyToOne(optional = false,fetch = FetchType.LAZY)
    private LlaveEstacion llave;
    
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha_prestamo")
    private Date fechaPrestamo;
    
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha_entrega")
    private Date fechaEntrega;
    
    // persona and responsablePrestamo are marked non-optional. documento, responsableRecibo and
    // both dates may be null.
    @Column(name = "lla_persona")
    @Basic(optional = false)
    private String persona;
    
    @Column(name = "lla_persona_doc")
    private String documento;
    
    @Column(name = "lla_presta")
    @Basic(optional = false)
    private String responsablePrestamo;
    
    @Column(name = "lla_recibe")
    private String responsableRecibo;

    
    public LlavePorteria() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public LlaveEstacion getLlave() {
        return llave;
    }

    public void setLlave(LlaveEstacion llave) {
        this.llave = llave;
    }

    public Date getFechaPrestamo() {
        return fechaPrestamo;
    }

    public void setFechaPrestamo(Date fechaPrestamo) {
        this.fechaPrestamo = fechaPrestamo;
    }

    public Date getFechaEntrega() {
        return fechaEntrega;
    }

    public void setFechaEntrega(Date fechaEntrega) {
        this.fechaEntrega = fechaEntrega;
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.LlavePorteria[" + getId() + "]";
    }

    public String getPersona() {
        return persona;
    }

    public void setPersona(String persona) {
        this.persona = persona;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public String getResponsablePrestamo() {
        return responsablePrestamo;
    }

    public void setResponsablePrestamo(String responsablePrestamo) {
        this.responsablePrestamo = responsablePrestamo;
    }

    public String getResponsableRecibo() {
        return responsableRecibo;
    }

    public void setResponsableRecibo(String responsableRecibo) {
        this.responsableRecibo = responsableRecibo;
    }
    
}
