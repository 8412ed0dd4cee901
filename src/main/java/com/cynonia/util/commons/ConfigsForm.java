package com.cynonia.util.commons;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Struts form bean carrying credenciales, antpass and upkey.
 */
public class ConfigsForm extends ActionForm {
    
    private String credenciales;
    private String antpass;
    private String upkey;

    /**
     * Does not clear the fields, so a reused instance keeps its previous values.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
       
    }

    /**
     * Always returns no errors, so every submission reaches the action.
     */
    @Override
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        return new ActionErrors();
    }

    /**
     * @return the credenciales
     */
    public String getCredenciales() {
        return credenciales;
    }

    /**
     * @param credenciales the credenciales to set
     */
    public void setCredenciales(String credenciales) {
        this.credenciales = credenciales;
    }

    /**
     * @return the antpass
     */
    public String getAntpass() {
        return antpass;
    }

    /**
     * @param antpass the antpass to set
     */
    public void setAntpass(String antpass) {
        this.antpass = antpass;
    }

    /**
     * @return the upkey
     */
    public String getUpkey() {
        return upkey;
    }

    /**
     * @param upkey the upkey to set
     */
    public void setUpkey(String upkey) {
        this.upkey = upkey;
    }
    
}
