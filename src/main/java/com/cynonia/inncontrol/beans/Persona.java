/*
 * Maps one row of the "personas" table to a JPA entity and declares the named JPQL queries that
 * look people up by name, document, code, e-mail or housing. It also declares a mapping that turns
 * native query rows into PersonaTarget objects. Plain columns and lazy many-to-one references hold
 * the person's data, and five optional one-to-one records (usuario, temporal, empleado,
 * contratista, estudiante) are owned by the other side through its "persona" field. The getters
 * for those five records touch one property on the loaded reference and return null when
 * EntityNotFoundException is thrown. Setters store names trimmed and upper-cased. Equality and
 * hashing depend only on id.
 */
package com.cynonia.inncontrol.beans;

import com.cynonia.inncontrol.beans.target.PersonaTarget;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ColumnResult;
import javax.persistence.ConstructorResult;
import javax.persistence.Entity;
import javax.persistence.EntityNotFoundException;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.SqlResultSetMapping;
import javax.persistence.Table;

/**
 * "PersonaAdminMapping" builds each native result row into a PersonaTarget by calling its
 * constructor with the 19 listed columns in order, so a native query using it must alias its
 * columns with exactly these names, and a PersonaTarget constructor must take these types in this
 * order; fechaNacimiento arrives as a String.
 */
@Entity
@Table(name = "personas")
@NamedQueries({
    // The name searches compare CONCAT(nombres, ' ', apellidos) with LIKE, so the caller supplies
    // the wildcards: for example "%ANA R%" matches "ANA RUIZ". findWtVivienda uses inner JOIN
    // FETCH through vivienda, bloque and unidadResidencial, so anyone missing one of those links
    // is left out. findByGratutid uses LEFT JOIN FETCH, so people with no tipoDcto still appear.
    // findByDcto and findByNroDcto inner-join tipoDcto, so they skip people with no document type.
    @NamedQuery(name="Persona.findAll", query="SELECT p FROM Persona p ORDER BY p.nombres, p.apellidos")
    ,@NamedQuery(name="Persona.findById", query="SELECT p FROM Persona p WHERE p.id = :id")
    ,@NamedQuery(name="Persona.findByNombres", query="SELECT p FROM Persona p WHERE p.nombres = :nombres")
    ,@NamedQuery(name="Persona.findByApellidos", query="SELECT p FROM Persona p WHERE p.apellidos = :apellidos")
    ,@NamedQuery(name="Persona.findByNombresAndApellidos", query="SELECT p FROM Persona p WHERE CONCAT(CONCAT(p.nombres,' '),p.apellidos) LIKE :nombres")
    ,@NamedQuery(name="Persona.findByDcto", query="SELECT p FROM Persona p JOIN FETCH p.tipoDcto WHERE p.nroDcto = :nroDcto AND p.tipoDcto.id = :tipoDcto")
    ,@NamedQuery(name="Persona.findByNroDcto", query="SELECT p FROM Persona p JOIN FETCH p.tipoDcto WHERE p.nroDcto = :nroDcto")
    ,@NamedQuery(name="Persona.countByTipoDcto", query="SELECT count(p) FROM Persona p WHERE p.tipoDcto.id = :tipoDcto")
    ,@NamedQuery(name="Persona.findByNroCodigo", query="SELECT p FROM Persona p WHERE p.codigoInterno = :codigoInterno")
    ,@NamedQuery(name="Persona.findByEmail", query="SELECT p FROM Persona p WHERE p.email = :email")
    ,@NamedQuery(name="Persona.countByTipoResi", query="SELECT count(p) FROM Persona p WHERE p.tipoResidente.id = :tipoResi")
    ,@NamedQuery(name="Persona.countByRH", query="SELECT count(p) FROM Persona p WHERE p.tipoRh.id = :rh")
    ,@NamedQuery(name="Persona.findWtVivienda", query="SELECT p FROM Persona p JOIN FETCH p.vivienda v JOIN FETCH v.bloque b JOIN FETCH b.unidadResidencial WHERE CONCAT(CONCAT(p.nombres,' '),p.apellidos) LIKE :term")
    ,@NamedQuery(name="Persona.findByGratutid", query="SELECT p FROM Persona p LEFT JOIN FETCH p.tipoDcto WHERE p.enGratuidad=True AND CONCAT(CONCAT(p.nombres,' '),p.apellidos) LIKE :term")
    ,@NamedQuery(name="Persona.countByVivienda", query="SELECT count(p) FROM Persona p WHERE p.vivienda = :vivienda")
})
@SqlResultSetMapping(name="PersonaAdminMapping", 
        classes=@ConstructorResult(
            targetClass=PersonaTarget.class, 
            columns = {
                @ColumnResult(name="id", type=Integer.class)
                , @ColumnResult(name="tipoDcto", type=Integer.class)
                , @ColumnResult(name="tipoDctoName", type=String.class)
                , @ColumnResult(name="nroDcto", type=String.class)
                , @ColumnResult(name="nombres", type=String.class)
                , @ColumnResult(name="apellidos", type=String.class)
                , @ColumnResult(name="genero", type=String.class)
                , @ColumnResult(name="fechaNacimiento", type=String.class)
                , @ColumnResult(name="email", type=String.class)
                , @ColumnResult(name="telefono", type=String.class)
                , @ColumnResult(name="celular", type=String.class)
                , @ColumnResult(name="rh", type=Integer.class)
                , @ColumnResult(name="rhName", type=String.class)
                , @ColumnResult(name="enGratuidad", type=Boolean.class)
                , @ColumnResult(name="descGratuidad", type=String.class)
                , @ColumnResult(name="cantGratuidad", type=Integer.class)
                , @ColumnResult(name="turno", type=Integer.class)
                , @ColumnResult(name="turnoName", type=String.class)
                , @ColumnResult(name="visitante", type=Boolean.class)
            })
)
public class Persona implements Serializable {

