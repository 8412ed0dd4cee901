/*
 * Holds one row of a report over recent point check-ins. The static query selects ten columns
 * whose aliases and order match the constructor's parameters, and each row becomes one instance
 * with plain getters and setters. Instances compare by id alone.
 */
package com.cynonia.inncontrol.beans.target;

import java.util.Date;
import java.util.Objects;

public class RegistroPuntoTarget {

    /**
     * Joins each point record to its round log, person, round, route, point and company, and
     * builds the person name as first names, a space and last names. The filter keeps ids above
     * the highest id minus six: with a top id of 100 that is ids 95 to 100, so at most six rows,
     * newest date first, and fewer if ids in that range are missing.
     */
    public static final String BASE_QUERY = "select"
                + " pr.logId as id,"
                + " pr.logDate as fecha,"
                + " p.per_nombres+' '+p.per_apellidos as nombres,"
                + " ru.rutNombre as ruta,"
                + " pu.punNombre as punto,"
                + " pr.logLongitude as longi,"
                + " pr.logLatitude as lati,"
                + " empr_nombre as empresa,"
                + " pu.punIsSuspen as suspen,"
                + " pr.logAnotation as descript "
                + "from ronPuntoRegistro pr "
                + "inner join ronLog l on l.logId = pr.logIdRonda "
                + "inner join personas p on p.per_id = l.perId "
                + "inner join ronda r on r.ronId = l.ronId "
                + "inner join ronRuta ru on ru.rutId = r.rutId "
                + "inner join ronPunto pu on pu.punId = pr.punId "
                + "inner join empresas e on e.empr_id = ru.empr_id "
                + "where pr.logId > (select max(logId)-6 from ronPuntoRegistro) order by pr.logDate desc";
    
    private Integer id;

    private Date fecha;
    private String nombres;
    private String ruta;
    private String punto;
    private Double longi;
    private Double lati;
    private String empresa;
    private Boolean suspen;
    private String descript;

    public RegistroPuntoTarget(Integer id, Date fecha, String nombres, String ruta, String punto, Double longi, Double lati, String empresa, Boolean suspen, String descript) {
        this.id = id;
        this.fecha = fecha;
        this.nombres = nombres;
        this.ruta = ruta;
        this.punto = punto;
        this.longi = longi;
        this.lati = lati;
        this.empresa = empresa;
        this.suspen = suspen;
        this.descript = descript;
    }

    /**
     * A constant hash keeps the contract with equals even after setId changes the id, since equal
     * objects can never hash differently.
     */
    @Override
    public int hashCode() {
        return 7;
    }

    /**
     * Equal only to an object of exactly this class with the same id. A subclass never matches,
     * and two instances whose ids are both null count as equal.
     */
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
        final RegistroPuntoTarget other = (RegistroPuntoTarget) obj;
        return Objects.equals(this.id, other.id);
    }

    /**
     * Prints only the id, so instances with different data but the same id print alike.
     */
    @Override
    public String toString() {
        return "RegistroPuntoTarget{" + "id=" + id + '}';
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public String getNombres() {
        return nombres;
    }

    public void setNombres(String nombres) {
        this.nombres = nombres;
    }

    public String getRuta() {
        return ruta;
    }

    public void setRuta(String ruta) {
        this.ruta = ruta;
    }

    public String getPunto() {
        return punto;
    }

    public void setPunto(String punto) {
        this.punto = punto;
    }

    public Double getLongi() {
        return longi;
    }

    public void setLongi(Double longi) {
        this.longi = longi;
    }

    public Double getLati() {
        return lati;
    }

    public void setLati(Double lati) {
        this.lati = lati;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public Boolean getSuspen() {
        return suspen;
    }

    public void setSuspen(Boolean suspen) {
        this.suspen = suspen;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }
    
}
