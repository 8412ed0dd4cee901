/*
 * start points the seeded web-service URLs at the HTTPS server from WebServicesStub and makes that
 * server trusted through the JVM trust-store properties. It also adds a door group, a controller
 * and a door on the HIKVISION unit, and stop puts every changed value back. The tests share this
 * state and the stub's data. Each test checks a sync through database rows and through the JSON
 * log of its latest run, and log also checks that log against the run's counters.
 */
package com.cynonia.inncontrol.ws;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynonia.TestDatabase;
import com.cynonia.TestServer;
import com.cynonia.inncontrol.beans.WebService;
import com.cynonia.stubs.HikvisionRelayStub;
import com.cynonia.stubs.WebServicesStub;
import com.cynonia.util.HikUnity;
import com.cynonia.util.InnPerUnity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Smileasy, Colmedicos and Aportes en Línea syncs and the Sportilla client against
 * WebServicesStub, with the Hikvision relay stand-in.
 */
class WebServicesTest {

    /**
     * This is the prefix of the URLs in the seeded ws_parametros rows; start swaps it for the
     * stub's address and stop swaps it back.
     */
    private static final String SEEDED = "https://localhost:8443";
    private static WebServicesStub stub;
    private static HikvisionRelayStub relay;
    private static String url;
    private static int grupo;
    private static final Map<String, String> saved = new HashMap<>();

