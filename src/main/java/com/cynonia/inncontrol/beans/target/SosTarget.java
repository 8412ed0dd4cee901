/*
 * Holds one SOS alarm row built by a constructor result, exposing each of its six values through a
 * getter.
 */
package com.cynonia.inncontrol.beans.target;

import java.util.Date;

/**
 * Alarma SOS de pda_sos para el panel (PdaSosMapping en Mensaje).
 */
public class SosTarget {

    private Integer id;
    private Date fecha;
    private String nombres;
    private String pda;
    private String descript;
    private String nrodcto;

    /**
     * A NULL column reaches the matching field as null; nothing here checks or defaults it.
     */
    public SosTarget(Integer id, Date fecha, String nombres, String pda, String descript, String nrodcto) {
        this.id = id;
        this.fecha = fecha;
        this.nombres = nombres;
        this.pda = pda;
        this.descript = descript;
        this.nrodcto = nrodcto;
    }

    public Integer getId() {
        return id;
    }

    public Date getFecha() {
        return fecha;
    }

    public String getNombres() {
        return nombres;
    }

    public String getPda() {
        return pda;
    }

    /**
     * Named getDescipt, so bean-property lookups find this value as descipt, not descript.
     */
    public String getDescipt() {
        return descript;
    }

    public String getNrodcto() {
        return nrodcto;
    }

}