    private static final long serialVersionUID = 1L;
    
    // The database identity column assigns the key on insert; equals and hashCode read only this
    // field.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "per_id")
    private Integer id;
    
    @Column(name = "per_cod_interno")
    private String codigoInterno;
    
    // Required column; setNombres stores it trimmed and upper-cased, but the four-argument
    // constructor stores its argument unchanged.
    @Basic(optional = false)
    @Column(name = "per_nombres")
    private String nombres;
    
    @Basic(optional = false)
    @Column(name = "per_apellidos")
    private String apellidos;
    
    @Column(name = "per_nrodcto")
    private String nroDcto;
    
    @Column(name = "per_genero")
    private String genero;
    
    // Held as free text rather than a date type, so nothing here checks its format.
    @Column(name = "per_fecha_nacimiento")
    private String fechaNacimiento;
    
    @Column(name = "per_email")
    private String email;
    
    @Column(name = "per_telefono")
    private String telefono;
    
    @Column(name = "per_celular")
    private String celular;
    
    @Column(name = "per_saldo")
    private BigDecimal saldo;
    
    @Column(name="per_tipo_vis")
    private String tipo;
    
    // Lazy reference to a Referencia row through ref_id; getDcto reads its codigoAlterno.
    @JoinColumn(name = "ref_id_tipodcto", referencedColumnName = "ref_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private Referencia tipoDcto;
    
    @JoinColumn(name="per_rh", referencedColumnName="ref_id")
    @ManyToOne(fetch=FetchType.LAZY)
    private Referencia tipoRh;
    
    // The Usuario side owns this link through its "persona" field, and CascadeType.ALL carries
    // persist, merge and remove from this Persona to the linked record; getUsuario checks that the
    // lazy reference still resolves.
    @OneToOne(mappedBy = "persona",cascade={CascadeType.ALL},fetch=FetchType.LAZY,optional = true)
    private Usuario usuario;
    
    @OneToOne(mappedBy = "persona",cascade={CascadeType.ALL},fetch=FetchType.LAZY,optional = true)
    private Temporal temporal;
    
    @OneToOne(mappedBy = "persona",cascade={CascadeType.ALL},fetch=FetchType.LAZY,optional = true)
    private Empleado empleado;
    
    @OneToOne(mappedBy="persona",cascade={CascadeType.ALL},fetch=FetchType.LAZY,optional=true)
    private Contratista contratista;
    
    @OneToOne(mappedBy="persona",cascade={CascadeType.ALL},fetch=FetchType.LAZY,optional = true)
    private Estudiante estudiante;
    
    // countByVivienda compares against this reference as an entity, and findWtVivienda fetches it
    // eagerly together with its bloque.
    @JoinColumn(name = "viv_id", referencedColumnName = "viv_id")
    @ManyToOne(fetch=FetchType.LAZY)
    private Vivienda vivienda;
    
    @JoinColumn(name="ref_id_tiporesi",referencedColumnName="ref_id")
    @ManyToOne(fetch=FetchType.LAZY)
    private Referencia tipoResidente;
    
    // Nullable in the table; getEnDestino turns null into false.
    @Column(name="per_en_destino")
    private Boolean enDestino;
    
    @Column(name="per_en_gratuidad")
    private Boolean enGratuidad;
    
    @Column(name="per_gratuidad_desc")
    private String descGratuidad;
    
    @Column(name="per_gratuidad_cant")
    private Integer cantGratuidad;
    
    @Column(name="per_visitante")
    private Boolean visitante;
    
    // Joins tur_id to the "id" column of SoyalTurno rather than to a per_id-style key.
    @JoinColumn(name="tur_id", referencedColumnName="id")
    @ManyToOne(fetch=FetchType.LAZY)
    private SoyalTurno turno;
    
    // Owned by ClubPersona's "persona" field; CascadeType.ALL means removing this Persona also
    // removes its ClubPersona rows.
    @OneToMany(mappedBy="persona", cascade=CascadeType.ALL)
    private Collection<ClubPersona> clubPersonaCollection;
    
    @OneToMany(mappedBy="persona", cascade=CascadeType.ALL)
    private Collection<PermisoContratista> permisosContratistaCollection;

    // Sets id to 0 rather than null, and starts the five role links as null, so the role getters
    // return null until a setter fills them.
    public Persona() {
    	this.id=0;
    	// Empty names make getNombresApellidos() return " " here, where Persona(Integer) leaves
    	// "null null".
    	this.nombres=new String();
    	this.apellidos=new String();
		this.usuario=null;
		this.temporal=null;
		this.contratista=null;
		this.empleado=null;
    }

    public Persona(Integer id) {
        this.id = id;
    }

    // Assigns fields directly rather than through the setters, so names are kept as given, without
    // trimming or upper-casing; all other fields stay null.
    public Persona(Integer id, String nombres, String apellidos, String nroDcto) {
        this.id = id;
        this.nombres = nombres;
        this.apellidos = apellidos;
        this.nroDcto = nroDcto;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
    
    public String getCodigoInterno() {
        return codigoInterno;
    }

    public void setCodigoInterno(String codigoInterno) {
        this.codigoInterno = codigoInterno;
    }

    public String getNombres() {
        return nombres;
    }
    
    // Plain string concatenation, so a null part shows as "null": nombres "ANA" and apellidos
    // "RUIZ" give "ANA RUIZ".
    public String getNombresApellidos(){
        return nombres+" "+apellidos;
    }
    
    // Strips every apostrophe from the joined name: "ANA O'NEIL" becomes "ANA ONEIL". The pattern
    // "'" is a literal regex character.
    public String getNombresApellidosNoQuote(){
        return (nombres+" "+apellidos).replaceAll("'", "");
    }

    public void setNombres(String nombres) {
        // Trims, then upper-cases with the default locale, and keeps null as null: "  ana maria "
        // is stored as "ANA MARIA".
        this.nombres = nombres!=null?nombres.trim().toUpperCase():null;
    }

    public String getApellidos() {
        return apellidos;
    }

    public void setApellidos(String apellidos) {
        this.apellidos = apellidos!=null?apellidos.trim().toUpperCase():null;
    }

    public String getNroDcto() {
        return nroDcto;
    }

    // Unlike the names, stored as given, so findByNroDcto matches only the exact text.
    public void setNroDcto(String nroDcto) {
        this.nroDcto = nroDcto;
    }

    public Referencia getTipoDcto() {
        return tipoDcto;
    }

    public void setTipoDcto(Referencia tipoDcto) {
        this.tipoDcto = tipoDcto;
    }
    
    public Referencia getTipoRh() {
        return tipoRh;
    }

    public void setTipoRh(Referencia tipoRh) {
        this.tipoRh = tipoRh;
    }
    
    // Joins the document type's codigoAlterno and the number with a space, for example "X" and
    // "123" give "X 123". With no tipoDcto the result is "", and with a null nroDcto the result
    // ends in "null".
    public String getDcto(){
        if (getTipoDcto()!=null)
            return getTipoDcto().getCodigoAlterno()+" "+nroDcto;
        else
            return "";
    }
    
     public String getGenero() {
        return genero;
    }

    public void setGenero(String genero) {
        this.genero = genero;
    }

    public String getFechaNacimiento() {
        return fechaNacimiento;
    }

    public void setFechaNacimiento(String fechaNacimiento) {
        this.fechaNacimiento = fechaNacimiento;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0; any other id hashes to its own hash code.
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Persona)) {
            return false;
        }
        Persona other = (Persona) object;
        // Two Personas are equal when both ids are null or the ids are equal; a null or
        // non-Persona argument fails the instanceof test above.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.Persona[ id=" + id + " ]";
    }

