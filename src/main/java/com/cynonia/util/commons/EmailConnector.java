/*
 * Mutable holder with no checks: each getter returns exactly what its setter stored, or null
 * before the first set.
 */
package com.cynonia.util.commons;

/**
 * Datos de conexion SMTP (servidor, puerto, usuario, clave y remitente) usados por EmailSender.
 */
public class EmailConnector {

    private String parServer;
    /**
     * The port is kept as text, so turning it into a number is up to whoever reads it.
     */
    private String parPort;
    private String parUser;
    private String parPasswd;
    /**
     * Set independently of parUser; nothing here ties the two together.
     */
    private String alias;

    public String getParServer() {
        return parServer;
    }

    public void setParServer(String parServer) {
        this.parServer = parServer;
    }

    public String getParPort() {
        return parPort;
    }

    public void setParPort(String parPort) {
        this.parPort = parPort;
    }

    public String getParUser() {
        return parUser;
    }

    public void setParUser(String parUser) {
        this.parUser = parUser;
    }

    public String getParPasswd() {
        return parPasswd;
    }

    public void setParPasswd(String parPasswd) {
        this.parPasswd = parPasswd;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
