/*
 * Carries one row of an access log report. The static query selects thirteen columns in the same
 * order as the constructor's parameters, so each result row maps to one instance, exposed through
 * plain getters and setters. No equals or hashCode is defined, so instances compare by identity.
 */
package com.cynonia.inncontrol.beans.target;

public class SoyalLogTarget {
    
    /**
     * Only the door join is inner, so log rows without a matching door are dropped. The person,
     * document type, employee and unit joins are outer and leave those columns null for logs
     * without a known person. There is no where or order by clause, and the text ends in a space
     * so one can be appended directly.
     */
    public static String query = "select l.id, d.name as door, l.OP, r.ref_codigo_alterno as tipoDcto, p.per_nrodcto as nroDcto,p.per_nombres as nombres, p.per_apellidos as apellidos, e.emp_cargo as empCargo, u.uor_nombre as uorNombre, l.resultType, l.cardUID, l.logDate, l.logTime  from SyDatalog as l inner join SyDoors as d on d.id = l.id_door left join personas as p on p.per_id=l.per_id left join referencias r on r.ref_id = p.ref_id_tipodcto left join empleados as e on e.per_id=p.per_id left join unidades_organizacionales as u on u.uor_id=e.uor_id ";
    
    private Integer id;
    private String door;
    private String OP;
    private String tipoDcto;
    private String nroDcto;
    private String nombres;
    private String apellidos;
    private String empCargo;
    private String uorNombre;
    private String resultType;
    private String cardUID;
    /**
     * Date and time arrive as separate strings and are not parsed here, so any ordering or
     * comparison on them is textual.
     */
    private String logDate;
    private String logTime;

    
    /**
     * Parameters follow the select columns one for one. Reordering either side without the other
     * shifts values into the wrong fields.
     */
    public SoyalLogTarget(Integer id, String door, String OP, String tipoDcto, String nroDcto, String nombres, String apellidos, String empCargo, String uorNombre, String resultType, String cardUID, String logDate, String logTime) {
        this.id = id;
        this.door = door;
        this.OP = OP;
        this.tipoDcto = tipoDcto;
        this.nroDcto = nroDcto;
        this.nombres = nombres;
        this.apellidos = apellidos;
        this.empCargo = empCargo;
        this.uorNombre = uorNombre;
        this.resultType = resultType;
        this.cardUID = cardUID;
        this.logDate = logDate;
        this.logTime = logTime;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDoor() {
        return door;
    }

    public void setDoor(String door) {
        this.door = door;
    }

    public String getOP() {
        return OP;
    }

    public void setOP(String OP) {
        this.OP = OP;
    }

    public String getTipoDcto() {
        return tipoDcto;
    }

    public void setTipoDcto(String tipoDcto) {
        this.tipoDcto = tipoDcto;
    }

    public String getNroDcto() {
        return nroDcto;
    }

    public void setNroDcto(String nroDcto) {
        this.nroDcto = nroDcto;
    }

    public String getNombres() {
        return nombres;
    }

    public void setNombres(String nombres) {
        this.nombres = nombres;
    }

    public String getApellidos() {
        return apellidos;
    }

    public void setApellidos(String apellidos) {
        this.apellidos = apellidos;
    }

    public String getEmpCargo() {
        return empCargo;
    }

    public void setEmpCargo(String empCargo) {
        this.empCargo = empCargo;
    }

    public String getUorNombre() {
        return uorNombre;
    }

    public void setUorNombre(String uorNombre) {
        this.uorNombre = uorNombre;
    }

    public String getResultType() {
        return resultType;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public String getCardUID() {
        return cardUID;
    }

    public void setCardUID(String cardUID) {
        this.cardUID = cardUID;
    }

    public String getLogDate() {
        return logDate;
    }

    public void setLogDate(String logDate) {
        this.logDate = logDate;
    }

    public String getLogTime() {
        return logTime;
    }

    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }
    
}