    /**
     * @return the usuario
     */
    public Usuario getUsuario(){
    	// Calling a method on the lazy reference forces it to load. If the referenced row is gone,
    	// EntityNotFoundException is caught and null is returned. The field keeps the reference,
    	// so every call repeats this check.
    	if(this.usuario != null)
    		try{
    			this.usuario.getUsuario();
    		}catch(EntityNotFoundException ex){
    			return null;
    		}

        return this.usuario;
    
    }

    /**
     * @param usuario the usuario to set
     */
    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return the telefono
     */
    public String getTelefono() {
        return telefono;
    }

    /**
     * @param telefono the telefono to set
     */
    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    /**
     * @return the celular
     */
    public String getCelular() {
        return celular;
    }

    /**
     * @param celular the celular to set
     */
    public void setCelular(String celular) {
        this.celular = celular;
    }

    /**
     * @return the saldo
     */
    public BigDecimal getSaldo() {
        return saldo;
    }

    /**
     * @param saldo the saldo to set
     */
    public void setSaldo(BigDecimal saldo) {
        this.saldo = saldo;
    }

    /**
     * @return the tipo
     */
    public String getTipo() {
        return tipo;
    }

    /**
     * @param tipo the tipo to set
     */
    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
    
    /**
     * @return the temporal
     */
    public Temporal getTemporal() {
        // Same check as getUsuario, forced here through getTarjeta.
        if (temporal!=null)
        {try{
            temporal.getTarjeta();
        }
        catch (EntityNotFoundException ex){
            return null;
        }}
        return temporal;
    }