    @BeforeAll
    static void start() throws Exception {
        TestDatabase.init();
        File keystore = new File(TestDatabase.DIR, "ws-stub.p12");
        stub = new WebServicesStub("127.0.0.8", 0, new File("src/test/resources/ws-stub.json"), keystore);
        // The stub's keystore is also the JVM trust store, so the default HTTPS checks accept the
        // stub. The default SSL context reads these properties only once, so they must be set
        // before the JVM's first HTTPS connection.
        System.setProperty("javax.net.ssl.trustStore", keystore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        relay = new HikvisionRelayStub("127.0.0.8");
        url = "https://127.0.0.8:" + stub.port();
        // replace works inside every ws_parametros value, so any parameter that contains the
        // prefix is redirected, not only URLs.
        TestDatabase.exec("update ws_parametros set wsp_valor = replace(wsp_valor, ?, ?)", SEEDED, url);
        TestDatabase.exec(HikUnity.getInstance(), "insert into grupos (grp_nombre) values ('ws-test')");
        grupo = hk("select max(grp_id) from grupos");
        // The controller password is stored in the encrypted form that the application decrypts
        // with Encrypter.
        TestDatabase.exec(HikUnity.getInstance(), "insert into controllers (con_active, con_facial, con_ip, con_nombre, con_password, con_puerto, con_usuario) values (1, 1, '10.0.0.8', 'ws-test', ?, 8000, 'admin')", TestServer.encrypt("clave"));
        TestDatabase.exec(HikUnity.getInstance(), "insert into doors (door_name, door_numero, con_id) values ('ws-test', 1, (select max(con_id) from controllers))");
        TestDatabase.exec(HikUnity.getInstance(), "insert into doors_groups (door_id, grp_id, rplan) values ((select max(door_id) from doors), ?, 1)", grupo);
        File faces = new File(TestDatabase.DIR, "faces");
        faces.mkdirs();
        // set works on the INNCPU unit and returns the earlier value, which is kept in saved so
        // that stop can restore it.
        saved.put("HKSERVICE_ADDR", set(0, "HKSERVICE_ADDR", "127.0.0.8"));
        saved.put("DOOR_GROUP", set(1, "DOOR_GROUP", Integer.toString(grupo)));
        // FACE_PATH is in the parametros table of the HIKVISION unit, which set cannot reach, so
        // it is read and changed directly.
        saved.put("FACE_PATH", (String) TestDatabase.value(HikUnity.getInstance(), "select par_valor from parametros where par_nombre = 'FACE_PATH'"));
        TestDatabase.exec(HikUnity.getInstance(), "update parametros set par_valor = ? where par_nombre = 'FACE_PATH'", faces.getPath());
    }

    @AfterAll
    static void stop() throws Exception {
        TestDatabase.exec("update ws_parametros set wsp_valor = replace(wsp_valor, ?, ?)", url, SEEDED);
        set(0, "HKSERVICE_ADDR", saved.get("HKSERVICE_ADDR"));
        set(1, "DOOR_GROUP", saved.get("DOOR_GROUP"));
        TestDatabase.exec(HikUnity.getInstance(), "update parametros set par_valor = ? where par_nombre = 'FACE_PATH'", saved.get("FACE_PATH"));
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        relay.close();
        stub.close();
    }

    @Test
    void smileasyBringsTheLastEntriesInAndAbortsOnAnUnknownDocumentType() throws Exception {
        // LUIS exists with the placeholder names before the sync, so the later name check shows
        // that an existing row was updated.
        int luis = persona("88000102");
        // Runs recorded before this test, so the abort case can check that exactly one more run
        // was recorded.
        int runs = intValue("select count(*) from ws_ejecutados where wse_nombre = 'SMILEASY'");
        EntityManager em = InnPerUnity.getInstance().createEntityManager();
        EntityManager emHk = HikUnity.getInstance().createEntityManager();
        try {
            SmileasyUtil util = new SmileasyUtil(em, emHk, webService(em, "SMILEASY"));
            util.execute((byte) 1);
            int ana = intValue("select per_id from personas where per_nrodcto = '88000101' and per_nombres = 'ANA'");
            assertEquals("LUIS", TestDatabase.value("select per_nombres from personas where per_id = ?", luis));
            // Each photo table is checked by decoding the stored bytes and reading the width: 40,
            // 20 and 4 pixels.
            assertEquals(40, width("select fot_data from fotos_hd where per_id = ?", ana));
            assertEquals(20, width("select fot_imagen from fotos where per_id = ?", ana));
            assertEquals(4, width("select fot_data from fotos_min where per_id = ?", ana));
            assertEquals(0, intValue("select count(*) from fotos_hd where per_id = ?", luis));
            assertEquals(grupo, intValue("select vis_grupo_puertas from visitas where per_id_visitante = ? and vis_tarjeta = '0000004321'", ana));
            // The relay must have received a card request for one card and a face request for
            // ANA's card.
            assertTrue(relay.requests.stream().anyMatch(r -> "0000004322".equals(r.get("cardNo")) && "card".equals(r.get("type"))));
            assertTrue(relay.requests.stream().anyMatch(r -> "0000004321".equals(r.get("cardNo")) && "face".equals(r.get("type"))));
            List<Map<String, Object>> registros = registros();
            // After the run, the stub's own data shows the first registro flagged as updated.
            assertEquals(true, registros.get(0).get("actualizado"));
            JSONArray log = log("SMILEASY");
            assertEquals(2, log.length());
            assertEquals(Integer.toString(ana), log.getJSONObject(0).getString("perId"));
            assertTrue(log.getJSONObject(1).getBoolean("controller") && log.getJSONObject(1).getBoolean("message"));

            // Map.of is immutable, so the new registro is copied into a HashMap that can take the
            // actualizado flag later; ZZ is the unknown document type.
            registros.add(new HashMap<>(Map.of("id", 503, "perId", 4323, "tipoDcto", "ZZ", "nroDcto", "88000103",
                    "nombres", "Eva", "apellidos", "Paz", "fecha", registros.get(0).get("fecha"), "hora", registros.get(0).get("hora"))));
            // The second run aborts with NoResultException on that type.
            assertThrows(NoResultException.class, () -> util.execute((byte) 1));
            // There are two calls but only one more ws_ejecutados row, so the aborted run recorded
            // nothing, and the added registro at index 2 stays unflagged.
            assertEquals(runs + 1, intValue("select count(*) from ws_ejecutados where wse_nombre = 'SMILEASY'"));
            assertEquals(null, registros.get(2).get("actualizado"));
        } finally {
            em.close();
            emHk.close();
        }
    }

    @Test
    void colmedicosUpdatesNewerPermitsAndLogsTheRest() throws Exception {
        String today = plusDays(0);
        TestDatabase.exec("insert into maestros (mae_codigo) values ('PERMISOS')");
        TestDatabase.exec("insert into referencias (ref_nombre, mae_id) values ('Altura', (select max(mae_id) from maestros where mae_codigo = 'PERMISOS'))");
        int altura = intValue("select max(ref_id) from referencias where ref_nombre = 'Altura'");
        int first = 0;
        // Five persons each get an Altura permit dated today. first keeps the id for 88000301, and
        // the later first + 1 lookup relies on the ids being consecutive.
        for (int i = 1; i <= 5; i++) {
            int per = persona("8800030" + i);
            first = i == 1 ? per : first;
            TestDatabase.exec("insert into permisos_contratista (per_id, ref_id_permiso, per_fecha, estado) values (?, ?, ?, 1)", per, altura, today);
        }
        String arl = plusDays(30);
        // Only the first person gets a contractor row, with an ARL date 30 days ahead and Positiva
        // and Sanitas as ARL and EPS.
        TestDatabase.exec("insert into contratistas (per_id, fecha_arl, fechahora_sistema, arl, eps) values (?, ?, '', (select min(ref_id) from referencias where ref_nombre = 'Positiva'), (select min(ref_id) from referencias where ref_nombre = 'Sanitas'))", first, arl);
        // An open visit with a card for the first person, so the update can reach the visit and
        // the relay.
        TestDatabase.exec("insert into visitas (per_id_visitante, vis_fechahorasistema, vis_ip, vis_hora_ingreso, vis_tarjeta, vis_grupo_puertas, vis_acc_date, fecha) values (?, '', '127.0.0.1', '0800', '0000088301', ?, current_timestamp, current_timestamp)", first, grupo);

        EntityManager em = InnPerUnity.getInstance().createEntityManager();
        EntityManager emHk = HikUnity.getInstance().createEntityManager();
        try {
            new ColmedicosUtil(em, emHk, true, true).execute(2);
        } finally {
            em.close();
            emHk.close();
        }
        assertEquals("20991231", TestDatabase.value("select per_fecha from permisos_contratista where per_id = ?", first));
        assertEquals(today, TestDatabase.value("select per_fecha from permisos_contratista where per_id = ?", first + 1));
        // The visit takes the ARL name as its validation and the contractor's ARL date as its
        // access date.
        assertEquals("Positiva", TestDatabase.value("select vis_acc_validation from visitas where per_id_visitante = ?", first));
        assertEquals(arl, new SimpleDateFormat("yyyyMMdd").format(TestDatabase.value("select vis_acc_date from visitas where per_id_visitante = ?", first)));
        assertTrue(relay.requests.stream().anyMatch(r -> "0000088301".equals(r.get("cardNo"))));
        // Log rows keyed by document; each of the other four gives its own reason for not
        // updating.
        Map<String, JSONObject> rows = rows(log("COLMEDICOS"), "documento");
        assertEquals("UPDATED", rows.get("88000301").getString("status"));
        assertEquals("Permiso no actualizado", rows.get("88000302").getString("error"));
        assertEquals("Permiso no actualizado", rows.get("88000303").getString("error"));
        assertEquals("Usuario deshabilitado", rows.get("88000304").getString("error"));
        assertTrue(rows.get("88000305").getString("error").startsWith("Permiso a actualizar ==Altura== diferente a ==Confinados=="));
    }

    @Test
    void aportesLineaSetsArlAndEpsOfEachContractorDue() throws Exception {
        String today = plusDays(0);
        for (String doc : new String[]{"88000401", "88000402"}) {
            // con_cod_aportes is AP- plus the document from index 5, so 88000401 gives AP-401.
            TestDatabase.exec("insert into contratistas (per_id, fecha_arl, fechahora_sistema, con_cod_aportes, arl, eps) values (?, ?, '', ?, (select min(ref_id) from referencias where ref_nombre = 'Positiva'), (select min(ref_id) from referencias where ref_nombre = 'Nueva EPS'))",
                    persona(doc), today, "AP-" + doc.substring(5));
        }
        aportes();
        Object[] c = row("select r.ref_nombre, m.mae_codigo, c.fecha_arl, e.ref_nombre as eps from contratistas c join personas p on p.per_id = c.per_id join referencias r on r.ref_id = c.arl join maestros m on m.mae_id = r.mae_id join referencias e on e.ref_id = c.eps where p.per_nrodcto = '88000401'");
        // The expected ARL date is day 10 of next month, as yyyyMMdd.
        String fechaArl = new SimpleDateFormat("yyyyMMdd").format(java.sql.Date.valueOf(java.time.YearMonth.now().plusMonths(1).atDay(10)));
        // The first contractor's seeded Positiva and Nueva EPS are replaced by Colpatria ARL,
        // under the ARL master, and by Sanitas.
        assertArrayEquals(new Object[]{"Colpatria ARL", "ARL", fechaArl, "Sanitas"}, c);
        Map<String, JSONObject> rows = rows(log("APORTES EN LÍNEA"), "DOCUMENTO");
        // A found contractor logs an array of results; an unknown one logs the string NOT FOUND,
        // which log counts as a conflict.
        assertEquals(2, rows.get("88000401").getJSONArray("RESULTADO").length());
        assertEquals("NOT FOUND", rows.get("88000402").getString("RESULTADO"));

        // A wrong password on web service 4 makes the stub reply 401; the finally block restores
        // the password even if the run throws.
        String old = set(4, "PASSWORD", "otra");
        try {
            aportes();
        } finally {
            set(4, "PASSWORD", old);
        }
        assertEquals("Código de respuesta inválido: 401", rows(log("APORTES EN LÍNEA"), "DOCUMENTO").get("88000402").getString("RESULTADO"));
    }

    private static void aportes() throws Exception {
        EntityManager em = InnPerUnity.getInstance().createEntityManager();
        EntityManager emHk = HikUnity.getInstance().createEntityManager();
        try {
            new AportesLineaUtil(em, emHk, false, false).execute(3);
        } finally {
            em.close();
            emHk.close();
        }
    }

    @Test
    void sportillaGivesDataForTheTokenOfItsCredentials() throws Exception {
        EntityManager em = InnPerUnity.getInstance().createEntityManager();
        try {
            WsSportilla ws = new WsSportilla(em);
            assertEquals("Oro", ws.getData(ws.getToken()).getJSONObject(0).getString("plan"));
            assertThrows(IOException.class, () -> ws.getData("sin-token"));
        } finally {
            em.close();
        }
        // Each wrong credential of web service 2, first the password and then the email, makes
        // getToken fail on its own; the old value is put back before the next one.
        for (String[] wrong : new String[][]{{"PASSWORD", "otra"}, {"EMAIL", "nadie@localhost"}}) {
            String old = set(2, wrong[0], wrong[1]);
            EntityManager em2 = InnPerUnity.getInstance().createEntityManager();
            try {
                assertThrows(IOException.class, () -> new WsSportilla(em2).getToken());
            } finally {
                em2.close();
                set(2, wrong[0], old);
            }
        }
    }

    /** Sets a Parametro (ws 0) or a WsParametro of the web service ws, and gives its value before. */
    private static String set(int ws, String nombre, String valor) {
        // ws 0 selects parametros by name, and any other value selects ws_parametros with that
        // ws_id, both on the INNCPU unit. For example, set(4, "PASSWORD", "otra") updates where
        // wsp_nombre = ? and ws_id = 4, binding otra and then PASSWORD.
        String table = ws == 0 ? "parametros" : "ws_parametros";
        String column = ws == 0 ? "par_valor" : "wsp_valor";
        String where = ws == 0 ? " where par_nombre = ?" : " where wsp_nombre = ? and ws_id = " + ws;
        // Null when no row matches; the update then changes nothing.
        String old = (String) TestDatabase.value("select " + column + " from " + table + where, nombre);
        TestDatabase.exec("update " + table + " set " + column + " = ?" + where, valor, nombre);
        return old;
    }

    private static WebService webService(EntityManager em, String codigo) {
        return (WebService) em.createNamedQuery("WebService.findByCodigo").setParameter("codigo", codigo).getSingleResult();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> registros() {
        // Returns the list held inside the stub's data, not a copy, so adding to it changes what
        // the stub serves, and the flags the stub sets later are visible here.
        return (List<Map<String, Object>>) ((Map<String, Object>) stub.data.get("smileasy")).get("registros");
    }

    private static int persona(String documento) {
        // Each person starts with the placeholder names Antes and the CC document type; the
        // highest id for the document is the row just inserted.
        TestDatabase.exec("insert into personas (per_nombres, per_apellidos, per_nrodcto, ref_id_tipodcto) values ('Antes', 'Antes', ?, (select ref_id from referencias where ref_codigo_alterno = 'CC'))", documento);
        return intValue("select max(per_id) from personas where per_nrodcto = ?", documento);
    }

    private static String plusDays(int days) {
        // Local date in the default time zone: 0 gives today and 30 gives the date 30 days ahead.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    private static int intValue(String sql, Object... params) {
        // Number covers whichever integer type the driver returns; a null value, such as max over
        // no rows, throws NullPointerException.
        return ((Number) TestDatabase.value(sql, params)).intValue();
    }

    private static int width(String sql, int persona) throws IOException {
        // ImageIO.read returns null for an unknown format, and getWidth then fails.
        return ImageIO.read(new ByteArrayInputStream((byte[]) TestDatabase.value(sql, persona))).getWidth();
    }

    private static int hk(String sql) {
        return ((Number) TestDatabase.value(HikUnity.getInstance(), sql)).intValue();
    }

    private static Object[] row(String sql) {
        EntityManager em = InnPerUnity.getInstance().createEntityManager();
        try {
            return (Object[]) em.createNativeQuery(sql).getSingleResult();
        } finally {
            em.close();
        }
    }

    /** The log of the last run of that web service, after checking its counts against its rows. */
    private static JSONArray log(String nombre) throws Exception {
        // The highest run id of that service, which is the run that just ended.
        int id = intValue("select max(wse_id) from ws_ejecutados where wse_nombre = ?", nombre);
        JSONArray rows = new JSONArray(new String((byte[]) TestDatabase.value("select wsl_data from ws_logs where wse_id = ?", id), "UTF-8"));
        int bad = 0;
        for (Object row : rows) {
            // A row is a conflict if it has an error or a string RESULTADO. For example,
            // 88000401's array counts as synchronized and 88000402's NOT FOUND counts as a
            // conflict.
            bad += ((JSONObject) row).has("error") || ((JSONObject) row).opt("RESULTADO") instanceof String ? 1 : 0;
        }
        assertEquals(rows.length() - bad, intValue("select wse_sincronizados from ws_ejecutados where wse_id = ?", id));
        assertEquals(bad, intValue("select wse_conflictos from ws_ejecutados where wse_id = ?", id));
        return rows;
    }

    private static Map<String, JSONObject> rows(JSONArray log, String key) {
        Map<String, JSONObject> rows = new HashMap<>();
        for (Object row : log) {
            // A repeated key keeps the last row.
            rows.put(((JSONObject) row).getString(key), (JSONObject) row);
        }
        return rows;
    }
}
