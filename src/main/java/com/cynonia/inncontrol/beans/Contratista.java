/*
 * JPA entity for the contratistas table whose primary key is taken from its Persona through
 * @MapsId on per_id. It holds required ARL and EPS links to Referencia, an optional Empresa, the
 * ARL document as raw bytes, contact data, and dates stored as text. Named JPQL queries count
 * contractors per empresa, per ARL and per EPS. Two native SQL queries select contractors by a
 * window of days since the ARL date, or by visits to an event. Equality rests on id alone, while
 * the hash is a constant.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "contratistas")
@NamedQueries({
    // Each count returns a single Long. countByEmpresa compares the whole association, so callers
    // bind an Empresa object, while the ARL and EPS counts compare the referenced ids, so callers
    // bind an id value.
    @NamedQuery(name = "Contratista.countByEmpresa", 
            query = "SELECT COUNT(c) FROM Contratista c where c.empresa = :empresa"),
    @NamedQuery(name = "Contratista.countByArl", 
            query = "SELECT count(c) FROM Contratista c WHERE c.arl.id = :arl"),
    @NamedQuery(name = "Contratista.countByEps", 
            query = "SELECT count(c) FROM Contratista c WHERE c.eps.id = :eps")
})
@NamedNativeQueries({
    // findForApLinea uses SQL Server functions. try_convert with style 112 reads fecha_arl and
    // :fecha as yyyymmdd text, and DATEDIFF in days keeps rows whose gap falls between :min and
    // :max inclusive and whose con_cod_aportes is non-empty; an ARL date ten days before :fecha
    // gives 10. Text that cannot be parsed becomes null, so the row drops out. findByEvento takes
    // one positional parameter, the event id, and returns contractors whose persona is the visitor
    // in any visit on any date of that event.
    @NamedNativeQuery(name = "Contratista.findForApLinea",
            query = "select c.* from contratistas as c where DATEDIFF(DD, try_convert(date,c.fecha_arl,112), try_convert(date,:fecha,112)) between :min and :max and c.con_cod_aportes is not null and c.con_cod_aportes<>''",
            resultClass = Contratista.class),
    @NamedNativeQuery(name = "Contratista.findByEvento",
            query = "select * from contratistas where per_id in (select distinct(p.per_id) from personas p inner join visitas v on v.per_id_visitante=p.per_id inner join fechas_evento fe on fe.fev_id=v.fev_id where fe.eve_id = ?)",
            resultClass = Contratista.class)    
})
public class Contratista implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    private Integer id;
    // With @MapsId the id field is filled from the persona association, so persona must be set
    // before the entity is persisted.
    @MapsId
    @JoinColumn(name = "per_id")
    @OneToOne(fetch = FetchType.LAZY)
    private Persona persona;
    // This value is kept as text, and findForApLinea parses it with style 112, so only values in
    // yyyymmdd form take part in that query.
    @Column(name = "fecha_arl")
    @Basic(optional = false)
    private String fechaArl;
    @Column(name = "fechahora_sistema")
    @Basic(optional = false)
    private String fechaHora; 
    // arl and eps both point at Referencia.ref_id and are declared non-optional, so the provider
    // treats them as required links.
    @JoinColumn(name="arl", referencedColumnName = "ref_id")
    @ManyToOne(optional = false, fetch = FetchType.LAZY)
    private Referencia arl;
    @JoinColumn(name="eps", referencedColumnName = "ref_id")
    @ManyToOne(optional = false, fetch = FetchType.LAZY)
    private Referencia eps;
    @JoinColumn(name="empresa", referencedColumnName = "empr_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private Empresa empresa;
    
    // The getter and setter hand out and store the same array reference, so changes made to the
    // array by a caller also change the entity's state.
    @Column(name="arl_file")
    private byte[] arlFile;
    @Column(name="con_cod_aportes")
    private String codigoAportes;
    @Column(name="con_contacto")
    private String contacto;
    @Column(name="con_contacto_tel")
    private String nroContacto;
    @Column(name="cont_arl_ext")
    private String arlExtension;
    @Column(name="cont_eps_ext")
    private String epsExtension;    

        
    // A constant hash never changes when the id is assigned after the entity has been placed in a
    // hashed collection, but every Contratista lands in the same bucket; equals still tells them
    // apart by id.
    @Override
    public int hashCode() {
        return 3;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Contratista other = (Contratista) obj;
        // Two instances whose ids are both null count as equal, because Objects.equals(null, null)
        // is true.
        return Objects.equals(this.id, other.id);
    }

    @Override
    public String toString() {
        return "Contratista{" + "id=" + id + '}';
    }

    public Persona getPersona() {
        return persona;
    }

    public void setPersona(Persona persona) {
        this.persona = persona;
    }

    public String getFechaArl() {
        return fechaArl;
    }

    public void setFechaArl(String fechaArl) {
        this.fechaArl = fechaArl;
    }

    public String getFechaHora() {
        return fechaHora;
    }

    public void setFechaHora(String fechaHora) {
        this.fechaHora = fechaHora;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Referencia getArl() {
        return arl;
    }

    public void setArl(Referencia arl) {
        this.arl = arl;
    }

    public Referencia getEps() {
        return eps;
    }

    public void setEps(Referencia eps) {
        this.eps = eps;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    public byte[] getArlFile() {
        return arlFile;
    }

    public void setArlFile(byte[] arlFile) {
        this.arlFile = arlFile;
    }

    public String getCodigoAportes() {
        return codigoAportes;
    }

    public void setCodigoAportes(String codigoAportes) {
        this.codigoAportes = codigoAportes;
    }

    public String getContacto() {
        return contacto;
    }

    public void setContacto(String contacto) {
        this.contacto = contacto;
    }

    public String getNroContacto() {
        return nroContacto;
    }

    public void setNroContacto(String nroContacto) {
        this.nroContacto = nroContacto;
    }

    public String getArlExtension() {
        return arlExtension;
    }

    public void setArlExtension(String arlExtension) {
        this.arlExtension = arlExtension;
    }

    public String getEpsExtension() {
        return epsExtension;
    }

    public void setEpsExtension(String epsExtension) {
        this.epsExtension = epsExtension;
    }
    
    
}