    /**
     * @param temporal the temporal to set
     */
    public void setTemporal(Temporal temporal) {
        this.temporal = temporal;
    }
    
    /**
     * @return the empleado
     */
    public Empleado getEmpleado() {
        // Same check as getUsuario, forced here through getEstado.
        if (empleado!=null) {
        	try
	        {
	        	empleado.getEstado();
	        }
	        catch (EntityNotFoundException ex)
	        {
	            return null;
	        }
        }
        return empleado;
    }

    /**
     * @param empleado the empleado to set
     */
    public void setEmpleado(Empleado empleado) {
        this.empleado = empleado;
    }
    
        /**
     * @return the contratista
     */
    public Contratista getContratista() {
        // Same check as getUsuario, forced here through getFechaArl.
        if (contratista!=null) {
        	try
	        {
	            contratista.getFechaArl();
	        }
	        catch (EntityNotFoundException ex)
	        {
	            return null;
	        }
        }
        return contratista;
    }

    /**
     * @param contratista the contratista to set
     */
    public void setContratista(Contratista contratista) {
        this.contratista = contratista;
    }

    /**
     * @return the vivienda
     */
    public Vivienda getVivienda() {
        return vivienda;
    }

    /**
     * @param vivienda the vivienda to set
     */
    public void setVivienda(Vivienda vivienda) {
        this.vivienda = vivienda;
    }

