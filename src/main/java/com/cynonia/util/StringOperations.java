package com.cynonia.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Operaciones sobre cadenas tomadas de la petición.
 */
public class StringOperations {

    // IP del cliente que hizo la petición
    public static String getIp(HttpServletRequest request) {
        return request.getRemoteAddr();
    }

    // URL de un archivo de este servidor: esquema://host:puerto/contexto + path
    public static String getUrlFileServer(HttpServletRequest request, String path) {
        return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
                + request.getContextPath() + path;
    }
}
