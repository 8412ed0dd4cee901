/*
 * Posts reader events as JSON to /desko.do with Basic authentication and checks the response, the
 * newest logs_controllers message and the rows written. A ControllerStub records which output
 * channels the server opens. One controller with an entry reader (channel 0) and an exit reader
 * (channel 1) is created once and shared. Each test seeds people, visits, employees, tickets or
 * parking through SQL helpers, and tests that change system_conf or SMTP parameters restore them
 * in finally. Readings are dated on 2030-03-04 unless a test needs another day.
 */
package com.cynonia.util.commons;

import static com.cynonia.TestDatabase.exec;
import static com.cynonia.TestDatabase.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynonia.TestServer;
import com.cynonia.inncontrol.beans.HardController;
import com.cynonia.security.Encrypter;
import com.cynonia.stubs.ControllerStub;
import com.cynonia.util.AlertMailSender;
import com.cynonia.util.InnPerUnity;
import com.cynonia.util.NormalOperator;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.persistence.EntityManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Reader events posted to /desko.do as the readers send them; the door controller is ControllerStub. */
class DeskoServletTest {

    private static final String D = "2030-03-04 "; // a Monday
    /**
     * Exact response bodies; the server answers a refused reading with INVALID and status 1.
     */
    private static final String OK = "{\"status\":0,\"message\":\"OK\"}";
    private static final String INVALID = "{\"status\":1,\"message\":\"Invalid data\"}";
    private static ControllerStub controller;
    private static String base;
    /**
     * Shared controller id and the ids of its entry and exit readers, set once in start().
     */
    private static int con, in, out;

    @BeforeAll
    static void start() throws Exception {
        base = TestServer.start();
        // Port 0 lets the stub pick a free port, which controller() then stores in the
        // controladores row.
        controller = new ControllerStub("127.0.0.5", 0);
        // Channel 0 with type 0 is the entry reader and channel 1 with type 1 is the exit reader.
        // Passes through them show up as GPIO_CH0 and GPIO_CH1 on the stub.
        con = controller(false);
        in = reader(con, 0, 0);
        out = reader(con, 1, 1);
    }

    @AfterAll
    static void stop() throws Exception {
        controller.close();
    }

    private static int last(String table, String id) {
        // Takes the newest id as max of the id column, so each helper must be called right after
        // its own insert.
        return ((Number) value("select max(" + id + ") from " + table)).intValue();
    }

    private static int controller(boolean parking) {
        // The parking cell counter starts at 0, and the barcode test checks that it goes up and
        // down.
        exec("insert into controladores (con_nombre, con_ip, con_port, con_en_parking, con_contador_celdas) values ('Puerta', '127.0.0.5', ?, ?, 0)",
                controller.getPort(), parking);
        return last("controladores", "con_id");
    }

    private static int reader(int con, int chanel, int tipo) {
        // Each reader is tied to the person of the admin user, as the guard column requires.
        exec("insert into lectores (lec_nombre, lec_chanel, lec_tipo, per_id_vigilante, con_id) select 'L', ?, ?, per_id, ? from usuarios where usu_usuario = 'admin'",
                chanel, tipo, con);
        return last("lectores", "lec_id");
    }

    private static int persona(String nro) {
        // The document type is the reference whose alternate code is PA. That code shows up in the
        // alert mail as "PA N-5201".
        exec("insert into personas (per_nombres, per_apellidos, per_nrodcto, ref_id_tipodcto) select 'Ana', 'Rios', ?, ref_id from referencias where ref_codigo_alterno = 'PA'", nro);
        return last("personas", "per_id");
    }

    /** A visit let in at the desk this morning, with no reader movement yet. */
    private static int visitaEnPorteria(int persona, String tarjeta) {
        // The visit has an entry hour of 0800 on the test date, and the card is stored as given,
        // which may be empty.
        exec("insert into visitas (vis_fecha, vis_hora_ingreso, vis_fechahorasistema, vis_ip, per_id_visitante, vis_tarjeta) values ('20300304', '0800', '20300304 0800', 'porteria', ?, ?)",
                persona, tarjeta);
        return last("visitas", "vis_id");
    }

    private static String doc(String nro) {
        // A JSON fragment that begins with a comma, so it can be appended after the date field in
        // post().
        return ",\"nombres\":\"ANA MARIA\",\"apellidos\":\"RIOS\",\"nroDcto\":\"" + nro + "\",\"tipo\":\"Pasaporte\"";
    }

