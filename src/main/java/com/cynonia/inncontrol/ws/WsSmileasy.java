/*
 * Wraps calls to a remote HTTPS service. Its endpoint URLs and credentials are WsParametro rows of
 * the WebService with code SMILEASY, read through the supplied EntityManager. Each public method
 * loads that WebService and the parameter it needs into fields on first use and reuses them
 * afterwards, then sets JVM-wide HTTPS defaults, opens a POST connection and checks the HTTP
 * status. getToken exchanges the stored user and password for a token, and getData, updateReg and
 * getImage send that token as a Bearer header, so getToken has to succeed first.
 */
package com.cynonia.inncontrol.ws;

import com.cynonia.inncontrol.beans.WebService;
import com.cynonia.inncontrol.beans.WsParametro;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class WsSmileasy {

    /**
     * Used only for named-query lookups; the cached fields below live as long as this instance, so
     * parameter changes in the database are only seen by a newly built WsSmileasy.
     */
    private final EntityManager em;
    private WebService webService;
    /**
     * Parameter rows are cached one per field, each filled by the first call of the method that
     * needs it and never refreshed; getValor() supplies the URL or credential text.
     */
    private WsParametro urlTokenPar;
    private WsParametro urlData;
    private WsParametro urlUpdate;
    private WsParametro userPar;
    private WsParametro passPar;
    private WsParametro urlImage;

    public WsSmileasy(EntityManager em) {
        this.em = em;
    }

    /**
     * Every request method here installs this as the JVM-wide default verifier, so it also applies
     * to other HTTPS connections the process opens afterwards.
     */
    public class NullHostNameVerifier implements HostnameVerifier {

        // Only consulted when the built-in hostname check fails, so the host is rejected
        public boolean verify(String hostname, SSLSession session) {
            return false;
        }
    }

    /**
     * Returns the token from the 'message' field of a reply whose 'status' is 2; any other status,
     * a non-200 code or an unparsable body ends in an exception instead.
     */
    public String getToken() throws Exception {

        // The lookup by code may match nothing, which leaves webService null; when several rows
        // match, the first is taken.
        if (webService == null) {
            Query query = em.createNamedQuery("WebService.findByCodigo");
            query.setParameter("codigo", "SMILEASY");
            List<WebService> result = query.getResultList();
            if (!result.isEmpty()) {
                webService = result.get(0);
            }
        }

        // One query object serves all three lookups because setParameter replaces the earlier
        // values; getSingleResult throws when no row or more than one row matches the name.
        Query query = em.createNamedQuery("WsParametro.findByWsAndNombre");

        if (urlTokenPar == null) {
            urlTokenPar
                    = (WsParametro) query.setParameter("id", webService.getId())
                            .setParameter("nombre", "URL_TOKEN")
                            .getSingleResult();
        }

        if (userPar == null) {
            userPar = (WsParametro) query.setParameter("id", webService.getId())
                    .setParameter("nombre", "USER")
                    .getSingleResult();
        }

        if (passPar == null) {
            passPar = (WsParametro) query.setParameter("id", webService.getId())
                    .setParameter("nombre", "PASSWORD")
                    .getSingleResult();
        }

        // The defaults must be set before openConnection, since a new HttpsURLConnection takes the
        // default verifier and socket factory current at its creation.
        HttpsURLConnection.setDefaultHostnameVerifier(new NullHostNameVerifier());

        // Default trust managers validate the server certificate
        SSLContext sc = SSLContext.getInstance("SSL");
        // Null key and trust manager arrays make the context fall back to the platform defaults.
        sc.init(null, null, new java.security.SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        URL url = new URL(urlTokenPar.getValor());
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

        // DEFINO LOS PARAMETROS DE LA LLAMADA
        connection.setConnectTimeout(500);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The body is empty, as Content-Length 0 below declares, so the declared type describes no
        // data.
        connection.setRequestProperty("Content-Type", "none");

        // CALCULO EL TOKEN FINAL DE LA AUTENTICACION
        String authorization = "Basic ";
        // The credentials are joined as user:password; e.g. user u and password p give u:p, which
        // encodes to dTpw, so the header reads Basic dTpw. getBytes uses the platform charset,
        // which decides the bytes of non-ASCII credentials.
        String basic = userPar.getValor() + ":";
        basic += passPar.getValor();

        authorization += Base64.getEncoder().encodeToString(basic.getBytes());
        connection.setRequestProperty("Authorization", authorization);
        connection.setRequestProperty("Content-Length", "0");
        
        // BODY DE LA PETICION
        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
        // Opening and closing the output stream sends the empty POST body; getResponseCode then
        // reads the server's reply.
        wr.writeBytes("");
        wr.close();

        // LECTURA DE LA RESPUESTA
        if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String result = "";

            int i;
            // Characters are appended one at a time until end of stream, so the whole body reaches
            // the JSON parser as one string.
            while ((i = br.read()) != -1) {
                result += (char) i;
            }
            br.close();

            JSONObject data = new JSONObject(result);

            // getInt throws JSONException when 'status' is missing or not numeric, so a malformed
            // reply also ends in an exception.
            if (data.getInt("status") == 2) {
                return data.getString("message");
            } else {
                throw new IOException("Inválid response");
            }

        } else {
            // Any code other than 200 is reported with its value, and no body is read.
            throw new IOException("Inválid status code: " + connection.getResponseCode());
        }
    }

    /**
     * Posts the two range values as form fields desde and hasta and returns the whole parsed
     * reply; only a 'status' of -1 counts as failure.
     */
    public JSONObject getData(String token, String fechaDesde, String fechaHasta) throws Exception {

        if (webService == null) {
            Query query = em.createNamedQuery("WebService.findByCodigo");
            query.setParameter("codigo", "SMILEASY");
            List<WebService> result = query.getResultList();
            if (!result.isEmpty()) {
                webService = result.get(0);
            }
        }

        // Unlike getToken, this method builds a query only when the URL is not yet cached.
        if (urlData == null) {
            Query query = em.createNamedQuery("WsParametro.findByWsAndNombre");
            urlData
                    = (WsParametro) query.setParameter("id", webService.getId())
                            .setParameter("nombre", "URL_DATA")
                            .getSingleResult();
        }

        HttpsURLConnection.setDefaultHostnameVerifier(new NullHostNameVerifier());

        // Default trust managers validate the server certificate
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, null, new java.security.SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        URL url = new URL(urlData.getValor());
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

        // CALCULO EL BODY DE LA PETICION
        String content = "desde=" + URLEncoder.encode(fechaDesde, StandardCharsets.UTF_8.toString());
        // The values are URL-encoded so the body stays ASCII; e.g. desde "x y" and hasta "z" give
        // desde=x+y&hasta=z, 17 characters.
        content += "&hasta=" + URLEncoder.encode(fechaHasta, StandardCharsets.UTF_8.toString());

        // DEFINO LOS PARAMETROS DE LA LLAMADA
        connection.setConnectTimeout(3000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Content-Length counts characters, which equals the bytes sent only because the encoded
        // body is ASCII and writeBytes sends one byte per char.
        connection.setRequestProperty("Content-Length", Integer.toString(content.length()));
        connection.setRequestProperty("Authorization", "Bearer " + token);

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

            // Only -1 is rejected here, so the caller must interpret any other status value
            // itself.
            if (data.getInt("status") == -1) {
                throw new IOException("Inválid response Status: " + data.getInt("status"));
            } else {
                return data;
            }

        } else {
            throw new IOException("Inválid status Code: " + connection.getResponseCode());
        }
    }
    
    /**
     * Posts the record id as form field registro and returns the parsed reply, rejecting only
     * status -1; e.g. id 42 sends registro=42 with Content-Length 11.
     */
    public JSONObject updateReg(String token, long id) throws Exception {

        if (webService == null) {
            Query query = em.createNamedQuery("WebService.findByCodigo");
            query.setParameter("codigo", "SMILEASY");
            List<WebService> result = query.getResultList();
            if (!result.isEmpty()) {
                webService = result.get(0);
            }
        }

        if (urlUpdate == null) {
            Query query = em.createNamedQuery("WsParametro.findByWsAndNombre");
            urlUpdate
                    = (WsParametro) query.setParameter("id", webService.getId())
                            .setParameter("nombre", "URL_UPDATE_REG")
                            .getSingleResult();
        }

        HttpsURLConnection.setDefaultHostnameVerifier(new NullHostNameVerifier());

        // Default trust managers validate the server certificate
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, null, new java.security.SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        URL url = new URL(urlUpdate.getValor());
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

        // CALCULO EL BODY DE LA PETICION
        String content = "registro=" + Long.toString(id);

        // DEFINO LOS PARAMETROS DE LA LLAMADA
        connection.setConnectTimeout(1000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Content-Length", Integer.toString(content.length()));
        connection.setRequestProperty("Authorization", "Bearer " + token);

        // BODY DE LA PETICION
        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
        wr.writeBytes(content);
        wr.close();

        // LECTURA DE LA RESPUESTA
        if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
            // Reads straight from the reader without buffering; the collected string is the same
            // as in the buffered loops elsewhere.
            InputStreamReader is = new InputStreamReader(connection.getInputStream(), "UTF-8");
            String result = "";

            int i;
            while ((i = is.read()) != -1) {
                result += (char) i;
            }
            is.close();

            JSONObject data = new JSONObject(result);

            if (data.getInt("status") == -1) {
                throw new IOException("Inválid response Status: " + data.getInt("status"));
            } else {
                return data;
            }

        } else {
            throw new IOException("Inválid status Code: " + connection.getResponseCode());
        }
    }
    
    /**
     * Posts the record id the same way as updateReg but returns the raw response bytes; a non-200
     * reply yields null rather than an exception, so callers must check for null.
     */
    public byte[] getImage(String token, long id) throws Exception {

        if (webService == null) {
            Query query = em.createNamedQuery("WebService.findByCodigo");
            query.setParameter("codigo", "SMILEASY");
            List<WebService> result = query.getResultList();
            if (!result.isEmpty()) {
                webService = result.get(0);
            }
        }

        if (urlImage == null) {
            Query query = em.createNamedQuery("WsParametro.findByWsAndNombre");
            urlImage
                    = (WsParametro) query.setParameter("id", webService.getId())
                            .setParameter("nombre", "URL_GET_IMAGE")
                            .getSingleResult();
        }

        HttpsURLConnection.setDefaultHostnameVerifier(new NullHostNameVerifier());

        // Default trust managers validate the server certificate
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, null, new java.security.SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        URL url = new URL(urlImage.getValor());
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

        // CALCULO EL BODY DE LA PETICION
        String content = "registro=" + Long.toString(id);

        // DEFINO LOS PARAMETROS DE LA LLAMADA
        connection.setConnectTimeout(1000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Content-Length", Integer.toString(content.length()));
        connection.setRequestProperty("Authorization", "Bearer " + token);

        // BODY DE LA PETICION
        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
        wr.writeBytes(content);
        wr.close();

        // LECTURA DE LA RESPUESTA
        if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
            // try-with-resources closes the stream even if copying fails, and IOUtils.toByteArray
            // reads until end of stream.
            try (InputStream is = connection.getInputStream()) {
                return IOUtils.toByteArray(is);
            }
        } else {
            return null;
        }
    }
}