    /**
     * @return the tipoResidente
     */
    public Referencia getTipoResidente() {
        return tipoResidente;
    }

    /**
     * @param tipoResidente the tipoResidente to set
     */
    public void setTipoResidente(Referencia tipoResidente) {
        this.tipoResidente = tipoResidente;
    }

    /**
     * @return the enDestino
     */
    public Boolean getEnDestino() {
        // Maps a null column to false, so callers always get a non-null Boolean.
        return enDestino!=null?enDestino:false;
    }

    /**
     * @param enDestino the enDestino to set
     */
    public void setEnDestino(Boolean enDestino) {
        this.enDestino = enDestino;
    }

    /**
     * @return the enGratuidad
     */
    public Boolean getEnGratuidad() {
        // Null reads as false, so findByGratutid's enGratuidad=True filter and this getter agree
        // for unset rows.
        return enGratuidad!=null?enGratuidad:false;
    }

    /**
     * @param enGratuidad the enGratuidad to set
     */
    public void setEnGratuidad(Boolean enGratuidad) {
        this.enGratuidad = enGratuidad;
    }

    /**
     * @return the descGratuidad
     */
    public String getDescGratuidad() {
        return descGratuidad;
    }

    /**
     * @param descGratuidad the descGratuidad to set
     */
    public void setDescGratuidad(String descGratuidad) {
        this.descGratuidad = descGratuidad;
    }

    /**
     * @return the cantGratuidad
     */
    public Integer getCantGratuidad() {
        return cantGratuidad;
    }

    /**
     * @param cantGratuidad the cantGratuidad to set
     */
    public void setCantGratuidad(Integer cantGratuidad) {
        this.cantGratuidad = cantGratuidad;
    }

    /**
     * @return the visitante
     */
    public Boolean getVisitante() {
        // Null reads as false.
        return visitante!=null?visitante:false;
    }

    /**
     * @param visitante the visitante to set
     */
    public void setVisitante(Boolean visitante) {
        this.visitante = visitante;
    }

    /**
     * @return the turno
     */
    public SoyalTurno getTurno() {
        return turno;
    }

    /**
     * @param turno the turno to set
     */
    public void setTurno(SoyalTurno turno) {
        this.turno = turno;
    }

    /**
     * @return the clubPersonaCollection
     */
    public Collection<ClubPersona> getClubPersonaCollection() {
        // No constructor initialises this collection, so it is null on new instances until set or
        // loaded.
        return clubPersonaCollection;
    }

    /**
     * @param clubPersonaCollection the clubPersonaCollection to set
     */
    public void setClubPersonaCollection(Collection<ClubPersona> clubPersonaCollection) {
        this.clubPersonaCollection = clubPersonaCollection;
    }

    /**
     * @return the permisosContratistaCollection
     */
    public Collection<PermisoContratista> getPermisosContratistaCollection() {
        return permisosContratistaCollection;
    }

    /**
     * @param permisosContratistaCollection the permisosContratistaCollection to set
     */
    public void setPermisosContratistaCollection(Collection<PermisoContratista> permisosContratistaCollection) {
        this.permisosContratistaCollection = permisosContratistaCollection;
    }
    

    /**
     * @return the estudiante
     */
    public Estudiante getEstudiante() {
        // Same check as getUsuario, forced here through getInicioVigencia.
        if (estudiante!=null)
        {try{
            estudiante.getInicioVigencia();
        }
        catch (EntityNotFoundException ex){
            return null;
        }}
        return estudiante;
    }

    /**
     * @param estudiante the estudiante to set
     */
    public void setEstudiante(Estudiante estudiante) {
        this.estudiante = estudiante;
    }
}
