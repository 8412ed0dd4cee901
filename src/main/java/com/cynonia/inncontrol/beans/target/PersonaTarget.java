/*
 * Stores one person row from a constructor-result mapping, with no getters or other logic beyond
 * the constructor.
 */
package com.cynonia.inncontrol.beans.target;

/**
 * Fila de PersonaAdminMapping (Persona); el constructor sigue el orden de las columnas.
 */
public class PersonaTarget {

    private Integer id;
    /**
     * Coded columns come in pairs of numeric id and display name: tipoDcto with tipoDctoName, rh
     * with rhName and turno with turnoName.
     */
    private Integer tipoDcto;
    private String tipoDctoName;
    private String nroDcto;
    private String nombres;
    private String apellidos;
    private String genero;
    /**
     * Birth date is held as text, so its format comes from the query.
     */
    private String fechaNacimiento;
    private String email;
    private String telefono;
    private String celular;
    private Integer rh;
    private String rhName;
    private Boolean enGratuidad;
    private String descGratuidad;
    private Integer cantGratuidad;
    private Integer turno;
    private String turnoName;
    private Boolean visitante;

    /**
     * The 19 parameters must match the mapping's column types and order; since many neighbours are
     * String, such as email, telefono and celular, a misordered alias would swap values silently
     * instead of failing.
     */
    public PersonaTarget(Integer id, Integer tipoDcto, String tipoDctoName, String nroDcto, String nombres, String apellidos, String genero, String fechaNacimiento, String email, String telefono, String celular, Integer rh, String rhName, Boolean enGratuidad, String descGratuidad, Integer cantGratuidad, Integer turno, String turnoName, Boolean visitante) {
        this.id = id;
        this.tipoDcto = tipoDcto;
        this.tipoDctoName = tipoDctoName;
        this.nroDcto = nroDcto;
        this.nombres = nombres;
        this.apellidos = apellidos;
        this.genero = genero;
        this.fechaNacimiento = fechaNacimiento;
        this.email = email;
        this.telefono = telefono;
        this.celular = celular;
        this.rh = rh;
        this.rhName = rhName;
        this.enGratuidad = enGratuidad;
        this.descGratuidad = descGratuidad;
        this.cantGratuidad = cantGratuidad;
        this.turno = turno;
        this.turnoName = turnoName;
        this.visitante = visitante;
    }

}
