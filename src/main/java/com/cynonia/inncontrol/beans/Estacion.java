/*
 * JPA entity for the estaciones table that describes a station: name, IP and MAC, two camera
 * stream addresses, invoicing resolution fields and an optional sede reference. It also links to
 * HardReader through the estacion_lector join table and is the inverse side of LlaveEstacion.
 * Named queries look stations up by IP, by IP together with sede IP, and by the porteria flag, and
 * they count stations per sede. The Boolean getters turn null columns into false, and
 * getResolucionFull builds one printable line from the resolution fields. Equality and hash rest
 * on id.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Collection;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "estaciones")
@NamedQueries({
    // findPorterias matches only porteria = True, so rows with a null column are left out even
    // though getPorteria reports them as false. countBySede compares the referenced sede's id and
    // returns a Long.
    @NamedQuery(name = "Estacion.findByIp", query = "SELECT e FROM Estacion e WHERE e.ip = :ip"),
    @NamedQuery(name = "Estacion.findPorterias", query = "SELECT e FROM Estacion e WHERE e.porteria = True"),
    @NamedQuery(name = "Estacion.findByIpAndIpSede", query = "SELECT e FROM Estacion e WHERE e.ip = :ip AND e.ipSede = :ipSede"),
    @NamedQuery(name = "Estacion.countBySede", query = "SELECT count(e) FROM Estacion e WHERE e.sede.id = :sede")
})
public class Estacion implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "est_id")
    private Integer id;
    @Column(name = "est_nombre")
    @Basic(optional = false)
    private String nombre;
    // ip is matched on its own by findByIp and together with ipSede by findByIpAndIpSede.
    @Column(name = "est_ip")
    @Basic(optional = false)
    private String ip;
    @Column(name = "est_descripcion")
    private String descripcion;
    @Column(name = "est_porteria")
    private Boolean porteria;
    // This is the inverse side of LlaveEstacion.estacion, so changes made only to this collection
    // are not written; the owning side holds the foreign key.
    @OneToMany(mappedBy = "estacion")
    private Collection<LlaveEstacion> llavesCollection;
    @Column(name = "est_mac")
    private String mac;

    @Column(name = "est_rtsp_cam0")
    private String rtsp0;
    @Column(name = "est_rtsp_cam1")
    private String rtsp1;

    @Column(name = "est_res_dian")
    private String resolutionDian;
    @Column(name = "est_prefijo")
    private String prefijo;
    @Column(name = "est_nro_fac")
    private String nroFactura;
    @Column(name = "est_base")
    private String base;

    // The sede link is optional and lazy, so a station may have no sede, and countBySede never
    // counts such a station.
    @JoinColumn(name = "ref_id_sede", referencedColumnName = "ref_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private Referencia sede;

    @Column(name = "est_ip_sede")
    private String ipSede;

    @Column(name = "est_reportes")
    private Boolean forReportes;
    
    @Column(name="est_fecha_res")
    private String fechaResolucion;
    @Column(name="est_fecha_res_fin")
    private String fechaHastaRes;
    @Column(name="est_res_desde")
    private String resDesde;
    @Column(name="est_res_hasta")
    private String resHasta;

    @Column(name = "est_has_magistro")
    private Boolean hasMagistro;

    // This is the owning side of the many-to-many, so adding to or removing from hardReaders
    // inserts or deletes estacion_lector rows that pair est_id with lec_id.
    @JoinTable(name = "estacion_lector", joinColumns = {
        @JoinColumn(name = "est_id", referencedColumnName = "est_id")}, inverseJoinColumns = {
        @JoinColumn(name = "lec_id", referencedColumnName = "lec_id")})
    @ManyToMany
    private Collection<HardReader> hardReaders;


    // JPA needs this no-argument constructor to build instances when it loads rows.
    public Estacion() {
    }

    @Override
    public String toString() {
        return "com.cynonia.inncontrol.beans.Estacion[" + getId() + "]";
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

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    // A null est_porteria is reported as false, so callers can unbox the result without a null
    // check; getHasMagistro and getForReportes follow the same pattern.
    public Boolean getPorteria() {
        return porteria != null ? porteria : false;
    }

    public void setPorteria(Boolean porteria) {
        this.porteria = porteria;
    }

    public Collection<LlaveEstacion> getLlavesCollection() {
        return llavesCollection;
    }

    public void setLlavesCollection(Collection<LlaveEstacion> llavesCollection) {
        this.llavesCollection = llavesCollection;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public Boolean getHasMagistro() {
        return hasMagistro != null ? hasMagistro : false;
    }

    public void setHasMagistro(Boolean hasMagistro) {
        this.hasMagistro = hasMagistro;
    }

    @Override
    public int hashCode() {
        // The hash is the id's hash, or 0 when the id is unset, so it changes once an id is
        // assigned, and every station without an id shares one bucket.
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Estacion)) {
            return false;
        }
        Estacion other = (Estacion) object;
        // Case by case: if both ids are null the result is true, so two stations without ids are
        // equal; if this id is null and the other is set the result is false; otherwise the ids
        // are compared with equals.
        return (this.id != null || other.id == null) && (this.id == null || this.id.equals(other.id));
    }

    public String getRtsp0() {
        return rtsp0;
    }

    public void setRtsp0(String rtsp0) {
        this.rtsp0 = rtsp0;
    }

    public String getRtsp1() {
        return rtsp1;
    }

    public void setRtsp1(String rtsp1) {
        this.rtsp1 = rtsp1;
    }

    public String getResolutionDian() {
        return resolutionDian;
    }
    
    // The line starts from resolutionDian, or from empty text when it is null. Each non-empty part
    // is then appended in a fixed order: fechaResolucion after " de ", fechaHastaRes after " hasta
    // ", resDesde after " de la ", resHasta after " a la ", and prefijo after " Pref ". For
    // example, R1, 1, 500 and AB give "R1 de la 1 a la 500 Pref AB". With no resolution number,
    // any later part leaves a leading space.
    public String getResolucionFull() {
        String res = (resolutionDian != null)?resolutionDian:"";
        if(fechaResolucion!=null && !"".equals(fechaResolucion)){
            res+=" de ";
            res+=fechaResolucion;
        }
        if(fechaHastaRes!=null && !"".equals(fechaHastaRes)){
            res+=" hasta ";
            res+=fechaHastaRes;
        }
        if(resDesde!=null && !"".equals(resDesde)){
            res+=" de la ";
            res+=resDesde;
        }
        if(resHasta!=null && !"".equals(resHasta)){
            res+=" a la ";
            res+=resHasta;
        }
        if(prefijo!=null && !"".equals(prefijo)){
            res+=" Pref "+prefijo;
        }
        return res;        
    }

    public void setResolutionDian(String resolutionDian) {
        this.resolutionDian = resolutionDian;
    }

    public String getPrefijo() {
        return prefijo;
    }

    public void setPrefijo(String prefijo) {
        this.prefijo = prefijo;
    }

    public String getNroFactura() {
        return nroFactura;
    }

    public void setNroFactura(String nroFactura) {
        this.nroFactura = nroFactura;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public Referencia getSede() {
        return sede;
    }

    public void setSede(Referencia sede) {
        this.sede = sede;
    }

    public String getIpSede() {
        return ipSede;
    }

    public void setIpSede(String ipSede) {
        this.ipSede = ipSede;
    }

    // A null est_reportes reads as false, just like the other Boolean getters.
    public Boolean getForReportes() {
        return forReportes != null ? forReportes : false;
    }

    public void setForReportes(Boolean forReportes) {
        this.forReportes = forReportes;
    }

    public String getFechaResolucion() {
        return fechaResolucion;
    }

    public void setFechaResolucion(String fechaResolucion) {
        this.fechaResolucion = fechaResolucion;
    }

    public String getResDesde() {
        return resDesde;
    }

    public void setResDesde(String resDesde) {
        this.resDesde = resDesde;
    }

    public String getResHasta() {
        return resHasta;
    }

    public void setResHasta(String resHasta) {
        this.resHasta = resHasta;
    }

    public String getFechaHastaRes() {
        return fechaHastaRes;
    }

    public void setFechaHastaRes(String fechaHastaRes) {
        this.fechaHastaRes = fechaHastaRes;
    }

    public Collection<HardReader> getHardReaders() {
        return hardReaders;
    }

    public void setHardReaders(Collection<HardReader> hardReaders) {
        this.hardReaders = hardReaders;
    }
}
