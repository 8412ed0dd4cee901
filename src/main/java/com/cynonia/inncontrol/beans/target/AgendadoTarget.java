/*
 * Holds one row of visit-scheduling data built by a JPA constructor result: the provider passes
 * the selected columns positionally to the single constructor, which copies each argument into the
 * field of the same name. The class has no getters or other methods, so the values are only stored
 * here. Date and time columns such as fecha, horaPgmada and horaIngreso arrive as String, so their
 * format is whatever the query produces.
 */
package com.cynonia.inncontrol.beans.target;

/**
 * Fila de AgendadoMapping (Visita); el constructor sigue el orden de las columnas.
 */
public class AgendadoTarget {

    private Integer id;
    private Integer perId;
    private Integer idTipoDcto;
    private String tipoDcto;
    private String nroDcto;
    private String nombres;
    private String apellidos;
    private Integer lugar;
    private String fecha;
    private String horaPgmada;
    private Integer tipoVehiculo;
    private String placa;
    private String horaIngreso;
    private String observaciones;
    private String caducidadArl;
    private String caducidadEps;
    private Integer idArl;
    private Integer idEps;
    private Boolean hasFileArl;
    private Boolean hasFileEps;
    private String contacto;
    private String nroContacto;
    private String empresa;
    private Boolean isMudanza;
    private String deposito;
    private Integer mudado;
    private Boolean isGratitud;
    private Integer perGratidud;
    private Boolean agendaExterno;
    private Boolean authorized;
    private String authorizedDesc;

    /**
     * The 31 parameters must match the mapping's column types and order exactly, since the
     * provider finds the constructor by those types; adding, dropping or reordering a column means
     * changing this signature in step. A NULL column arrives as null because every parameter is a
     * wrapper type or String.
     */
    public AgendadoTarget(Integer id, Integer perId, Integer idTipoDcto, String tipoDcto, String nroDcto, String nombres, String apellidos, Integer lugar, String fecha, String horaPgmada, Integer tipoVehiculo, String placa, String horaIngreso, String observaciones, String caducidadArl, String caducidadEps, Integer idArl, Integer idEps, Boolean hasFileArl, Boolean hasFileEps, String contacto, String nroContacto, String empresa, Boolean isMudanza, String deposito, Integer mudado, Boolean isGratitud, Integer perGratidud, Boolean agendaExterno, Boolean authorized, String authorizedDesc) {
        this.id = id;
        this.perId = perId;
        this.idTipoDcto = idTipoDcto;
        this.tipoDcto = tipoDcto;
        this.nroDcto = nroDcto;
        this.nombres = nombres;
        this.apellidos = apellidos;
        this.lugar = lugar;
        this.fecha = fecha;
        this.horaPgmada = horaPgmada;
        this.tipoVehiculo = tipoVehiculo;
        this.placa = placa;
        this.horaIngreso = horaIngreso;
        this.observaciones = observaciones;
        this.caducidadArl = caducidadArl;
        this.caducidadEps = caducidadEps;
        this.idArl = idArl;
        this.idEps = idEps;
        this.hasFileArl = hasFileArl;
        this.hasFileEps = hasFileEps;
        this.contacto = contacto;
        this.nroContacto = nroContacto;
        this.empresa = empresa;
        this.isMudanza = isMudanza;
        this.deposito = deposito;
        this.mudado = mudado;
        this.isGratitud = isGratitud;
        this.perGratidud = perGratidud;
        this.agendaExterno = agendaExterno;
        this.authorized = authorized;
        this.authorizedDesc = authorizedDesc;
    }

}
