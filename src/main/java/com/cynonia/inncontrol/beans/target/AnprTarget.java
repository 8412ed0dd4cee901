/*
 * Read-only carrier for one plate-reading row: the constructor takes the nine values and the
 * getters return them unchanged.
 */
package com.cynonia.inncontrol.beans.target;

import java.util.Date;

/**
 * Fila de una lectura de placa (ANPR de Hikvision o EINAR). Los alias de las mappings
 * ANPRMapping y ANPRMapping01 siguen el orden del constructor.
 */
public class AnprTarget {

    private Integer id;
    private String placa;
    private Date fecha;
    private String camara;
    private String ipCamara;
    private String tipo;
    private Integer camId;
    /**
     * Boolean wrapper, so a NULL column yields null rather than false.
     */
    private Boolean open;
    private String anotation;

    /**
     * Both mappings must supply nine columns whose types line up with these parameters, Integer
     * first and String last; swapping two String columns such as camara and ipCamara would not
     * fail but would put each value in the other field.
     */
    public AnprTarget(Integer id, String placa, Date fecha, String camara, String ipCamara, String tipo, Integer camId, Boolean open, String anotation) {
        this.id = id;
        this.placa = placa;
        this.fecha = fecha;
        this.camara = camara;
        this.ipCamara = ipCamara;
        this.tipo = tipo;
        this.camId = camId;
        this.open = open;
        this.anotation = anotation;
    }

    public Integer getId() {
        return id;
    }

    public String getPlaca() {
        return placa;
    }

    public Date getFecha() {
        return fecha;
    }

    public String getCamara() {
        return camara;
    }

    public String getIpCamara() {
        return ipCamara;
    }

    public String getTipo() {
        return tipo;
    }

    public Integer getCamId() {
        return camId;
    }

    public Boolean getOpen() {
        return open;
    }

    public String getAnotation() {
        return anotation;
    }
}
