/*
 * Carries one controller-log row for the panel, built through a constructor result and read back
 * through plain getters.
 */
package com.cynonia.inncontrol.beans.target;

import java.util.Date;

/**
 * Fila de logs_controllers para el panel (LogControllerMapping en HardLog).
 */
public class LogControllerTarget {

    private String tipoDcto;
    private String nroDcto;
    private String persona;
    private Date fecha;
    private String controlador;
    private String lector;
    private byte[] info;
    private Integer id;

    /**
     * Unlike the other targets here, the id comes last, so the mapping must place its id column
     * eighth, after the byte[] info.
     */
    public LogControllerTarget(String tipoDcto, String nroDcto, String persona, Date fecha, String controlador, String lector, byte[] info, Integer id) {
        this.tipoDcto = tipoDcto;
        this.nroDcto = nroDcto;
        this.persona = persona;
        this.fecha = fecha;
        this.controlador = controlador;
        this.lector = lector;
        this.info = info;
        this.id = id;
    }

    public String getTipoDcto() {
        return tipoDcto;
    }

    public String getNroDcto() {
        return nroDcto;
    }

    public String getPersona() {
        return persona;
    }

    public Date getFecha() {
        return fecha;
    }

    public String getControlador() {
        return controlador;
    }

    public String getLector() {
        return lector;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it show up in this object.
     */
    public byte[] getInfo() {
        return info;
    }

    public Integer getId() {
        return id;
    }

}
