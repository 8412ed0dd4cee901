/*
 * Client for a second HTTPS service whose token and query URLs and login are WsParametro rows of
 * the WebService with code SPORTILLA. getToken posts the stored email and password as a form and
 * returns the reply's 'token' field. getData then sends that token as a Bearer header in a GET and
 * returns the 'data' array. Both methods cache the WebService and parameters in fields on first
 * use, read parameters through getParameter, and set JVM-wide HTTPS defaults before connecting.
 */
package com.cynonia.inncontrol.ws;

import com.cynonia.inncontrol.beans.WebService;
import com.cynonia.inncontrol.beans.WsParametro;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.json.JSONArray;
import org.json.JSONObject;

public class WsSportilla {

    private final EntityManager em;
    /**
     * This field is public and mutable, so outside code can preset or replace the service row;
     * while it is null, the next call looks it up by code.
     */
    public WebService webService;
    private WsParametro urlTokenPar;
    private WsParametro urlData;
    private WsParametro userPar;
    private WsParametro passPar;

    public WsSportilla(EntityManager em) {
        this.em = em;
    }

    public class NullHostNameVerifier implements HostnameVerifier {

        // Only consulted when the built-in hostname check fails, so the host is rejected
        public boolean verify(String hostname, SSLSession session) {
            return false;
        }
    }

    /**
     * Returns the first matching row, or null when none matches, where getSingleResult would
     * throw; callers only test their cache for null, so a missing row is looked up again on each
     * call.
     */
    private WsParametro getParameter(byte idWs, String nombre) {

        Query query = em.createNamedQuery("WsParametro.findByWsAndNombre");
        query.setParameter("id", idWs);
        query.setParameter("nombre", nombre);
        List<WsParametro> result = query.getResultList();

        if (!result.isEmpty()) {
            return result.get(0);
        }
        return null;
    }

    public String getToken() throws Exception {
        if (webService == null) {
            Query query = em.createNamedQuery("WebService.findByCodigo");
            query.setParameter("codigo", "SPORTILLA");
            List<WebService> list = query.getResultList();
            if (!list.isEmpty()) {
                webService = list.get(0);
            }
        }

        if (urlTokenPar == null) {
            urlTokenPar = getParameter(webService.getId(), "URL_TOKEN");
        }

        if (userPar == null) {
            userPar = getParameter(webService.getId(), "EMAIL");
        }

        if (passPar == null) {
            passPar = getParameter(webService.getId(), "PASSWORD");
        }

        // This is set before openConnection so the new connection picks up the defaults; the
        // setting is process-wide, not per connection.
        HttpsURLConnection.setDefaultHostnameVerifier(new NullHostNameVerifier());

        // Default trust managers validate the server certificate
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, null, new java.security.SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        URL url = new URL(urlTokenPar.getValor());
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

        // CALCULO EL BODY DE LA PETICION
        String content = "email=" + URLEncoder.encode(userPar.getValor(), StandardCharsets.UTF_8.toString());
        content += "&password=" + URLEncoder.encode(passPar.getValor(), StandardCharsets.UTF_8.toString());

        // DEFINO LOS PARAMETROS DE LA LLAMADA
        connection.setConnectTimeout(1000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Content-Length", Integer.toString(content.length()));

        // BODY DE LA PETICION
        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
        wr.writeBytes(content);
        wr.close();

        // LECTURA DE LA RESPUESTA
        if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String result = "";

            int i;
            while ((i = br.read()) != -1) {
                result += (char) i;
            }
            br.close();

            JSONObject data = new JSONObject(result);

            // A 200 reply without a 'token' key is treated as a failed login and raises
            // IOException.
            if (data.has("token")) {
                return data.getString("token");
            } else {
                throw new IOException("Inválid response");
            }

        } else {
            throw new IOException("Inválid status code: " + connection.getResponseCode());
        }
    }

    /**
     * Needs a token from getToken. No body is sent, so output is left disabled and the GET goes
     * out when getResponseCode is first called.
     */
    public JSONArray getData(String token) throws Exception {
        if (webService == null) {
            Query query = em.createNamedQuery("WebService.findByCodigo");
            query.setParameter("codigo", "SPORTILLA");
            List<WebService> list = query.getResultList();
            if (!list.isEmpty()) {
                webService = list.get(0);
            }
        }

        if (urlData == null) {
            // The query URL is stored under URL_QUERY and cached after the first lookup.
            urlData = getParameter(webService.getId(), "URL_QUERY");
        }

        HttpsURLConnection.setDefaultHostnameVerifier(new NullHostNameVerifier());

        // Default trust managers validate the server certificate
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, null, new java.security.SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        URL url = new URL(urlData.getValor());
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

        // DEFINO LOS PARAMETROS DE LA LLAMADA
        connection.setConnectTimeout(1000);
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Authorization", "Bearer " + token);

        // LECTURA DE LA RESPUESTA
        if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String result = "";

            int i;
            while ((i = br.read()) != -1) {
                result += (char) i;
            }
            br.close();

            JSONObject obj = new JSONObject(result);

            // The reply must be a JSON object; its 'data' array is returned as parsed, and a
            // missing key raises IOException.
            if (obj.has("data")) {
                return obj.getJSONArray("data");
            } else {
                throw new IOException("Inválid response");
            }

        } else {
            throw new IOException("Inválid status Code: " + connection.getResponseCode());
        }
    }
}