    private static HttpResponse<String> send(String user, String password, String json) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + "/desko.do")).POST(HttpRequest.BodyPublishers.ofString(json));
        if (user != null) {
            // The Authorization header is added only when a user is given, so a request without
            // credentials can be tested.
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        }
        return TestServer.client().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static String post(int reader, String date, String fields) throws Exception {
        // Clears the recorded outputs so each check sees only the channels opened by this reading.
        controller.inputs.clear();
        return send("desko", "PASSWORD_PLACEHOLDER", "{\"reader\":\"" + reader + "\",\"date\":\"" + date + "\"" + fields + "}").body();
    }

    private static String log() {
        // log_info holds bytes; the newest row is decoded as UTF-8 so accented messages compare
        // exactly.
        return new String((byte[]) value("select log_info from logs_controllers order by log_id desc"), StandardCharsets.UTF_8);
    }

    private static Object visita(String column, int id) {
        return value("select " + column + " from visitas where vis_id = ?", id);
    }

    @Test
    void documentReadEntersAndLeavesTheVisit() throws Exception {
        int persona = persona("D-5001");
        // A visit booked through an authorized event for 0900, with no entry hour yet.
        exec("insert into eventos (eve_autorizado) values (1)");
        exec("insert into fechas_evento (eve_id) values (?)", last("eventos", "eve_id"));
        exec("insert into visitas (vis_fecha, vis_hora_pgmada, vis_fechahorasistema, vis_ip, per_id_visitante, fev_id) values ('20300304', '0900', '20300301 1200', 'agenda', ?, ?)",
                persona, last("fechas_evento", "fev_id"));
        int visita = last("visitas", "vis_id");

        // The reading at 10:00 fills the entry hour with 1000, sets vis_ip to the controller's
        // name "Puerta" and replaces the stored first name with the one read from the document.
        assertEquals(OK, post(in, D + "10:00:00", doc("D-5001")));
        assertEquals("Registro editado con éxito", log());
        assertEquals("1000", visita("vis_hora_ingreso", visita));
        assertEquals("Puerta", visita("vis_ip", visita));
        assertEquals("ANA MARIA", value("select per_nombres from personas where per_id = ?", persona));
        assertEquals(1, ((Number) value("select count(*) from movimientos where vis_id = ? and lec_id = ?", visita, in)).intValue());
        assertEquals("[GPIO_CH0]", controller.inputs.toString());

        // Names the document type by its reference id under tipoDcto instead of by its text under
        // tipo; the exit must still find the visit.
        String byTipoDcto = doc("D-5001").replace("\"tipo\":\"Pasaporte\"", "\"tipoDcto\":" + value("select ref_id_tipodcto from personas where per_id = ?", persona));
        assertEquals(OK, post(out, D + "17:30:00", byTipoDcto));
        assertEquals("1730", visita("vis_hora_salida", visita));
        assertEquals("20300304", visita("vis_fecha_salida", visita));
        assertEquals("[GPIO_CH1]", controller.inputs.toString());

        // a document with no visit to enter is only logged
        assertEquals(INVALID, post(in, D + "10:00:00", doc("D-5002")));
        assertEquals("No se encontró registro de Ingreso", log());
        // The refused document does not create a person.
        assertNull(value("select per_id from personas where per_nrodcto = 'D-5002'"));
    }

    @Test
    void studentEntersOnTheLastDayOfValidity() throws Exception {
        int persona = persona("S-5301");
        exec("update personas set per_tipo_vis = 'ES' where per_id = ?", persona);
        exec("insert into estudiantes (per_id, est_vig_init, est_vig_fin) values (?, '20300301', '20300304')", persona);
        // A visit from 20300301 that is already closed, so the reading on the 4th must create a
        // new visit for that day.
        exec("insert into visitas (vis_fecha, vis_hora_ingreso, vis_fecha_salida, vis_hora_salida, vis_fechahorasistema, vis_ip, per_id_visitante) "
                + "values ('20300301', '0800', '20300301', '1200', '20300301 0800', 'porteria', ?)", persona);

        assertEquals(OK, post(in, D + "10:00:00", doc("S-5301")));
        assertEquals("1000", value("select vis_hora_ingreso from visitas where per_id_visitante = ? and vis_fecha = '20300304'", persona));
        // The 5th is past est_vig_fin 20300304, so the student is refused there while the 4th, the
        // last valid day, was accepted.
        assertEquals(INVALID, post(in, "2030-03-05 10:00:00", doc("S-5301")));
    }

    @Test
    void employeeCardFollowsProfileDatesAndSchedule() throws Exception {
        exec("insert into acceso_perfil (prf_nombre) values ('Turno desko')");
        int perfil = last("acceso_perfil", "prf_id");
        // The only schedule row allows day 2 from hour 8 to 17. The Monday readings match it and
        // the Tuesday reading does not.
        exec("insert into acceso_horario (prf_id, hor_day, hor_h1, hor_h2, hor_activo) values (?, 2, 8, 17, 1)", perfil);
        exec("insert into acceso_lector (prf_id, lec_id) values (?, ?)", perfil, in);
        int persona = persona("E-5101");
        // UID 5101 is valid from 20300301 to 20300331. Readings on 2030-02-25 and 2030-04-01 fall
        // outside that range and are reported as expired.
        exec("insert into empleados (per_id, emp_estado, emp_uid, prf_id, emp_fecha_inicio, emp_fecha_fin) values (?, '1', 5101, ?, '20300301', '20300331')",
                persona, perfil);
        String card = ",\"UID\":\"5101\"";

        post(in, D + "10:00:00", card);
        assertEquals("Registro creado con éxito", log());
        assertEquals("IN", value("select acc_tipo from accesos where per_id = ?", persona));
        assertEquals("[GPIO_CH0]", controller.inputs.toString());

        // 17:01 is past hour 17, so the right day is still refused for the time.
        post(in, D + "17:01:00", card);
        assertEquals("Hora no autorizada", log());
        post(in, "2030-03-05 10:00:00", card);
        assertEquals("Fecha no autorizada", log());
        post(in, "2030-02-25 10:00:00", card);
        assertEquals("Tarjeta expiró", log());
        post(in, "2030-04-01 10:00:00", card);
        assertEquals("Tarjeta expiró", log());
        // Only the entry reader is linked to the profile in acceso_lector, so the exit reader
        // refuses the card.
        post(out, D + "10:00:00", card);
        assertEquals("Operación no autorizada", log());
        post(in, D + "10:00:00", ",\"UID\":\"5109\"");
        assertEquals("UID Inválido", log());
        // Only the first reading made an access row. Each post clears the outputs, so the empty
        // list shows that the last, refused reading opened no channel.
        assertEquals(1, ((Number) value("select count(*) from accesos where per_id = ?", persona)).intValue());
        assertEquals("[]", controller.inputs.toString());
    }

    @Test
    void blacklistedPersonIsRefusedAndReported() throws Exception {
        // An in-process SMTP server on the controller stub's address. SMTP_HOST and SMTP_PORT are
        // pointed at it and restored in finally.
        GreenMail mail = new GreenMail(new ServerSetup(3025, "127.0.0.5", "smtp"));
        Object host = value("select par_valor from parametros where par_nombre = 'SMTP_HOST'");
        Object port = value("select par_valor from parametros where par_nombre = 'SMTP_PORT'");
        // The mailbox password is the decrypted SMTP_SENDER_PASS parameter, so the server's sender
        // can log in.
        mail.setUser("inncontrol@localhost", "inncontrol@localhost",
                Encrypter.decrypt((String) value("select par_valor from parametros where par_nombre = 'SMTP_SENDER_PASS'")));
        mail.start();
        try {
            exec("update parametros set par_valor = '127.0.0.5' where par_nombre = 'SMTP_HOST'");
            exec("update parametros set par_valor = '3025' where par_nombre = 'SMTP_PORT'");
            exec("insert into nodeseados (per_id, nod_estado) values (?, 1)", persona("N-5201"));

            // An active row in nodeseados refuses the person and also sends the alert mail checked
            // below.
            assertEquals(INVALID, post(in, D + "10:00:00", doc("N-5201")));
            assertEquals("Reserva de derecho de admisión", log());
            assertTrue(mail.waitForIncomingEmail(10000, 1));
            MimeMessage message = mail.getReceivedMessages()[0];
            assertEquals("Alerta de ingreso", message.getSubject());
            String body = ((MimeMultipart) message.getContent()).getBodyPart(0).getContent().toString();
            assertTrue(body.contains("Intento de ingreso de ANA MARIA RIOS, documento PA N-5201."), body);

            // attachments go beside the HTML body, not as an alternative to it
            EntityManager em = InnPerUnity.getInstance().createEntityManager();
            // The sender is built while the entity manager is open, and run only after it is
            // closed.
            EmailSender sender = new AlertMailSender(em, "Ana", "PA 1", "MAIL_NODESEADO_ASUNTO", "MAIL_NODESEADO_CONTENIDO").getInstance();
            em.close();
            MimeBodyPart adjunto = new MimeBodyPart();
            adjunto.setText("acta");
            adjunto.setFileName("acta.txt");
            sender.setAdjuntos(new MimeBodyPart[]{adjunto});
            sender.run();
            assertTrue(mail.waitForIncomingEmail(10000, 2));
            MimeMultipart parts = (MimeMultipart) mail.getReceivedMessages()[1].getContent();
            // With an attachment the message must be multipart/mixed: the body is part 0 and the
            // file is part 1.
            assertTrue(parts.getContentType().startsWith("multipart/mixed"), parts.getContentType());
            assertEquals("acta.txt", parts.getBodyPart(1).getFileName());
        } finally {
            mail.stop();
            exec("update parametros set par_valor = ? where par_nombre = 'SMTP_HOST'", host);
            exec("update parametros set par_valor = ? where par_nombre = 'SMTP_PORT'", port);
        }
    }

    @Test
    void antipassbackRefusesASecondEntry() throws Exception {
        visitaEnPorteria(persona("A-5501"), "");
        // With antipassback on, the second entry without an exit in between is refused.
        exec("update system_conf set sc_enable = 1 where sc_name = 'ANTIPASS_VISITAS'");
        try {
            assertEquals(OK, post(in, D + "10:00:00", doc("A-5501")));
            assertEquals(INVALID, post(in, D + "10:05:00", doc("A-5501")));
            assertEquals("ANTIPASSBACK", log());
        } finally {
            exec("update system_conf set sc_enable = 0 where sc_name = 'ANTIPASS_VISITAS'");
        }
    }

    /**
     * Creates an invoice, possibly void, an item and a visit linked to it, and a ticket for
     * service PISC with quantity 2 and counter 0. The ticket's UID is "53" followed by the invoice
     * id, so invoice 12 gives "5312".
     */
    private static int ticket(boolean nula, String caducidad) {
        exec("insert into facturas (fac_nula) values (?)", nula);
        int factura = last("facturas", "fac_id");
        exec("insert into items_factura (fac_id, itf_nombre) values (?, 'Luis Gomez; Piscina adultos')", factura);
        exec("insert into visitas (vis_fecha, vis_hora_ingreso, vis_fechahorasistema, vis_ip, per_id_visitante, fac_id) select '20300304', '0800', '20300304 0800', 'caja', per_id, ? from usuarios where usu_usuario = 'admin'",
                factura);
        exec("insert into tickets (itf_id, tic_uid, tic_cod_servicio, tic_cantidad, tic_contador, tic_fecha, tic_caducidad) values (?, ?, 'PISC', 2, 0, '2030-03-01 09:00:00', ?)",
                last("items_factura", "itf_id"), "53" + factura, java.sql.Date.valueOf(caducidad));
        return last("tickets", "tic_id");
    }

    @Test
    void ticketsInRecaudoMode() throws Exception {
        exec("insert into servicios (ser_codigo) values ('PISC')");
        // Links service PISC to the shared controller so its readers accept tickets for it while
        // RECAUDO is on.
        exec("insert into servicio_controlador (ser_id, con_id) values (?, ?)", last("servicios", "ser_id"), con);
        exec("update system_conf set sc_enable = 1 where sc_name = 'RECAUDO'");
        try {
            int ticket = ticket(false, "2030-03-04");
            String byId = ",\"idTicket\":" + ticket;
            String byCard = ",\"UID\":\"53" + last("facturas", "fac_id") + "\"";
            // An exit before any entry is invalid.
            post(out, D + "09:00:00", byId);
            assertEquals("Operación inválida", log());
            post(in, D + "10:00:00", byId);
            assertEquals("Registro creado con éxito", log());
            assertEquals("[GPIO_CH0]", controller.inputs.toString());
            post(out, D + "11:00:00", byId);
            assertEquals("Registro creado con éxito", log());
            assertEquals("[GPIO_CH1]", controller.inputs.toString());
            // Entry by the card UID counts against the same ticket as entry by id. After two
            // entries the counter reaches the quantity, 2, so the next entry is refused as
            // consumed.
            post(in, D + "12:00:00", byCard);
            assertEquals("Registro creado con éxito", log());
            post(in, D + "13:00:00", byId);
            assertEquals("Ticket consumido", log());
            assertEquals(2, value("select tic_contador from tickets where tic_id = ?", ticket));

            post(in, D + "10:00:00", ",\"idTicket\":" + ticket(false, "2030-03-03"));
            // A ticket that expired on the 3rd is refused on the 4th, and the message includes the
            // expiry timestamp.
            assertEquals("Ticket caducó el 2030-03-03 00:00:00", log());
            post(in, D + "10:00:00", ",\"idTicket\":" + ticket(true, "2030-03-04"));
            assertEquals("Anulada", log());
        } finally {
            exec("update system_conf set sc_enable = 0 where sc_name = 'RECAUDO'");
        }
    }

    @Test
    void barcodeStickerAndParkingCounter() throws Exception {
        int parking = controller(true);
        int pin = reader(parking, 0, 0);
        int pout = reader(parking, 1, 1);
        int visita = visitaEnPorteria(persona("B-5601"), "BC5601");

        // A sticker expiring 20300303 is expired on the 4th; one expiring on the reading day
        // itself is accepted.
        post(pin, D + "10:00:00", ",\"barcode\":\"BC5601\",\"caducidad\":\"20300303\"");
        assertEquals("Sticker Vencido", log());
        assertEquals(OK, post(pin, D + "10:00:00", ",\"barcode\":\"BC5601\",\"caducidad\":\"20300304\""));
        // Entry through the parking controller raises its cell counter from 0 to 1, and the exit
        // brings it back to 0.
        assertEquals(1, value("select con_contador_celdas from controladores where con_id = ?", parking));
        assertEquals(OK, post(pout, D + "18:00:00", ",\"barcode\":\"BC5601\""));
        assertEquals(0, value("select con_contador_celdas from controladores where con_id = ?", parking));
        assertEquals("1800", visita("vis_hora_salida", visita));
        // A barcode with no matching visit card is refused.
        post(pin, D + "10:00:00", ",\"barcode\":\"BC5609\"");
        assertEquals("Operación no autorizada", log());
    }

    @Test
    void credentialsAndMalformedReadings() throws Exception {
        String reading = "{\"reader\":\"" + in + "\",\"date\":\"2030-03-04 10:00\"}";
        // No header, a wrong password and the admin login are each refused with 401 and the same
        // body.
        for (HttpResponse<String> response : new HttpResponse[]{send(null, null, reading), send("desko", "x", reading), send("admin", "admin123", reading)}) {
            assertEquals(401, response.statusCode());
            assertEquals("{\"status\":1,\"message\":\"UNAUTHORIZED\"}", response.body());
        }
        HttpResponse<String> response = send("desko", "PASSWORD_PLACEHOLDER", reading);
        assertEquals(200, response.statusCode());
        // Valid credentials with a date that lacks seconds get HTTP 200 but the INVALID body.
        assertEquals(INVALID, response.body());
        // An unknown reader id gets status 1 with the message "data received".
        assertEquals("{\"status\":1,\"message\":\"data received\"}", post(999999, D + "10:00:00", doc("X-1")));
    }

    @Test
    void pollingAControllerProcessesItsReading() throws Exception {
        int visita = visitaEnPorteria(persona("P-5701"), "");
        EntityManager em = InnPerUnity.getInstance().createEntityManager();
        HardController hard = em.find(HardController.class, con);
        em.close();
        NormalOperator operator = new NormalOperator(InnPerUnity.getInstance());

        // The stub returns queued readings when polled. CHANEL0 maps to the entry reader on
        // channel 0, so the visit gets its entry hour.
        controller.readings.add("{\"chanel\":\"CHANEL0\",\"date\":\"2030-03-04 10:00:00\"" + doc("P-5701") + "}");
        controller.inputs.clear();
        operator.processVisitaController(hard);
        assertEquals("1000", visita("vis_hora_ingreso", visita));
        assertEquals("Registro editado con éxito", log());
        assertEquals("[GPIO_CH0]", controller.inputs.toString());

        // No reader uses channel 7, so the reading is only logged, with 7 stored in con_chanel.
        controller.readings.add("{\"chanel\":\"CHANEL7\",\"date\":\"2030-03-04 10:00:00\"" + doc("P-5701") + "}");
        operator.processVisitaController(hard);
        assertEquals("Canal no configurado", log());
        assertEquals(7, value("select con_chanel from logs_controllers order by log_id desc"));
    }
}
