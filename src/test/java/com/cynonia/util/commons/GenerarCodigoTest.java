/*
 * Checks that GenerarCodigo builds one-page visitor passes and identification credentials as PDFs
 * with the expected text. The test writes a blank PNG logo into target and builds a pass of type B
 * and of type A, each with an in-memory photo. It reads each pass back with iText to check the
 * code, the name, the visitor label and the page width. It then loads the admin's Persona through
 * a JPA EntityManager and checks the credential's labels and its embedded images.
 */
package com.cynonia.util.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynonia.TestDatabase;
import com.cynonia.inncontrol.beans.Persona;
import com.cynonia.util.InnPerUnity;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;

class GenerarCodigoTest {

    /**
     * Encodes a blank RGB image of w by h pixels as PNG bytes, so logos and photos need no files
     * on disk; other test classes reuse it.
     */
    static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    void passesAndCredentialCarryTheirCodes() throws Exception {
        TestDatabase.init();
        File logo = new File("target/logo-pase.png");
        Files.write(logo.toPath(), png(100, 40));
        for (String tipo : new String[]{"B", "A"}) {
            File pase = new File("target/pase-" + tipo + ".pdf");
            // The code passed in ends with the type letter, so each pass can be told apart in its
            // extracted text.
            GenerarCodigo.CrearPDF("V00012" + tipo, "Ana María Pérez", "2024-05-06 10:30", pase.getPath(), logo.getPath(), tipo, png(120, 160));
            PdfReader reader = new PdfReader(pase.getPath());
            String text = PdfTextExtractor.getTextFromPage(reader, 1);
            assertTrue(text.contains("V00012" + tipo) && text.contains("Ana María Pérez"), text);
            assertEquals(tipo.equals("B"), text.contains("Visitante"), text);
            // Width is rounded because iText reports page sizes as floats in points.
            assertEquals(tipo.equals("B") ? 148 : 80, Math.round(reader.getPageSize(1).getWidth()));
            assertEquals(1, reader.getNumberOfPages());
        }
        EntityManager em = InnPerUnity.getInstance().createEntityManager();
        try {
            // Finds the person behind the admin login by the primary key read straight from the
            // usuarios table.
            Persona admin = em.find(Persona.class, TestDatabase.value("select per_id from usuarios where usu_usuario = 'admin'"));
            byte[] pdf = GenerarCodigo.CreateIdentification(admin, logo.getPath(), png(90, 120), "InnControl", null, "ABC123", "Torre 2").toByteArray();
            PdfReader reader = new PdfReader(pdf);
            String text = PdfTextExtractor.getTextFromPage(reader, 1);
            assertTrue(text.contains("CÓDIGO DE IDENTIFICACIÓN") && text.contains("Cédula de Ciudadanía") && text.contains("Placa ABC123"), text);
            // logo, photo and PDF417 code
            assertEquals(3, reader.getPageResources(1).getAsDict(PdfName.XOBJECT).size());
        } finally {
            em.close();
        }
    }
}
