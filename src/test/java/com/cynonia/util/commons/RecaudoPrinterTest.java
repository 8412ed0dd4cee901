package com.cynonia.util.commons;

import static com.cynonia.TestDatabase.exec;
import static com.cynonia.TestDatabase.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynonia.TestServer;
import com.cynonia.inncontrol.beans.Factura;
import com.cynonia.inncontrol.beans.Ticket;
import com.cynonia.util.InnPerUnity;
import com.cynonia.util.RecaudoPrinter;
import com.cynonia.util.config.InitConfig;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.util.MessageResources;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RecaudoPrinterTest {

    @BeforeAll
    static void server() throws Exception {
        TestServer.start();
    }

    /** A station and a session: invoice 101 in cash (taxed item with discount and a tax-free one),
     *  102 by card, 103 voided and remisión 7 with a printed ticket and a card. */
    private static int sesion(String estacion) {
        exec("insert into estaciones (est_id, est_nombre, est_ip) select coalesce(max(est_id), 0) + 1, ?, '10.0.0.1' from estaciones", estacion);
        exec("insert into sesiones (est_id, ses_usuario, ses_resolucion, ses_fecha_inicio, ses_base, ses_caja) select est_id, 'cajero1', "
                + "'18760000001 de 2024', getdate(), '100.000', '134.420' from estaciones where est_nombre = ?", estacion);
        int ses = (Integer) value("select max(ses_id) from sesiones");
        exec("insert into referencias (ref_nombre, mae_id) select 'Tarjeta', min(mae_id) from maestros");
        int f = factura(ses, "101", 0, 0, null, "26.420", "30.000");
        item(f, "Piscina;Adulto", "11.900", 2, "IVA", "19", "1.190", "Afiliado");
        item(f, "Parqueadero;Hora", "5.000", 1, "Exento", "0", null, null);
        item(factura(ses, "102", 0, 0, value("select max(ref_id) from referencias"), "10.000", "10.000"), "Piscina;Niño", "10.000", 1, "Exento", "0", null, null);
        item(factura(ses, "103", 0, 1, null, "5.000", "5.000"), "Piscina;Niño", "5.000", 1, "Exento", "0", null, null);
        int r = item(factura(ses, "7", 1, 0, null, "8.000", "10.000"), "Piscina;Adulto", "4.000", 2, "IVA", "19", null, null);
        exec("insert into tickets (itf_id, tic_uid, tic_cod_servicio, tic_cantidad, tic_fecha, tic_caducidad) values (?, null, 'PIS', 2, getdate(), '2030-01-31')", r);
        exec("insert into tickets (itf_id, tic_uid, tic_cod_servicio, tic_cantidad, tic_fecha, tic_caducidad) values (?, 'A1B2', 'PIS', 1, getdate(), '2030-01-31')", r);
        return ses;
    }

    private static int factura(int ses, String numero, int remision, int nula, Object medio, String valor, String efectivo) {
        exec("insert into facturas (ses_id, fac_prefijo, fac_numero, fac_fecha, fac_concepto, fac_cliente, fac_cliente_doc, fac_valor, fac_efectivo, "
                + "ref_id_medio, fac_resolucion, fac_usuario, fac_remision, fac_nula) values (?, 'FV', ?, getdate(), 'Ingreso', 'Club Norte', '800123', ?, ?, ?, "
                + "'18760000001 de 2024', 'cajero1', ?, ?)", ses, numero, valor, efectivo, medio, remision, nula);
        return (Integer) value("select max(fac_id) from facturas");
    }

    private static int item(int fac, String nombre, String valor, int cantidad, String impuesto, String porcentaje, String descuento, String desc) {
        exec("insert into items_factura (fac_id, itf_nombre, itf_valor, itf_cantidad, itf_impuesto, itf_valor_impuesto, itf_descuento, itf_descuento_desc) "
                + "values (?, ?, ?, ?, ?, ?, ?, ?)", fac, nombre, valor, cantidad, impuesto, porcentaje, descuento, desc);
        return (Integer) value("select max(itf_id) from items_factura");
    }

    private static HttpServletRequest request(String ip, String android) {
        ClassLoader loader = RecaudoPrinterTest.class.getClassLoader();
        Object session = Proxy.newProxyInstance(loader, new Class<?>[]{HttpSession.class}, (p, m, a) -> "android".equals(a[0]) ? android : null);
        return (HttpServletRequest) Proxy.newProxyInstance(loader, new Class<?>[]{HttpServletRequest.class},
                (p, m, a) -> m.getName().equals("getRemoteAddr") ? ip : m.getName().equals("getSession") ? session : null);
    }

    private static String text(byte[] pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf);
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, i)).append("\n--\n");
        }
        return text.toString();
    }

    private static Factura factura(EntityManager em, int ses, String numero) {
        return em.createQuery("SELECT f FROM Factura f WHERE f.sesion.id = :s AND f.numero = :n", Factura.class)
                .setParameter("s", ses).setParameter("n", numero).getSingleResult();
    }

    @Test
    void cashCloseStoresItsPdfForTheCallerOrAnswersAndroid() throws Exception {
        int ses = sesion("Taquilla cierre");
        exec("insert into printing (prn_ip, prn_file, prn_date, prn_paginas) values ('10.0.0.91', ?, getdate(), 3)", "viejo".getBytes());
        assertNull(SessionListener.closeSesionProcess(ses, "134.000", request("10.0.0.91", null)));
        assertEquals(1, value("select count(*) from printing where prn_ip = '10.0.0.91' and prn_paginas is null and prn_width = '7.2' and prn_height = '14'"));
        String text = text((byte[]) value("select prn_file from printing where prn_ip = '10.0.0.91'"));
        for (String line : new String[]{"RAZÓN SOCIAL INNCONTROL", "Estación Taquilla cierre", "Resolución 18760000001 de 2024", "Factura 101\nInicial",
                "Factura 103\nFinal", "\n$34.420\nTarjeta $10.000", "Saldo $9.580", "Facturas 4\nAnuladas 1", "4 Piscina;Adulto", "Afiliado 2", "CAJERO CAJERO1"}) {
            assertTrue(text.contains(line), line + " in " + text);
        }
        assertEquals("134.000", value("select ses_caja_out from sesiones where ses_id = ? and ses_fecha_fin is not null", ses));

        int android = sesion("Taquilla android");
        JSONArray jobs = SessionListener.closeSesionProcess(android, "134.000", request("10.0.0.92", "true"));
        List<Object> lines = jobs.getJSONObject(0).getJSONArray("lines").toList();
        assertTrue(lines.containsAll(List.of("Estación Taquilla android", "Factura Inicial 101", "Factura Final 103", "Tarjeta $10.000", "Saldo $9.580",
                "Anuladas 1", "1  Piscina;Niño", "Afiliado  2")), lines.toString());
        assertEquals(0, value("select count(*) from printing where prn_ip = '10.0.0.92'"));
        assertEquals("134.000", value("select ses_caja_out from sesiones where ses_id = ? and ses_fecha_fin is not null", android));
    }

    @Test
    void printPickupServesTheStationsPdfForTwoSeconds() throws Exception {
        Object recaudo = value("select sc_enable from system_conf where sc_name = 'RECAUDO'");
        EntityManager em = InnPerUnity.getInstance().createEntityManager();
        try {
            exec("update system_conf set sc_enable = 1 where sc_name = 'RECAUDO'");
            InitConfig.findSystenConfigs(em);
            SessionListener.closeSesionProcess(sesion("Taquilla magistro"), "0", request("127.0.0.1", null));
            HttpResponse<byte[]> pdf = print("");
            assertEquals("filename=credential.pdf", pdf.headers().firstValue("Content-Disposition").get());
            assertEquals(List.of("7.2", "14"), List.of(pdf.headers().firstValue("w").get(), pdf.headers().firstValue("h").get()));
            assertTrue(text(pdf.body()).contains("Estación Taquilla magistro"));

            exec("insert into printing (prn_ip, prn_file, prn_date, prn_paginas) values ('10.0.0.93', ?, getdate(), 2)", pdf.body());
            // another station's print only for a logged-in user
            assertTrue(print("?address=10.0.0.93").headers().firstValue("qP").isEmpty());
            assertEquals("2", print("?address=10.0.0.93", "admin:admin123").headers().firstValue("qP").get());
            exec("update printing set prn_date = ? where prn_ip = '10.0.0.93'", new Timestamp(System.currentTimeMillis() - 3000));
            HttpResponse<byte[]> late = print("?address=10.0.0.93", "admin:admin123");
            assertTrue(late.headers().firstValue("Content-Disposition").isEmpty());
            assertEquals(0, late.body().length);
        } finally {
            exec("update system_conf set sc_enable = ? where sc_name = 'RECAUDO'", recaudo);
            InitConfig.findSystenConfigs(em);
            em.close();
        }
    }

    private static HttpResponse<byte[]> print(String query, String... login) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(TestServer.start() + "/magistro/print.do" + query));
        for (String user : login) {
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes()));
        }
        return TestServer.client().send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    @Test
    void invoiceAndPurchasePrintItemsTaxesAndTickets() throws Exception {
        int ses = sesion("Taquilla factura");
        MessageResources resources = MessageResources.getMessageResources("com/innt3gra/inncontrol/struts/ApplicationResource");
        EntityManager em = InnPerUnity.getInstance().createEntityManager();
        try {
            Factura factura = factura(em, ses, "101");
            String text = text(RecaudoPrinter.getFacturaFile(factura, em, resources).toByteArray());
            for (String line : new String[]{"Factura No. FV 101", "$5.000*1 $5.000", "$10.000*2 $18.000\nDescuento Afiliado \n- $1.000*2", "Total bruto $23.000",
                    "Exento 0% $0\nIVA 19% $3.420\nTotal a pagar $26.420\nEfectivo $30.000\nCambio $3.580", "Resolución DIAN: 18760000001 de 2024\nGracias por su compra"}) {
                assertTrue(text.contains(line), line + " in " + text);
            }
            List<Object> lines = RecaudoPrinter.getJsonFactura(em, factura, resources).toList();
            assertTrue(lines.containsAll(List.of("$10.000*2   -$1.000*2 = $18.000", "IVA  19%  $3.420", "Cambio $3.580")), lines.toString());
            assertTrue(RecaudoPrinter.getJsonFactura(em, factura(em, ses, "102"), resources).toList().contains("Tarjeta $10.000"));
            // one tax name at two rates gives two groups
            int dosTasas = factura(ses, "104", 0, 0, null, "22.400", "22.400");
            item(dosTasas, "Toalla", "11.900", 1, "IVA", "19", null, null);
            item(dosTasas, "Gaseosa", "10.500", 1, "IVA", "5", null, null);
            lines = RecaudoPrinter.getJsonFactura(em, factura(em, ses, "104"), resources).toList();
            assertTrue(lines.containsAll(List.of("IVA  5%  $500", "IVA  19%  $1.900", "Total bruto $20.000")), lines.toString());

            Factura remision = factura(em, ses, "7");
            ArrayList<Ticket> tickets = new ArrayList<>(em.createQuery("SELECT t FROM Ticket t WHERE t.itemFactura.factura = :f ORDER BY t.id", Ticket.class)
                    .setParameter("f", remision).getResultList());
            byte[] logo = GenerarCodigoTest.png(90, 40);
            String[] pages = text(RecaudoPrinter.getPurchaseFile(em, factura, tickets, logo, resources).toByteArray()).split("\n--\n");
            assertEquals(2, pages.length);
            assertTrue(pages[0].contains("Factura No. FV 101") && pages[1].contains("TIQUETE DE INGRESO #1") && pages[1].contains("Nro Fact 101"));
            pages = text(RecaudoPrinter.getPurchaseFile(em, remision, tickets, logo, resources).toByteArray()).split("\n--\n");
            assertEquals(1, pages.length);
            assertTrue(pages[0].contains("Nro Rem 7 Cantidad 2") && pages[0].contains("Caduca 2030-01-31"), pages[0]);

            JSONObject ticket = RecaudoPrinter.getJsonTicket(1, tickets.get(0), "Piscina", logo, remision);
            assertTrue(ticket.getJSONArray("lines").toList().contains("Nro Rem 7"));
            String code = String.format("\u0005%010d\tPIS\t%s\u0005", tickets.get(0).getId(), new SimpleDateFormat("yyyyMMdd").format(new Date()));
            assertEquals(code, new String(Base64.getDecoder().decode(ticket.getString("code"))));
            // without a number the ticket keeps its expiry row
            exec("update facturas set fac_numero = '0' where fac_id = ?", remision.getId());
            em.refresh(remision);
            text = text(RecaudoPrinter.getPurchaseFile(em, remision, tickets, logo, resources).toByteArray());
            assertTrue(text.contains("Caduca 2030-01-31") && !text.contains("Nro Rem"), text);
        } finally {
            em.close();
        }
    }
}
