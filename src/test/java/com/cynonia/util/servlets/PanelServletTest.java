/*
 * Drives PanelServlet end to end through the test server. Each test seeds database rows, turns
 * system_conf flags on and rebuilds the panel thread with restart, then logs a station in by
 * monitor UUID and polls GET /panel until the JSON snapshot holds the expected sections. The
 * monitor and its camera spans are inserted once before all tests. After every test, restore turns
 * all listed flags off, blanks PANEL_LIVE, drops SY_CARD_OFFSET and TIME_SWITCH, clears the
 * station set and restarts the thread. PanelServlet.estaciones and panelThread are static and
 * shared by all tests, so a test that skipped this would leak its integration into the next.
 */
package com.cynonia.util.servlets;

import static com.cynonia.TestDatabase.exec;
import static com.cynonia.TestDatabase.value;
import static com.cynonia.TestServer.client;
import static com.cynonia.TestServer.get;
import static com.cynonia.TestServer.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.cynonia.TestServer;
import com.cynonia.util.HikUnity;
import com.cynonia.util.InnPerUnity;
import com.cynonia.util.commons.SessionListener;
import com.cynonia.util.config.InitConfig;

import java.net.CookieManager;
import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Predicate;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PanelServletTest {

    /**
     * Monitor UUID that station() sends as the uuid query parameter; it must match the monUUID
     * inserted for monitor 26 in server().
     */
    private static final String UUID = "6b1f0c1e-5a7d-4c1e-9f00-000000000006";
    /**
     * Every flag that restart is given in these tests, so restore can switch each one back off;
     * EINAR is not here, which is why its test turns it off in its own finally block.
     */
    private static final String[] FLAGS = {"USE_PANEL_VISITANTES", "COVID19", "USE_REGLER", "SOYAL_INN", "HIKVISION", "HKANPR", "SCHOOLS", "RONDAS", "USE_PDA", "MULTISEDE", "HK_AUTO_REG", "HK_CONT_INFO"};

    @BeforeAll
    static void server() throws Exception {
        TestServer.start();
        exec("insert into monitor (monId, monName, monUUID) values (26, 'Porteria panel', ?)", UUID);
        // Two spans of camera 3 on monitor 26, which the first test expects in the session as
        // {"3":[{06:00-12:00},{12:00-18:30}]}, grouped under the camera id in insert order.
        exec("insert into monitorCamara (camId, monId, startHour, endHour) values (3, 26, '06:00', '12:00'), (3, 26, '12:00', '18:30')");
    }

    @AfterEach
    void restore() throws Exception {
        for (String flag : FLAGS) {
            exec("update system_conf set sc_enable = 0 where sc_name = ?", flag);
        }
        exec("update parametros set par_valor = '' where par_nombre = 'PANEL_LIVE'");
        exec("delete from parametros where par_nombre in ('SY_CARD_OFFSET', 'TIME_SWITCH')");
        // The station set is static, so a UUID left from one test would keep the panel unpaused in
        // the next.
        PanelServlet.estaciones.clear();
        restart();
    }

    /** Reloads the flags and replaces the thread, as saving the setup does. */
    private static void restart(String... flags) throws Exception {
        // Flags are written before the configs are reloaded, because findSystenConfigs reads
        // system_conf and the new thread picks its integration from what it loaded.
        for (String flag : flags) {
            exec("update system_conf set sc_enable = 1 where sc_name = ?", flag);
        }
        EntityManager em = InnPerUnity.getInstance().createEntityManager();
        InitConfig.findSystenConfigs(em);
        em.close();
        // The old thread is told to stop through en and joined before the reference is dropped, so
        // it cannot still be filling the snapshot while createThread starts the new one.
        if (PanelServlet.panelThread != null) {
            PanelServlet.panelThread.en = false;
            PanelServlet.panelThread.join();
            PanelServlet.panelThread = null;
        }
        PanelServlet.opDataInfo("", false);
        PanelServlet.createThread();
    }

    /**
     * The login carries the monitor UUID, so the session gets the monitor attributes and the UUID
     * joins PanelServlet.estaciones, which the first test checks.
     */
    private static HttpClient station() throws Exception {
        HttpClient client = client();
        get(client, "/panel?uuid=" + UUID, "admin", "admin123");
        return client;
    }

    /** Asks for the snapshot twice a second until it passes the check, for about 15 seconds. */
    private static JSONObject poll(HttpClient client, Predicate<JSONObject> check) throws Exception {
        String body = "";
        // 30 tries with a 500 ms sleep give the thread about 15 seconds to produce a matching
        // snapshot; the body of the last try goes into the failure message.
        for (int i = 0; i < 30; i++) {
            body = get(client, "/panel", null, null).body();
            // An empty body is skipped rather than parsed, since new JSONObject("") throws.
            if (!body.isEmpty() && check.test(new JSONObject(body))) {
                return new JSONObject(body);
            }
            Thread.sleep(500);
        }
        // fail is generic in its return type, so it can stand as the JSONObject result; it always
        // throws.
        return fail(body);
    }

    private static HttpSession session(HttpClient client) {
        // Takes the first cookie of the client, so it expects the session cookie to be the only
        // one or the first. The value carries a suffix after its first dot that the
        // SessionListener map keys lack; a value without a dot makes indexOf return -1 and
        // substring throw.
        String id = ((CookieManager) client.cookieHandler().get()).getCookieStore().getCookies().get(0).getValue();
        return SessionListener.map.get(id.substring(0, id.indexOf('.')));
    }

    private static JSONObject find(JSONArray rows, String key, String value) {
        for (int i = 0; i < rows.length(); i++) {
            if (value.equals(rows.getJSONObject(i).optString(key))) {
                return rows.getJSONObject(i);
            }
        }
        // Fails with the whole array in the message when no row has that value under the key.
        return fail(value + " not in " + rows);
    }

    private static int persona(String nombres, String apellidos, String dcto) {
        exec("insert into personas (per_nombres, per_apellidos, per_nrodcto) values (?, ?, ?)", nombres, apellidos, dcto);
        // The id is looked up by document number, so each test passes a dcto that no other row
        // uses.
        return (Integer) value("select per_id from personas where per_nrodcto = ?", dcto);
    }

    @Test
    void monitorLoginResumesThePanelUntilItsSessionEnds() throws Exception {
        restart("USE_PANEL_VISITANTES");
        HttpClient admin = client();
        get(admin, "/panel", "admin", "admin123");
        // An admin login without a uuid registers no station, so the snapshot holds only the pause
        // marker.
        assertEquals("{\"pause\":\"true\"}", poll(admin, s -> s.has("pause")).toString());

        HttpClient client = station();
        HttpSession session = session(client);
        assertEquals("Porteria panel", session.getAttribute("monitor"));
        assertEquals("{\"3\":[{\"h0\":\"06:00\",\"h1\":\"12:00\"},{\"h0\":\"12:00\",\"h1\":\"18:30\"}]}", session.getAttribute("cameras"));
        assertEquals(UUID, session.getAttribute("idEstPorteria"));
        assertTrue(PanelServlet.estaciones.contains(UUID));
        assertFalse(PanelServlet.panelThread.pause);
        poll(client, s -> s.has("registros") && s.has("messages") && s.has("contadores"));

        // Ending the station's session is what flips the thread back to pause; the admin poll then
        // sees the marker again.
        session.invalidate();
        assertTrue(PanelServlet.panelThread.pause);
        poll(admin, s -> s.has("pause"));
    }

    private static void visita(int perId, String tipo, int sede, String placa) {
        // Date and time come from one formatted instant, split on the space, so they cannot
        // straddle midnight.
        String[] now = new SimpleDateFormat("yyyyMMdd HHmm").format(new Date()).split(" ");
        exec("insert into visitas (vis_fecha, vis_hora_ingreso, vis_fechahorasistema, vis_ip, per_id_visitante, ref_id_tipo_visitante, ref_id_sede, vis_placa) "
                + "values (?, ?, '', '127.0.0.6', ?, (select ref_id from referencias where ref_nombre = ?), ?, ?)", now[0], now[1], perId, tipo, sede, placa);
    }

    @Test
    void visitsMessagesAndCountersPerSede() throws Exception {
        int ana = persona("Ana", "Panel", "PNL-1");
        visita(ana, "Visitante", 71, null);
        Object visId = value("select max(vis_id) from visitas");
        exec("insert into herramientas (vis_id) values (?), (?)", visId, visId);
        exec("insert into equipos_visita (vis_id) values (?)", visId);
        visita(persona("Carlos", "Panel", "PNL-2"), "Contratista", 71, "PNL071");
        visita(persona("Eva", "Panel", "PNL-3"), "Empleado", 71, "");
        // Rows are inserted before restart so the new thread reads them on its first pass; the
        // message is added after the first snapshot to show that later rows reach the panel too.
        restart("USE_PANEL_VISITANTES", "COVID19");
        HttpClient client = station();
        poll(client, s -> s.has("registros"));
        exec("insert into mensajes (men_nombre, men_color, men_valor, men_fecha) values ('Turno', 'red', 'Cambio de turno', current_timestamp)");

        JSONObject snapshot = poll(client, s -> s.has("contadores") && s.getJSONObject("contadores").has("71") && s.getJSONArray("messages").length() > 0);
        JSONObject registro = find(snapshot.getJSONArray("registros"), "nombre", "Ana Panel");
        assertEquals("Visitante", registro.get("tipo"));
        // equis counts the single equipos_visita row and herr the two herramientas rows added for
        // Ana's visit.
        assertEquals(1, registro.get("c1"));
        assertEquals("1", registro.get("equis"));
        assertEquals(2, registro.get("herr"));
        assertEquals("71", registro.get("sede"));
        assertEquals("0", registro.get("tempe"));
        assertEquals("127.0.0.6", registro.get("p1"));
        assertEquals("", registro.get("h2"));
        // fecha must equal h1 reformatted from yyyy/MM/dd HH:mm to yyyy-MM-dd HH:mm:00, because
        // the visit time is stored without seconds.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(registro.getString("h1"))), registro.get("fecha"));
        assertEquals("Cambio de turno", find(snapshot.getJSONArray("messages"), "nombre", "Turno").get("msn"));
        // Sede 71 has one visitor, one contractor and one employee. vehi is 1 because only Carlos
        // has a non-empty plate (Ana's is null, Eva's ""). pvis and pcon are 50 each, so the
        // percentages are taken over visitors plus contractors (1 of 2), not over all three.
        assertTrue(new JSONObject("{vis:'1',con:'1',emp:'1',vehi:'1',pvis:'50',pcon:'50'}").similar(snapshot.getJSONObject("contadores").get("71")));
    }

    @Test
    void reglerReadingsWithRoundsAndSosAlarms() throws Exception {
        exec("insert into controladores (con_nombre) values ('Torniquete panel')");
        Object con = value("select max(con_id) from controladores");
        exec("insert into lectores (lec_nombre, lec_chanel, con_id) values ('Lector entrada', 1, ?)", con);
        // log_info is stored as UTF-8 bytes, and the accented text must come back intact in info,
        // joined to the log date by ". ".
        exec("insert into logs_controllers (con_id, con_chanel, log_type, log_fecha, log_info, log_persona, log_type_dcto, log_dcto) "
                + "values (?, 1, 'ID_READING', '2099-12-31 23:59:00', ?, 'Rita Regler', 'CC', 'PNL-4')", con, "Acceso válido".getBytes(StandardCharsets.UTF_8));
        int guarda = persona("Gabo", "Ronda", "PNL-5");
        exec("insert into empresas (empr_nombre) values ('Vigilancia panel')");
        exec("insert into ronRuta (rutNombre, empr_id) values ('Ruta norte', (select max(empr_id) from empresas))");
        exec("insert into ronda (rutId) values ((select max(rutId) from ronRuta))");
        exec("insert into ronLog (perId, ronId) values (?, (select max(ronId) from ronda))", guarda);
        exec("insert into ronPunto (punNombre, punIsSuspen) values ('Punto 6', 0)");
        exec("insert into ronPuntoRegistro (logDate, logIdRonda, punId, logLongitude, logLatitude) "
                + "values (current_timestamp, (select max(logId) from ronLog), (select max(punId) from ronPunto), -74.5, 4.25)");
        exec("insert into pda (pdaName, pdaDescription) values ('PDA panel', 'Porteria sur')");
        exec("insert into pda_sos (sosDate, pdaId, perId) values (current_timestamp, (select max(pdaId) from pda), ?)", guarda);
        restart("USE_PANEL_VISITANTES", "USE_REGLER", "HIKVISION", "RONDAS", "USE_PDA");
        // USE_REGLER wins even with HIKVISION also enabled, because restore leaves PANEL_LIVE
        // blank.
        assertEquals("USE_REGLER", PanelServlet.panelThread.integration);

        JSONObject snapshot = poll(station(), s -> s.has("controllers") && s.has("epatrol") && s.has("alarms"));
        JSONObject lectura = find(snapshot.getJSONArray("controllers"), "data0", "Rita Regler");
        assertEquals("Lector entrada", lectura.get("door"));
        assertEquals("Acceso válido. 2099-12-31 23:59:00", lectura.get("info"));
        assertEquals("PNL-4", lectura.get("data2"));
        JSONObject punto = find(snapshot.getJSONArray("epatrol"), "info", "Gabo Ronda");
        // The patrol controller shows the route and the company joined by ", ", and data0 shows
        // the longitude as text.
        assertEquals("Ruta norte, Vigilancia panel", punto.get("controller"));
        assertEquals("-74.5", punto.get("data0"));
        JSONObject sos = find(snapshot.getJSONArray("alarms"), "data0", "Gabo Ronda");
        assertEquals("Porteria sur", sos.get("door"));
        assertEquals("PNL-5", sos.get("data1"));
    }

    @Test
    void soyalEventsShowTheCardLessTheOffsetAndCountEmployees() throws Exception {
        int sofia = persona("Sofia", "Soyal", "PNL-6");
        exec("insert into empleados (per_id, emp_estado) values (?, 'ACTIVO')", sofia);
        exec("insert into SyNodes (id_nodo, nodo) values (606, '1')");
        exec("insert into SyDoors (id, name, id_nodo, ref_id_sede) values (606, 'Puerta Soyal', 606, 72)");
        // Two access rows for the same employee, yet the sede counter expects emp 1, so repeated
        // reads of one person count once.
        exec("insert into SyDatalog (id_door, per_id, resultType, date_time, cardUID, OP) values (606, ?, 'Normal Access by tag', current_timestamp, 'A1B2', 'IN'), "
                + "(606, ?, 'Normal Access by tag', '2099-12-31 23:59:00', 'A1B2', 'IN')", sofia, sofia);
        exec("insert into parametros (par_nombre, par_valor) values ('SY_CARD_OFFSET', '1000')");
        restart("USE_PANEL_VISITANTES", "SOYAL_INN", "HIKVISION", "MULTISEDE");
        assertEquals("SOYAL_INN", PanelServlet.panelThread.integration);

        // Sede 72 comes from the door's ref_id_sede, and the test waits until the counters hold
        // that key.
        JSONObject snapshot = poll(station(), s -> s.has("contadores") && s.getJSONObject("contadores").has("72"));
        JSONObject evento = find(snapshot.getJSONArray("controllers"), "data0", "Sofia Soyal");
        // 40394 is the card A1B2 read as hex (41394) less the 1000 stored in SY_CARD_OFFSET.
        assertEquals("40394", evento.get("data2"));
        assertEquals("Nodo 1", evento.get("door"));
        assertEquals("72", evento.get("sede"));
        assertEquals("/images/tarjeta-rfid.png", evento.get("image"));
        assertEquals("1", snapshot.getJSONObject("contadores").getJSONObject("72").get("emp"));
    }

    @Test
    void hikvisionEventsAndPlatesMergedNewestFirst() throws Exception {
        EntityManagerFactory hk = HikUnity.getInstance();
        // These rows go to the Hikvision persistence unit, not the main database that the other
        // exec calls use.
        exec(hk, "insert into controllers (con_nombre, ref_id_sede) values ('Hik panel', 73)");
        exec(hk, "insert into doors (door_name, con_id) values ('Puerta Hik', (select max(con_id) from controllers))");
        exec(hk, "insert into dwMinorEvents (dwMinor, dwDesc) values (9906, 'Acceso con tarjeta')");
        exec(hk, "insert into anpr (anpr_name, anpr_ip, anpr_tipo) values ('Camara placas', '127.0.0.6', 0)");
        exec(hk, "insert into eventos_placas (eve_placa, eve_time, anpr_id, eve_open, eve_open_desc) "
                + "values ('HIK006', dateadd(minute, -1, current_timestamp), (select max(anpr_id) from anpr), 0, 'Revisar')");
        // in for two hours, over the one-hour TIME_SWITCH
        exec(hk, "insert into eventos (eve_fecha, door_id, eve_card, eve_dw_major, eve_dw_minor, eve_temperature, eve_diff_time, eve_op_type) "
                + "values (current_timestamp, (select max(door_id) from doors), '7006', 5, 9906, 36.5, 7200000, 'IN_BAD')");
        // TIME_SWITCH is in hours; restore deletes it after the test.
        exec("insert into parametros (par_nombre, par_valor) values ('TIME_SWITCH', '1')");
        int hugo = persona("Hugo", "Hik", "PNL-7");
        String[] now = new SimpleDateFormat("yyyyMMdd HHmm").format(new Date()).split(" ");
        // The visit carries card 7006, the same card as the Hik event, which is how the event is
        // expected to show Hugo's name and the photo inserted next.
        exec("insert into visitas (vis_fecha, vis_hora_ingreso, fecha, vis_fechahorasistema, vis_ip, per_id_visitante, vis_tarjeta) "
                + "values (?, ?, current_timestamp, '', '127.0.0.6', ?, '7006')", now[0], now[1], hugo);
        exec("insert into fotos (per_id, fot_imagen, fot_fechahorasistema) values (?, ?, current_timestamp)", hugo, new byte[] {1, 2, 3});
        int sara = persona("Sara", "Estudiante", "PNL-8");
        exec("insert into estudiantes (per_id, est_group) values (?, '5A')", sara);
        exec("insert into placa_estudiante (per_id_estudiante, placa) values (?, 'HIK006')", sara);
        restart("USE_PANEL_VISITANTES", "HIKVISION", "HKANPR", "SCHOOLS", "HK_AUTO_REG", "HK_CONT_INFO");

        // The merged list must hold both the door event and the plate read before the checks run,
        // hence more than one entry.
        JSONArray controllers = poll(station(), s -> s.has("controllers") && s.getJSONArray("controllers").length() > 1).getJSONArray("controllers");
        JSONObject evento = find(controllers, "data0", "Hugo Hik");
        // The bytes 1, 2, 3 encode in Base64 as AQID, prefixed as a JPEG data URL.
        assertEquals("data:image/jpeg;base64,AQID", evento.get("image"));
        assertEquals("Acceso con tarjeta", evento.get("info"));
        // A temperature of 36.5 is expected with two decimals and a °C suffix.
        assertEquals("36.50°C", evento.get("data5"));
        assertEquals("Puerta Hik", evento.get("door"));
        // An eve_diff_time of 7200000 ms shows as 02:00:00.
        assertEquals("02:00:00", evento.get("data7"));
        assertEquals("rgba(255,241,45,0.5)", evento.get("colorData7"));
        JSONObject placa = find(controllers, "data0", "HIK006");
        // The event stamped now must come before the plate read stamped one minute earlier, so the
        // merged list runs newest first.
        assertTrue(controllers.toList().indexOf(evento.toMap()) < controllers.toList().indexOf(placa.toMap()));
        // The test expects a camera with anpr_tipo 0 to show its plates as IN, and a plate linked
        // to a student to list that student and raise playAlert.
        assertEquals("IN", placa.get("data2"));
        assertEquals("Sara Estudiante", placa.getJSONArray("estudiantes").getJSONObject(0).get("name"));
        assertEquals(true, placa.get("playAlert"));
    }

    @Test
    void withoutAPanelLiveRowTheFirstEnabledIntegrationIsUsed() throws Exception {
        // Without the PANEL_LIVE row, the order in which integrations are checked decides:
        // SOYAL_INN is expected over HIKVISION. The finally block puts the row back, because
        // restore only updates it and never inserts it.
        exec("delete from parametros where par_nombre = 'PANEL_LIVE'");
        try {
            restart("USE_PANEL_VISITANTES", "SOYAL_INN", "HIKVISION");
            assertEquals("SOYAL_INN", PanelServlet.panelThread.integration);
            assertTrue(PanelServlet.panelThread.isAlive());
        } finally {
            exec("insert into parametros (par_nombre, par_valor) values ('PANEL_LIVE', '')");
        }
    }

    @Test
    void panelLiveNamesTheEinarPlates() throws Exception {
        exec("update system_conf set sc_enable = 1 where sc_name = 'EINAR'");
        // PANEL_LIVE names EINAR, and that choice is expected to win over the USE_REGLER flag
        // enabled by restart.
        exec("update parametros set par_valor = 'EINAR' where par_nombre = 'PANEL_LIVE'");
        exec("insert into einar (camName, camIp, camType) values ('Einar salida', '127.0.0.6', 1)");
        exec("insert into einar_log (logPlate, logDate, camId) values ('EIN006', current_timestamp, (select max(camId) from einar))");
        try {
            restart("USE_PANEL_VISITANTES", "USE_REGLER");
            assertEquals("EINAR", PanelServlet.panelThread.integration);
            JSONObject placa = find(poll(station(), s -> s.has("controllers")).getJSONArray("controllers"), "data0", "EIN006");
            assertEquals("Einar salida", placa.get("controller"));
            // An Einar camera of camType 1 is expected to report its plates as OUT.
            assertEquals("OUT", placa.get("data2"));
        } finally {
            exec("update system_conf set sc_enable = 0 where sc_name = 'EINAR'");
        }
    }

    @Test
    void savedSetupStartsANewThreadThatServesTheStations() throws Exception {
        // The flag is set directly, without restart, so the running thread is the one from restore
        // until the save replaces it.
        exec("update system_conf set sc_enable = 1 where sc_name = 'USE_PANEL_VISITANTES'");
        HttpClient client = station();
        PanelThread before = PanelServlet.panelThread;
        String[] form = {"credenciales", "PRINT_CREDENTIALS", "antpass", "ANTIPASS_VISITAS", "upkey", "UPDATE_KEY"};
        // Odd slots hold system_conf names; each is replaced by the current on/off value, so the
        // posted form saves the settings as they already are.
        for (int i = 1; i < form.length; i += 2) {
            form[i] = (Boolean) value("select sc_enable from system_conf where sc_name = ?", form[i]) ? "on" : "off";
        }
        // INIT_CONFIG is read before the save and written back in finally, so this test leaves it
        // as it found it.
        Object init = value("select par_valor from parametros where par_nombre = 'INIT_CONFIG'");
        try {
            post(client, "/initConfig/saveConfigs.do", null, null, form);
            // The save must already have stopped and replaced the thread by the time post returns,
            // since the test checks at once without waiting.
            assertFalse(before.isAlive());
            assertTrue(PanelServlet.panelThread.isAlive());
            poll(client, s -> s.has("registros"));
        } finally {
            exec("update parametros set par_valor = ? where par_nombre = 'INIT_CONFIG'", init);
        }
    }
}
