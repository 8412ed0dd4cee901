/*
 * Exercises the Hikvision sync path against the embedded test server and the separate Hikvision
 * persistence unit. A one-time setup seeds two controllers, four doors and two door groups. The
 * first test calls HikvisionUtil directly, once against a HikvisionRelayStub and once against a
 * raw socket that plays a device, and checks which requests go out and how a failed delete is
 * reported. The second test turns on the HIKVISION system flag, starts SmileasyServlet's
 * background thread through init, waits for one pass and then checks rows and the order of relay
 * requests. The static group ids from setup are shared by every test, and the servlet test's
 * finally block stops the thread and clears the flag so that later tests start from the same
 * state.
 */
package com.cynonia.util;

import static com.cynonia.TestDatabase.exec;
import static com.cynonia.TestDatabase.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynonia.TestServer;
import com.cynonia.inncontrol.beans.HkGroup;
import com.cynonia.inncontrol.beans.Persona;
import com.cynonia.inncontrol.beans.Visita;
import com.cynonia.stubs.HikvisionRelayStub;
import com.cynonia.util.config.InitConfig;
import com.cynonia.util.servlets.SmileasyServlet;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HikvisionTest {

    /**
     * Loopback address used for two things: HikvisionRelayStub binds to it, and the servlet test
     * writes it into HKSERVICE_ADDR so the code under test sends its requests there.
     */
    private static final String RELAY = "127.0.0.7";
    /**
     * Ids of the two door groups created in devices(). Every test reads them, so they must be set
     * before any test runs.
     */
    private static int group, group2;

    /** Controller A (active, facial) holds doors 1 to 3, B (inactive) door 1; group: A1 plan 2, A3 plan 4, B1; group2: A2 plan 5. */
    @BeforeAll
    static void devices() throws Exception {
        // Starts the shared server first so both persistence units and their schemas exist before
        // the inserts below.
        TestServer.start();
        EntityManagerFactory hk = HikUnity.getInstance();
        String sql = "insert into controllers (con_active, con_facial, con_ip, con_nombre, con_password, con_puerto, con_usuario) values (?, 1, ?, 'hk', ?, 8000, 'admin')";
        // The same SQL serves both controllers; only the active flag, address and encrypted
        // password change. Controller A's id is read back so its doors can be tied to it.
        exec(hk, sql, true, "hk-a", TestServer.encrypt("claveA"));
        int a = (Integer) value(hk, "select max(con_id) from controllers");
        exec(hk, sql, false, "hk-b", TestServer.encrypt("claveB"));
        exec(hk, "insert into grupos (grp_nombre) values ('hk')");
        group = (Integer) value(hk, "select max(grp_id) from grupos");
        exec(hk, "insert into grupos (grp_nombre) values ('hk2')");
        // Relies on grupos giving consecutive ids, so the second insert gets group + 1. The loop
        // below likewise takes a + 1 to be controller B.
        group2 = group + 1;
        // Each row is {controller id, door number, group, plan}. For example, {a, 3, group, 4}
        // puts door 3 of controller A into group with plan 4.
        for (int[] d : new int[][]{{a, 1, group, 2}, {a, 2, group2, 5}, {a, 3, group, 4}, {a + 1, 1, group, 1}}) {
            exec(hk, "insert into doors (door_name, door_numero, con_id) values ('hk', ?, ?)", d[1], d[0]);
            // max(door_id) picks the door inserted just above, so each door is linked to its group
            // and plan before the next door is added.
            exec(hk, "insert into doors_groups (door_id, grp_id, rplan) select max(door_id), ?, ? from doors", d[2], d[3]);
        }
    }

    @Test
    void utilSendsDoorsAndPlansToActiveControllersAndDeletesFaceFirst() throws Exception {
        // A visit whose card number and visitor document are fixed, so the request fields can be
        // compared as exact strings.
        Visita visita = new Visita();
        visita.setVisitante(new Persona(7001, "Ana", "Hik", "HK-7001"));
        visita.setTarjeta("0000007001");
        EntityManager emHk = HikUnity.getInstance().createEntityManager();
        try {
            HkGroup grupo = emHk.find(HkGroup.class, group);
            // No relay is listening yet, so the send fails and the method returns false instead of
            // throwing.
            assertFalse(HikvisionUtil.setHikVisionParametters(emHk, grupo, visita, new Date(), null, "", RELAY, false));
            try (HikvisionRelayStub relay = new HikvisionRelayStub(RELAY)) {
                assertTrue(HikvisionUtil.setHikVisionParametters(emHk, grupo, visita, new Date(), null, "", RELAY, false));
                // Controller B is inactive, so only controller A gets a request, even though B's
                // door 1 is in the group.
                assertEquals(1, relay.requests.size());
                Map<String, String> card = relay.requests.get(0);
                // Door string: group holds A's doors 1 and 3, so positions 1 and 3 are set, giving
                // 10100000. The plan string puts plan 2 and plan 4 in the same positions, giving
                // 20400000. Door 2 belongs to group2 and is left out.
                assertEquals("hk-a claveA 10100000 20400000", card.get("ip") + " " + card.get("pwd") + " " + card.get("doors") + " " + card.get("rplans"));
                relay.requests.clear();
                assertTrue(HikvisionUtil.setHivisionToDelete(grupo, visita, emHk, RELAY, false));
                // The face delete must come before the card delete, and both carry a different
                // relay value from the sends above.
                assertEquals("8888 delFace, 8888 card", relay.requests.stream().map(r -> r.get("relay") + " " + r.get("type")).collect(Collectors.joining(", ")));
            }
            // the face is deleted but the card is not: the delete fails
            try (ServerSocket relay = new ServerSocket(8888, 50, InetAddress.getByName("127.0.0.8"))) {
                // Answers exactly two connections in order, reading one request line and writing
                // one reply. The first reply accepts the face delete and the second refuses the
                // card delete.
                Thread device = new Thread(() -> {
                    for (String reply : new String[]{"OK", "ERROR: card not deleted"}) {
                        try (Socket socket = relay.accept()) {
                            new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                            socket.getOutputStream().write((reply + "\r\n").getBytes());
                        } catch (IOException ex) {
                            // An accept failure, for example after the socket closes, ends the
                            // thread instead of looping.
                            return;
                        }
                    }
                });
                device.start();
                // The second reply is an error, so the whole delete returns false even though the
                // first step succeeded.
                assertFalse(HikvisionUtil.setHivisionToDelete(grupo, visita, emHk, "127.0.0.8", false));
                // The wait is bounded so a thread that was never connected cannot hang the test.
                device.join(5000);
            }
        } finally {
            emHk.close();
        }
    }

    @Test
    void servletThreadSyncsPendingPeopleAndRemovesInactiveEmployee() throws Exception {
        // Each helper call inserts a person with a valid JPEG in fotos_hd. The names mark the
        // roles: authorized, student, guardian, employee, old employee and visitor.
        int aut = persona("HK-AUT"), est = persona("HK-EST"), acu = persona("HK-ACU"), emp = persona("HK-EMP"), old = persona("HK-OLD"), vis = persona("HK-VIS");
        exec("insert into autorizado_estudiante (per_id_autorizado, per_id_estudiante) values (?, ?)", aut, est);
        // est_force_group points the student to group2. The test later expects that group on the
        // student's visit and expects the column to be cleared afterwards. A last_update one
        // minute in the past puts the row before the pass.
        exec("insert into estudiantes (per_id, est_force_group, last_update) values (?, ?, dateadd(minute, -1, current_timestamp))", est, group2);
        exec("insert into acudiente_estudiante (per_id_acudiente, per_id_estudiante) values (?, ?)", acu, est);
        // Employee with cargo 'Portero HK'. The employee_doors init parameter maps that cargo to
        // group2, which is the group the employee's visit is expected to get.
        exec("insert into empleados (per_id, emp_estado, emp_cargo, last_update) values (?, '1', 'Portero HK', dateadd(minute, -1, current_timestamp))", emp);
        // no cargo: must not stop the pass
        exec("insert into empleados (per_id, emp_estado, last_update) values (?, '0', dateadd(minute, -1, current_timestamp))", old);
        // Shared visit insert; the arguments fill visitor, employee, vis_ip, entry hour, card and
        // door group in that order.
        String visita = "insert into visitas (per_id_visitante, per_id_empleado, vis_fechahorasistema, vis_ip, vis_hora_ingreso, vis_hora_pgmada, vis_tarjeta, vis_grupo_puertas, vis_fecha, fecha) values (?, ?, 'x', ?, ?, '0800', ?, ?, '20260101', current_timestamp)";
        // The old employee's visit has card T-OLD on group. The pass is expected to send a face
        // delete and a card delete for T-OLD and then null the card.
        exec(visita, old, null, "x", "0800", "T-OLD", group);
        // This visit starts with vis_ip SMILEASY and no door group. The loop below waits for its
        // vis_ip to become SERVER as the sign that the pass is done.
        exec(visita, vis, emp, "SMILEASY", null, "T-VIS", null);
        // a visit for a later day, by a visitor with no photo
        exec("update visitas set vis_fecha = '20991231' where per_id_visitante = ?", vis);
        exec("delete from fotos_hd where per_id = ?", vis);
        // a photo that is no image must not stop the pass
        int bad = persona("HK-BAD");
        exec("update fotos_hd set fot_data = ? where per_id = ?", new byte[]{1, 2, 3}, bad);
        exec("insert into autorizado_estudiante (per_id_autorizado, per_id_estudiante) values (?, ?)", bad, est);
        // Saves both parameters so the finally block can restore them for the other tests.
        String addr = (String) value("select par_valor from parametros where par_nombre = 'HKSERVICE_ADDR'");
        EntityManagerFactory hk = HikUnity.getInstance();
        Object facePath = value(hk, "select par_valor from parametros where par_nombre = 'FACE_PATH'");
        // Sends the servlet's relay traffic to the stub and its face files to the build directory.
        exec("update parametros set par_valor = ? where par_nombre = 'HKSERVICE_ADDR'", RELAY);
        exec(hk, "update parametros set par_valor = 'target' where par_nombre = 'FACE_PATH'");
        // Removes any file left by an earlier run, so the isFile check below proves this pass
        // wrote it.
        new File("target/127001.jpeg").delete();
        try (HikvisionRelayStub relay = new HikvisionRelayStub(RELAY)) {
            flag(true);
            // employee_doors has the form "cargo:groupId" with a newline after each entry. Here it
            // maps the employee's cargo to group2.
            init("Portero HK:" + group2 + "\n");
            // Polls up to 100 times at 100 ms intervals, about ten seconds, for the visitor's
            // vis_ip to turn to SERVER.
            for (int i = 0; i < 100 && !"SERVER".equals(value("select vis_ip from visitas where per_id_visitante = ?", vis)); i++) {
                Thread.sleep(100);
            }
            // The generated card is the person id zero-padded to ten digits; for example, per_id
            // 42 gives "0000000042".
            assertEquals(String.format("%010d", aut), value("select vis_tarjeta from visitas where per_id_visitante = ?", aut));
            assertEquals(true, value("select result_sync from autorizado_estudiante where per_id_autorizado = ? and aut_date_synchro is not null", aut));
            assertEquals(true, value("select result_sync from acudiente_estudiante where per_id_acudiente = ? and reg_date_synchro is not null", acu));
            assertEquals(true, value("select result_sync from empleados where per_id = ? and date_syncro is not null", emp));
            // door groups: forced for the student, by cargo for the employee, the servlet's doors otherwise
            assertEquals(group2, value("select vis_grupo_puertas from visitas where per_id_visitante = ?", est));
            assertNull(value("select est_force_group from estudiantes where per_id = ?", est));
            assertEquals(group2, value("select vis_grupo_puertas from visitas where per_id_visitante = ?", emp));
            // The guardian has no forced group and no mapped cargo, so the visit takes the
            // servlet's "doors" parameter, which is group.
            assertEquals(group, value("select vis_grupo_puertas from visitas where per_id_visitante = ?", acu));
            assertEquals(group, value("select vis_grupo_puertas from visitas where per_id_visitante = ?", vis));
            assertNull(value("select vis_tarjeta from visitas where per_id_visitante = ?", old));
            assertTrue(new File("target/127001.jpeg").isFile());
            String sent = relay.requests.stream().map(r -> r.get("relay") + " " + r.get("type") + " " + r.get("cardNo") + " " + r.get("doors") + " " + r.get("rplans"))
                    .collect(Collectors.joining(", "));
            // A card request is followed directly by a face request. Bitmaps as in the first test:
            // group gives 10100000/20400000, while group2 (only door 2, plan 5) gives
            // 01000000/05000000.
            assertTrue(sent.contains("9999 card " + String.format("%010d", acu) + " 10100000 20400000, 9999 face"), sent);
            assertTrue(sent.contains("9999 card " + String.format("%010d", emp) + " 01000000 05000000, 9999 face"), sent);
            // The deletes for the old visit come right before the visitor's card, so removal is
            // done before the pending visitor is sent.
            assertTrue(sent.contains("8888 delFace T-OLD null null, 8888 card T-OLD null null, 9999 card T-VIS 10100000"), sent);
            // The unreadable photo still lets the card go out and the row be marked synced, but no
            // face request is sent for that person.
            assertTrue(sent.contains("9999 card " + String.format("%010d", bad) + " 10100000 20400000") && !sent.contains("9999 face " + String.format("%010d", bad)), sent);
            assertEquals(true, value("select result_sync from autorizado_estudiante where per_id_autorizado = ?", bad));
            Map<String, String> later = relay.requests.stream().filter(r -> "T-VIS".equals(r.get("cardNo"))).findFirst().get();
            // The visit dated 20991231 carries that day as both f1 and f2, in year,month,day form.
            assertEquals("2099,12,31 2099,12,31", later.get("f1") + " " + later.get("f2"));
            assertTrue(sent.endsWith("9999 card T-VIS 10100000 20400000"), sent);
        } finally {
            // Stops the thread before the flag is turned off, then restores the saved parameters.
            stop();
            flag(false);
            exec("update parametros set par_valor = ? where par_nombre = 'HKSERVICE_ADDR'", addr);
            exec(hk, "update parametros set par_valor = ? where par_nombre = 'FACE_PATH'", facePath);
        }
    }

    @Test
    void noThreadWithHikvisionOff() throws Exception {
        // With the HIKVISION flag off, init is expected to leave the static thread unset.
        init(null);
        assertNull(SmileasyServlet.thread);
    }

    /**
     * Builds a ServletConfig from a map. "doors" is always group and "debug" is false.
     * employee_doors is added only when it is not null.
     */
    private static void init(String employeeDoors) throws Exception {
        Map<String, String> params = new java.util.HashMap<>(Map.of("doors", Integer.toString(group), "debug", "false"));
        if (employeeDoors != null) {
            params.put("employee_doors", employeeDoors);
        }
        new SmileasyServlet().init(new ServletConfig() {
            public String getServletName() {
                return "SmileasyServlet";
            }

            public ServletContext getServletContext() {
                // In these tests init gets by without a servlet context.
                return null;
            }

            public String getInitParameter(String name) {
                return params.get(name);
            }

            public Enumeration<String> getInitParameterNames() {
                return Collections.enumeration(params.keySet());
            }
        });
    }

    private static void stop() throws InterruptedException {
        if (SmileasyServlet.thread != null) {
            // Clearing EN tells the loop to finish. The join waits at most ten seconds, and the
            // static field is then nulled so a later init starts from scratch and the assertNull
            // in the other test holds.
            SmileasyServlet.thread.EN = false;
            SmileasyServlet.thread.join(10000);
            SmileasyServlet.thread = null;
        }
    }

    private static void flag(boolean on) throws Exception {
        // Changes the stored flag, then reloads the system configs through InitConfig so the
        // in-memory setting matches the row.
        exec("update system_conf set sc_enable = ? where sc_name = 'HIKVISION'", on);
        EntityManager em = InnPerUnity.getInstance().createEntityManager();
        try {
            InitConfig.findSystenConfigs(em);
        } finally {
            em.close();
        }
    }

    /** A person with an HD photo. */
    private static int persona(String doc) throws Exception {
        // The document also serves as the surname. It must be unique, because the id is read back
        // by per_nrodcto as a single value.
        exec("insert into personas (per_nombres, per_apellidos, per_nrodcto) values ('Hik', ?, ?)", doc, doc);
        int id = (Integer) value("select per_id from personas where per_nrodcto = ?", doc);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8x8 blank RGB image written as JPEG gives each person a photo that decodes.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        exec("insert into fotos_hd (fot_data, fot_fecha, per_id) values (?, current_timestamp, ?)", jpeg.toByteArray(), id);
        return id;
    }
}
