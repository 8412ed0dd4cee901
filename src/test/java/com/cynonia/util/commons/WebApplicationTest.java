/*
 * Runs the web application inside the shared test server and checks, end to end, its startup,
 * setup pages, request filter, contractor links, session ending and logging. Each test opens a
 * fresh HTTP client with its own cookies and drives the app through the get and post helpers.
 * Results are checked either in the database through TestDatabase or in static state such as
 * InitConfig, PanelServlet and the SessionListener session map. Some tests change shared rows,
 * such as the INIT_CONFIG parameter, and restore them in finally blocks so later tests see the
 * usual values.
 */
package com.cynonia.util.commons;

import static com.cynonia.TestServer.client;
import static com.cynonia.TestServer.encrypt;
import static com.cynonia.TestServer.get;
import static com.cynonia.TestServer.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynonia.TestDatabase;
import com.cynonia.TestServer;
import com.cynonia.inncontrol.beans.Usuario;
import com.cynonia.util.config.InitConfig;
import com.cynonia.util.log.LoggerManager;
import com.cynonia.util.servlets.PanelServlet;
import com.cynonia.util.servlets.PanelThread;

import java.io.File;
import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.servlet.http.HttpSession;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WebApplicationTest {

    /**
     * Text of the page served to a request that has no logged-in session; the tests use it to
     * recognise a refusal.
     */
    private static final String NO_SESSION = "No hay una sesión iniciada";

    @BeforeAll
    static void server() throws Exception {
        // Starts the server once, before any test of this class runs.
        TestServer.start();
    }

    /**
     * Finds the server-side HttpSession for a client by reading its JSESSIONID cookie and looking
     * it up in SessionListener.map. The key is the cookie value up to the first dot, so a cookie
     * abc.node1 maps to abc. The cookie must exist and must contain a dot, or get() or substring
     * throws.
     */
    private static HttpSession session(HttpClient client) {
        String id = client.cookieHandler().map(c -> ((java.net.CookieManager) c).getCookieStore().getCookies().stream()
                .filter(k -> k.getName().equals("JSESSIONID")).findFirst().get().getValue()).get();
        return SessionListener.map.get(id.substring(0, id.indexOf('.')));
    }

    /**
     * Checks the values InitConfig loaded at startup: the organisation name and identity, zero
     * connections with no licence present, and the webapp path.
     */
    @Test
    void startupLoadsOrganisationWithoutLicence() {
        assertEquals("InnControl", InitConfig.organization);
        assertEquals("900000000-1", InitConfig.org_identity);
        assertEquals(0, InitConfig.MAX_CONN);
        assertTrue(InitConfig.PATH.endsWith("test-webapp"));
    }

    /**
     * Flips the INIT_CONFIG parameter and checks each answer of the setup page: False gives the
     * setup form, True the already-configured message, and a missing parameter the error page.
     */
    @Test
    void setupCheckFollowsInitConfig() throws Exception {
        HttpClient client = client();
        TestDatabase.exec("update parametros set par_valor = 'False' where par_nombre = 'INIT_CONFIG'");
        assertTrue(get(client, "/initConfig/findConfig.do", null, null).body().contains("Configuración inicial"));
        TestDatabase.exec("update parametros set par_valor = 'True' where par_nombre = 'INIT_CONFIG'");
        assertTrue(get(client, "/initConfig/findConfig.do", null, null).body().contains("está configurado"));
        TestDatabase.exec("update parametros set par_nombre = 'INIT_CONFIG_X' where par_nombre = 'INIT_CONFIG'");
        try {
            assertTrue(get(client, "/initConfig/findConfig.do", null, null).body().contains("Ha ocurrido un error"));
        } finally {
            // Renames the row back even if the assertion fails, because other tests read
            // INIT_CONFIG.
            TestDatabase.exec("update parametros set par_nombre = 'INIT_CONFIG' where par_nombre = 'INIT_CONFIG_X'");
        }
    }

    @Test
    void savedSetupWritesFlagsFileAndNewPanelThread() throws Exception {
        PanelThread before = PanelServlet.panelThread;
        String body = post(client(), "/initConfig/saveConfigs.do", null, null,
                "credenciales", "on", "antpass", "off", "upkey", "on").body();
        assertTrue(body.contains("Configuración guardada"), body);
        assertEquals(true, TestDatabase.value("select sc_enable from system_conf where sc_name = 'PRINT_CREDENTIALS'"));
        assertEquals(false, TestDatabase.value("select sc_enable from system_conf where sc_name = 'ANTIPASS_VISITAS'"));
        assertEquals("True", TestDatabase.value("select par_valor from parametros where par_nombre = 'INIT_CONFIG'"));
        assertTrue(InitConfig.hasSystemConfig("UPDATE_KEY"));
        File[] files = new File(TestServer.WEBAPP, "InitPages/configs").listFiles((d, n) -> n.endsWith(".xml"));
        // named by the second they were saved in; listFiles gives no order
        Arrays.sort(files);
        // After sorting, the last entry is the newest save.
        String xml = FileUtils.readFileToString(files[files.length - 1], StandardCharsets.UTF_8);
        assertTrue(xml.contains("<key>PRINT_CREDENTIALS</key>\n\t\t<value>true</value>"), xml);
        assertTrue(xml.contains("<key>ANTIPASS_VISITAS</key>\n\t\t<value>false</value>"), xml);
        assertNotNull(PanelServlet.panelThread);
        assertNotSame(before, PanelServlet.panelThread);
    }

    @Test
    void filterSendsStrangersAwayAndLetsUsersIn() throws Exception {
        assertTrue(get(client(), "/reportes/visitas.do", null, null).body().contains(NO_SESSION));
        assertTrue(post(client(), "/general/saveFileAction.do", "admin", "wrong", "name", "f", "data", "x").body().contains(NO_SESSION));

        HttpClient client = client();
        // The data URL is split: the base64 part is stored under the given name, and the subtype
        // of the media type (pdf from application/pdf) under that name plus _ext.
        String answer = post(client, "/general/saveFileAction.do", "admin", "admin123",
                "name", "fileArlName", "data", "data:application/pdf;base64,JVBERi0=").body();
        assertEquals("{\"ok\":\"ok\"}", answer);
        HttpSession session = session(client);
        assertEquals("JVBERi0=", session.getAttribute("fileArlName"));
        assertEquals("pdf", session.getAttribute("fileArlName_ext"));
        assertTrue(session.getAttribute("color") instanceof Integer);
        // an upload may not take the name of the session's user
        assertTrue(post(client, "/general/saveFileAction.do", null, null, "name", "usuario", "data", "x").body().contains("\"error\""));
        assertTrue(session.getAttribute("usuario") instanceof Usuario);

        // loggingRondero answers with the user name when the password is right and with none when
        // it is wrong.
        assertEquals("admin", post(client, "/minuta/loggingRondero.do", null, null, "userRondero", "admin", "passRondero", "admin123").body());
        assertEquals("none", post(client, "/minuta/loggingRondero.do", null, null, "userRondero", "admin", "passRondero", "x").body());
    }

    @Test
    void contractorLinkOpensAnExternalSessionLimitedToItsPages() throws Exception {
        // Adds an authorised event for the link to point at.
        TestDatabase.exec("insert into eventos (eve_autorizado) values (1)");
        Object evento = TestDatabase.value("select max(eve_id) from eventos");
        Object admin = TestDatabase.value("select per_id from usuarios where usu_usuario = 'admin'");
        HttpClient client = client();
        get(client, "/contratistas/authorization.do?user=" + java.net.URLEncoder.encode(encrypt(admin.toString()), "UTF-8")
                + "&event=" + java.net.URLEncoder.encode(encrypt(evento.toString()), "UTF-8"), null, null);
        HttpSession session = session(client);
        assertEquals("true", session.getAttribute("external"));
        assertNotNull(session.getAttribute("usuario"));
        assertEquals("{\"ok\":\"ok\"}", post(client, "/general/saveFileAction.do", null, null, "name", "f", "data", "x").body());
        assertTrue(get(client, "/reportes/visitas.do", null, null).body().contains(NO_SESSION));
        // the filter drops the user after forwarding, which may end after the reply arrives
        Thread.sleep(300);
        assertTrue(post(client, "/general/saveFileAction.do", null, null, "name", "f", "data", "x").body().contains(NO_SESSION));
    }

    @Test
    void endedSessionClosesItsCashierSesion() throws Exception {
        TestDatabase.exec("insert into sesiones (ses_usuario, ses_fecha_inicio) values ('admin', getdate())");
        Integer idSesion = (Integer) TestDatabase.value("select max(ses_id) from sesiones");
        HttpClient client = client();
        post(client, "/general/saveFileAction.do", "admin", "admin123", "name", "n", "data", "x");
        HttpSession session = session(client);
        // The id goes on the session before invalidate, so that ending the session has a row to
        // close.
        session.setAttribute("idSesion", idSesion);
        session.invalidate();
        assertNotNull(TestDatabase.value("select ses_fecha_fin from sesiones where ses_id = ?", idSesion));
    }

    @Test
    void loggerWritesTheDayFile() throws Exception {
        LoggerManager.log("prueba del registro");
        // The log file is named by today's date in yyyyMMdd form under log in the webapp, so the
        // test builds the same name.
        File file = new File(TestServer.WEBAPP, "log/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
        assertTrue(FileUtils.readFileToString(file, StandardCharsets.UTF_8).contains("prueba del registro"));
    }
}
