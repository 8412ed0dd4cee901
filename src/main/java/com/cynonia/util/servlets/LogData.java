/*
 * The getter names become the JSON keys, so renaming a getter renames its key in the output.
 * Nothing here checks or formats the values, including data1, whose layout the comparator depends
 * on. compare reads only its two arguments and ignores the instance it is called on, so any
 * LogData, even an empty one, can serve as the comparator for sorting a list.
 */
package com.cynonia.util.servlets;

import java.util.Comparator;

import org.json.JSONArray;

/**
 * Fila de la lista de controladores del panel (HIKVISION). org.json arma el JSON desde los getters
 * (los valores null se omiten). Como Comparator ordena por data1 ("yyyy-MM-dd HH:mm:ss"), el mas
 * reciente primero.
 */
public class LogData implements Comparator<LogData> {

    private String id;
    private String controller;
    private String door;
    private String info;
    private String image;
    private String infoColor;
    private String data0;
    private String data1;
    private String data2;
    private String data3;
    private String data4;
    private String data5;
    private String data7;
    private String colorData7;
    private String camId;
    private String sede;
    private String perId;
    /**
     * org.json keeps a getter name unchanged when its second letter is upper case, so this
     * property comes out under the key IN, not in lower case.
     */
    private String IN;
    private String empl;
    private String emplEstado;
    /**
     * Embedded in the output as a nested JSON array, not as text.
     */
    private JSONArray estudiantes;
    /**
     * A wrapper Boolean, so it stays null, and is left out of the JSON, until it is set; an
     * explicit false does appear.
     */
    private Boolean playAlert;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getController() {
        return controller;
    }

    public void setController(String controller) {
        this.controller = controller;
    }

    public String getDoor() {
        return door;
    }

    public void setDoor(String door) {
        this.door = door;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getInfoColor() {
        return infoColor;
    }

    public void setInfoColor(String infoColor) {
        this.infoColor = infoColor;
    }

    public String getData0() {
        return data0;
    }

    public void setData0(String data0) {
        this.data0 = data0;
    }

    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public String getData3() {
        return data3;
    }

    public void setData3(String data3) {
        this.data3 = data3;
    }

    public String getData4() {
        return data4;
    }

    public void setData4(String data4) {
        this.data4 = data4;
    }

    public String getData5() {
        return data5;
    }

    public void setData5(String data5) {
        this.data5 = data5;
    }

    public String getData7() {
        return data7;
    }

    public void setData7(String data7) {
        this.data7 = data7;
    }

    public String getColorData7() {
        return colorData7;
    }

    public void setColorData7(String colorData7) {
        this.colorData7 = colorData7;
    }

    public String getCamId() {
        return camId;
    }

    public void setCamId(String camId) {
        this.camId = camId;
    }

    public String getSede() {
        return sede;
    }

    public void setSede(String sede) {
        this.sede = sede;
    }

    public String getPerId() {
        return perId;
    }

    public void setPerId(String perId) {
        this.perId = perId;
    }

    public String getIN() {
        return IN;
    }

    public void setIN(String IN) {
        this.IN = IN;
    }

    public String getEmpl() {
        return empl;
    }

    public void setEmpl(String empl) {
        this.empl = empl;
    }

    public String getEmplEstado() {
        return emplEstado;
    }

    public void setEmplEstado(String emplEstado) {
        this.emplEstado = emplEstado;
    }

    public JSONArray getEstudiantes() {
        return estudiantes;
    }

    public void setEstudiantes(JSONArray estudiantes) {
        this.estudiantes = estudiantes;
    }

    public Boolean getPlayAlert() {
        return playAlert;
    }

    public void setPlayAlert(Boolean playAlert) {
        this.playAlert = playAlert;
    }

    /**
     * Sorts by data1, latest first. Zero-padded, fixed-width yyyy-MM-dd HH:mm:ss text sorts in
     * time order, so comparing f2 with f1 puts the later row first. For two rows on the same day
     * with 10:05:00 and 09:59:59, f2.compareTo(f1) is negative when o1 is the 10:05:00 row, so
     * that row goes first.
     */
    @Override
    public int compare(LogData o1, LogData o2) {
        // A missing data1 counts as the empty string, which is below every other string, so rows
        // without a time sort last instead of throwing.
        String f1 = (o1.data1 != null) ? o1.data1 : "";
        String f2 = (o2.data1 != null) ? o2.data1 : "";
        return f2.compareTo(f1);
    }

}
