/*
 * Builds an HTML alert email from configuration rows looked up by name through the
 * Parametro.findByNombre named query. The constructor only stores the entity manager, the person
 * and document values and the names of the subject and body rows. getInstance does all the
 * lookups, fills the body template, wraps it in a fixed HTML layout with an organization footer
 * and returns a new EmailSender. Each call runs the queries again and replaces the mailcontroller
 * field.
 */
package com.cynonia.util;

import com.cynonia.inncontrol.beans.Parametro;
import com.cynonia.security.Encrypter;
import com.cynonia.util.commons.EmailConnector;
import com.cynonia.util.commons.EmailSender;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class AlertMailSender {

    private final EntityManager em;
    private final String persona;
    private final String documento;
    private final String nombreContenido;
    private final String nombreAsunto;
    /**
     * Holds the sender built by the last getInstance call; it is null until getInstance has run
     * once.
     */
    EmailSender mailcontroller;


    public AlertMailSender(EntityManager em, String persona, String documento, String nombreAsunto, String nombreContenido) {
        this.persona = persona;
        this.documento = documento;
        this.nombreContenido = nombreContenido;
        this.nombreAsunto = nombreAsunto;
        this.em = em;
    }

    public EmailSender getInstance() throws Exception {
        // One Query object serves every lookup, and each setParameter call overwrites the nombre
        // value before the next getSingleResult. getSingleResult throws when a name has no row or
        // more than one row, so each looked-up name must exist exactly once.
        Query query = em.createNamedQuery("Parametro.findByNombre");
        Parametro host = (Parametro) query.setParameter("nombre", "SMTP_HOST").getSingleResult();
        Parametro hostPort = (Parametro) query.setParameter("nombre", "SMTP_PORT").getSingleResult();
        Parametro sender = (Parametro) query.setParameter("nombre", "SMTP_SENDER").getSingleResult();
        Parametro senderPass = (Parametro) query.setParameter("nombre", "SMTP_SENDER_PASS").getSingleResult();
        EmailConnector connector = new EmailConnector();
        connector.setParServer(host.getValor());
        connector.setParPort(hostPort.getValor());
        connector.setParUser(sender.getValor());
        // The stored password is decrypted with Encrypter before it reaches the connector, and the
        // sender address serves as both the user name and the alias.
        connector.setParPasswd(Encrypter.decrypt(senderPass.getValor()));
        connector.setAlias(sender.getValor());

        //--> destinations
        Parametro receiver = (Parametro) query.setParameter("nombre", "SMTP_RECEIVER").getSingleResult();
        // The mail uses the valor of the rows named nombreAsunto and nombreContenido.
        Parametro asunto = (Parametro) query.setParameter("nombre", nombreAsunto).getSingleResult();
        Parametro cont = (Parametro) query.setParameter("nombre", nombreContenido).getSingleResult();
        // Every <n> becomes persona and every <d> becomes documento. For example, the template
        // "Registro de <n>, doc <d>" with the values P and 7 gives "Registro de P, doc 7". Both
        // values must be non-null, because String.replace throws on a null replacement.
        String x = cont.getValor().replace("<n>", persona);
        x = x.replace("<d>", documento);

        Parametro org = (Parametro) query.setParameter("nombre", "organization").getSingleResult();
        Parametro orgAddress = (Parametro) query.setParameter("nombre", "org_address").getSingleResult();
        Parametro orgPhone = (Parametro) query.setParameter("nombre", "org_telefono").getSingleResult();

        // The filled text becomes the body paragraph of the card, and the organization, address
        // and phone rows form the footer, one per line.
        String content = "<div style=\"background: #F7F7F7; padding: 50px 10px;\">\n" +
                "<div style=\"max-width: 650px; width: 100%; background: #fff; font-family: Helvatica, Arial; font-size: 1rem; line-height: 1.2; margin: 0 auto; box-shadow: 0px 5px 20px 0px rgba(0,0,0, 0.03);\">\n" +
                "<div>\n" +
                "<img style=\"width: 100%;\" src=\"http://www.company.example/mail/imgFechas.jpg\">\n" +
                "</div>\n" +
                "<div style=\"padding: 0px 30px 30px 30px; color: #555; text-align: justify;\">\n" +
                "<br>\n" +
                "<p>" + x + "</p>\n" +
                "<br>\n" +
                "<i style=\"color: #a0a0a0; font-size: .7em;\">Este mensaje es de caracter informativo y no necesita ser respondido!</i>\n" +
                "<div style=\"max-width: 400px; margin: 50px auto 10px;\">\n" +
                "<img src=\"http://www.company.example/mail/logo.png\" style=\"width: 100%;\">\n" +
                "</div>\n" +
                "</div>\n" +
                "</div>\n" +
                "<div style=\"text-align: center; font-size: .8em; color: #B5B5B4; margin: 28px 0 40px; font-family: Helvatica, Arial;\">\n" +
                "<p>\n" +
                org.getValor() + "<br>\n" +
                orgAddress.getValor() + "<br>\n" +
                orgPhone.getValor() + "\n" +
                "</p>\n" +
                "</div>\n" +
                "</div>";
        // The recipient comes from the SMTP_RECEIVER row, not from the constructor arguments.
        mailcontroller = new EmailSender(connector, receiver.getValor(), asunto.getValor(), content);
        return mailcontroller;
    }
}
