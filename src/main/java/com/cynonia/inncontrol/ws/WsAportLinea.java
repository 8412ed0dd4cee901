package com.cynonia.inncontrol.ws;

import com.cynonia.inncontrol.beans.WebService;
import com.cynonia.inncontrol.beans.WsParametro;

import java.io.DataOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for the Aportes en Línea web service. URL, USER and PASSWORD come from the WsParametro
 * rows of the WebService with code "APORTES_LINEA" and are cached in this instance.
 */
public class WsAportLinea {

    private final EntityManager em;
    public WebService webService;
    private String url;
    private String user;
    private String password;

    public WsAportLinea(EntityManager em) {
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
     * Posts period (yyyyMM), document and contributor code with HTTP Basic credentials. Returns
     * the "registros" of the reply (tipo ARL/EPS, nombre, fechaPago yyyy-MM-dd, periodo yyyy-MM)
     * as RegistroReporte sorted by payment day, or a String telling what went wrong.
     */
    public Object execute(String periodo, String tipoDcto, String nroDcto, String codigoAportes) throws Exception {
        if (webService == null) {
            Query query = em.createNamedQuery("WebService.findByCodigo");
            query.setParameter("codigo", "APORTES_LINEA");
            List<WebService> list = query.getResultList();
            if (list.isEmpty()) {
                return "WS APORTES_LINEA no configurado";
            }
            webService = list.get(0);
        }
        if (url == null) {
            url = getParameter("URL");
            user = getParameter("USER");
            password = getParameter("PASSWORD");
        }
        if (url == null || user == null || password == null) {
            return "Parámetros URL/USER/PASSWORD de APORTES_LINEA no configurados";
        }

        String enc = StandardCharsets.UTF_8.toString();
        String content = "periodo=" + URLEncoder.encode(periodo, enc)
                + "&tipoDcto=" + URLEncoder.encode(tipoDcto, enc)
                + "&nroDcto=" + URLEncoder.encode(nroDcto, enc)
                + "&codigo=" + URLEncoder.encode(codigoAportes, enc);

        // Default trust managers and hostname check validate the server
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(20000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
        wr.writeBytes(content);
        wr.close();

        if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
            return "Código de respuesta inválido: " + connection.getResponseCode();
        }
        String body = IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8);
        JSONArray array = new JSONObject(body).optJSONArray("registros");
        if (array == null) {
            return "Respuesta inválida: " + body;
        }
        ArrayList<RegistroReporte> registros = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject reg = array.getJSONObject(i);
            String fechaPago = reg.getString("fechaPago");
            RegistroReporte registro = new RegistroReporte(reg.getString("nombre"), fechaPago,
                    reg.getString("periodo"), reg.getString("tipo"));
            registro.setDiaPago(LocalDate.parse(fechaPago).getDayOfMonth());
            registros.add(registro);
        }
        // The latest payment day is applied last by the caller
        registros.sort(Comparator.comparingInt(RegistroReporte::getDiaPago));
        return registros;
    }
}
