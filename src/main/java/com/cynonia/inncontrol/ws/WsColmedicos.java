package com.cynonia.inncontrol.ws;

import com.cynonia.inncontrol.beans.WebService;
import com.cynonia.inncontrol.beans.WsParametro;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Client for the COLMEDICOS web service. URL and TOKEN come from the WsParametro rows of the
 * WebService with code "COLMEDICOS" and are cached in this instance after the first lookup.
 */
public class WsColmedicos {

    private static final String[] CAMPOS = {"fecha_venc_certificacion", "estado", "descripcion_certificacion"};

    private final EntityManager em;
    public WebService webService;
    private String url;
    private String token;

    public WsColmedicos(EntityManager em) {
        this.em = em;
    }

    // First value of the named parameter of the service, or null when there is none
    private String getParameter(String nombre) {
        Query query = em.createNamedQuery("WsParametro.findByWsAndNombre");
        query.setParameter("id", webService.getId());
        query.setParameter("nombre", nombre);
        List<WsParametro> result = query.getResultList();
        return result.isEmpty() ? null : result.get(0).getValor();
    }

    /**
     * Queries the certification of a document (URL ends where the document is appended, e.g.
     * ...?documento=). Returns the JSON reply with the three certification fields as text, or a
     * String telling what went wrong.
     */
    public Object findContratista(String documento) throws Exception {
        if (webService == null) {
            Query query = em.createNamedQuery("WebService.findByCodigo");
            query.setParameter("codigo", "COLMEDICOS");
            List<WebService> list = query.getResultList();
            if (list.isEmpty()) {
                return "WS COLMEDICOS no configurado";
            }
            webService = list.get(0);
        }
        if (url == null) {
            url = getParameter("URL");
        }
        if (token == null) {
            token = getParameter("TOKEN");
        }
        if (url == null || token == null) {
            return "Parámetros URL/TOKEN de COLMEDICOS no configurados";
        }

        // Default trust managers and hostname check validate the server
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url
                + URLEncoder.encode(documento, StandardCharsets.UTF_8.toString())).openConnection();
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Authorization", "Bearer " + token);

        if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
            return "Código de respuesta inválido: " + connection.getResponseCode();
        }
        JSONObject data = new JSONObject(IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8));
        if (!data.has(CAMPOS[0])) {
            return "Contratista no encontrado en Colmedicos";
        }
        // Numbers or nulls become text ("" for null) so the caller can read them with getString
        for (String campo : CAMPOS) {
            data.put(campo, data.optString(campo));
        }
        return data;
    }
}
