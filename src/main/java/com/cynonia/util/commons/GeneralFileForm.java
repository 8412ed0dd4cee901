/*
 * Struts fills name and data through the setters, from request parameters with the same names,
 * before the action reads the form.
 */
package com.cynonia.util.commons;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Struts form bean carrying name (session key) and data (file as a base64 data URL).
 */
public class GeneralFileForm extends ActionForm {

    private String name;
    private String data;

    /**
     * Empty, so a reused form keeps its earlier values until Struts sets them again.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {

    }

    /**
     * Always returns no errors, so Struts never rejects the request here.
     */
    @Override
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        return new ActionErrors();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
