/*
 * Authenticates each POST with a Basic header, reads the JSON body, and builds an ID_READING
 * HardLog for the reader named in it. It then passes that log, the reader, its controller and the
 * Persona found by reader.getVigilante() to NormalOperator.processData. The factory, operator and
 * communicator are static and shared by every request, while each request opens and closes its own
 * EntityManager. The reply is always a JSON object: status 0 only when processData returns true,
 * status 1 otherwise, with HTTP 401 until the credentials match.
 */
package com.cynonia.util.commons;

import com.cynonia.inncontrol.beans.HardController;
import com.cynonia.inncontrol.beans.HardLog;
import com.cynonia.inncontrol.beans.HardReader;
import com.cynonia.inncontrol.beans.Persona;
import com.cynonia.util.ControllersCommunicator;
import com.cynonia.util.InnPerUnity;
import com.cynonia.util.NormalOperator;
import com.cynonia.util.log.LoggerManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.StringTokenizer;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * POST-only endpoint that receives reader events as JSON, checks Basic credentials against USER
 * and the password init-param, and hands valid readings to NormalOperator.
 */
public class DeskoServlet extends HttpServlet {

    /**
     * Built once when the class loads and shared by all requests and threads.
     */
    private static final EntityManagerFactory MANAGER = InnPerUnity.getInstance();
    private static final NormalOperator NORMAL_OPERATOR = new NormalOperator(MANAGER);
    private static final ControllersCommunicator COMMUNICATOR = new ControllersCommunicator();
    // SimpleDateFormat is not thread-safe, so each request thread gets its own.
    private static final ThreadLocal<SimpleDateFormat> FORMATTER = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

    private static final String AUTHORIZATION_HEADER_PREFIX = "Basic ";
    private static final String USER = "desko";
    // The reader password is the servlet's init-param "password" in web.xml.
    private String password;

    @Override
    public void init() throws ServletException {
        password = getInitParameter("password");
    }

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Starts as the 401 reply; only a matching user and password replace it, so a missing or
        // malformed header falls through to it.
        String result = "{\"status\":1,\"message\":\"UNAUTHORIZED\"}";
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        response.setContentType("application/json;charset=UTF-8");

        //Side Basic Auth
        String authorization = request.getHeader("authorization");

        if (authorization != null) {
            // replace strips the prefix wherever it occurs; a header without it is decoded as it
            // stands.
            String authToken = authorization.replace(AUTHORIZATION_HEADER_PREFIX, "");
            String decodeString;
            try {
                // Undecodable Base64 becomes an empty string, which has no colon and so stays
                // unauthorized. The bytes are turned into text with the platform default charset.
                decodeString = new String(Base64.getDecoder().decode(authToken));
            } catch (IllegalArgumentException ex) {
                decodeString = "";
            }

            // StringTokenizer splits on every colon, so only the text before a second colon is
            // compared as the password; an empty password gives no second token.
            if (decodeString.contains(":")) {
                StringTokenizer tokenizer = new StringTokenizer(decodeString, ":");
                String username = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
                String clave = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";

                // If the password init-param is absent, password is null and equals never matches,
                // so every request is refused.
                if (username.equals(USER) && clave.equals(password)) {
                    // The status becomes 200 before the body is read, so later parse or processing
                    // failures still answer 200 with an Invalid data message.
                    response.setStatus(HttpServletResponse.SC_OK);
                    result = "{\"status\":1,\"message\":\"data received\"}";

                    EntityManager em = null;

                    try {

                        em = MANAGER.createEntityManager();
                        StringBuilder sb = new StringBuilder();
                        BufferedReader bufferedReader = request.getReader();
                        char[] charBuffer = new char[1024];
                        int bytesRead;

                        // The whole body is buffered before parsing; a body that is not a JSON
                        // object throws and ends in the catch.
                        while ((bytesRead = bufferedReader.read(charBuffer)) != -1) {
                            sb.append(charBuffer, 0, bytesRead);
                        }
                        JSONObject data = new JSONObject(sb.toString());

                        int idReader = 0;

                        if (data.has("reader")) {
                            // reader arrives as a string and is parsed to an int, and without it
                            // the id stays 0. A non-numeric value throws NumberFormatException and
                            // ends in the catch.
                            idReader = Integer.valueOf(data.getString("reader"));
                        }

                        // When no reader has this id, nothing is processed and the reply stays
                        // data received with status 1.
                        HardReader reader = em.find(HardReader.class, idReader);

                        if (reader != null) {
                            HardController con = reader.getController();
                            HardLog hlog = new HardLog();
                            hlog.setTipo("ID_READING");
                            hlog.setCanal(reader.getChanel());
                            hlog.setController(con);

                            // date is required and is parsed with the per-thread yyyy-MM-dd
                            // HH:mm:ss formatter; a missing key or another layout throws.
                            String fecha = data.getString("date");
                            hlog.setFecha(FORMATTER.get().parse(fecha));

                            Persona vigilante = em.find(Persona.class, reader.getVigilante());
                            boolean res = NORMAL_OPERATOR.processData(con, reader, hlog, data, COMMUNICATOR, em, vigilante);

                            if (res) {
                                result = "{\"status\":0,\"message\":\"OK\"}";
                            } else {
                                result = "{\"status\":1,\"message\":\"Invalid data\"}";
                            }
                        }

                        em.close();
                    } catch (Exception ex) {
                        // A transaction still active when the exception hit is rolled back before
                        // the EntityManager is closed, so it is not left pending.
                        if (em != null) {
                            if (em.getTransaction().isActive()) {
                                em.getTransaction().rollback();
                            }
                            em.close();
                        }

                        // Every failure is logged and reported to the client only as Invalid data.
                        LoggerManager.logException(ex);
                        result = "{\"status\":1,\"message\":\"Invalid data\"}";
                    }
                }
            }
        }

        // The writer is closed after the body, which completes the response.
        PrintWriter writer = response.getWriter();
        writer.print(result);
        writer.flush();
        writer.close();
    }

    /**
     * Only POST is mapped; other methods get HttpServlet's default handling.
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    @Override
    public String getServletInfo() {
        return "";
    }

}
