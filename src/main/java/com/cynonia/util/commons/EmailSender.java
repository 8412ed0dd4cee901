/*
 * Sends one HTML email with optional attachments each time run is called, using the server, port,
 * user, password and alias from the EmailConnector. Constructors fix the connector, subject and
 * body and may set the TO list. cc, bcc, reply-to and attachments come from setters and must be
 * set before run. Any failure is logged through java.util.logging rather than thrown, so callers
 * cannot tell whether the mail went out.
 */
package com.cynonia.util.commons;

import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailSender implements Runnable {

    private final EmailConnector connector;
    /**
     * Each list may be null, meaning no recipients of that kind; the first constructor also leaves
     * to null.
     */
    private String[] to, cc, bcc;
    private String replayTo;
    private final String SUBJECT, CONTENT;
    private MimeBodyPart[] adjuntos;

    public EmailSender(EmailConnector connector, String emailSubject, String emailContent) {
        this.connector = connector;
        this.SUBJECT = emailSubject;
        this.CONTENT = emailContent;
    }

    public EmailSender(EmailConnector connector, String email, String emailSubject, String emailContent) {
        this.connector = connector;
        this.SUBJECT = emailSubject;
        this.CONTENT = emailContent;
        this.to = new String[]{email};
    }

    public EmailSender(EmailConnector connector, String[] email, String emailSubject, String emailContent) {
        this.connector = connector;
        this.SUBJECT = emailSubject;
        this.CONTENT = emailContent;
        this.to = email;
    }
    @Override
    public void run() {
        try {
            // The JVM-wide system properties are only defaults here, so each run keeps its own
            // connector's SMTP settings.
            Properties props = new Properties(System.getProperties());
            // SMTP login and STARTTLS are turned on with the connector's host and port, and the
            // server's identity is checked against its certificate.
            props.put("mail.smtp.auth", true);
            props.put("mail.smtp.host", connector.getParServer());
            props.put("mail.smtp.port", connector.getParPort());            
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.ssl.checkserveridentity", "true");
            props.put("mail.transport.protocol", "smtp");
            final String username = connector.getParUser();
            final String password = connector.getParPasswd();
            // Session.getInstance builds a fresh session for each run, so different connectors
            // never share credentials.
            Session session = Session.getInstance(props,
                    new Authenticator() {
                        protected PasswordAuthentication getPasswordAuthentication() {
                            return new PasswordAuthentication(username, password);
                        }
                    });
            MimeMessage message = new MimeMessage(session);
            if (to != null) {
                // Addresses are added one at a time; a single malformed entry throws
                // AddressException, and the whole message is abandoned and logged.
                for (String address : to) {
                    InternetAddress[] toAddresses = {new InternetAddress(address)};
                    message.addRecipients(Message.RecipientType.TO, toAddresses);
                }
            }
            if (cc != null) {
                for (String address : cc) {
                    InternetAddress[] ccAddresses = {new InternetAddress(address)};
                    message.addRecipients(Message.RecipientType.CC, ccAddresses);
                }
            }
            if (bcc != null) {
                for (String address : bcc) {
                    InternetAddress[] bccAddresses = {new InternetAddress(address)};
                    message.addRecipients(Message.RecipientType.BCC, bccAddresses);
                }
            }
            message.setSubject(SUBJECT);
            message.setSentDate(new Date());            
            // From is set only when the connector has an alias.
            if (connector.getAlias() != null) {
                message.setFrom(new InternetAddress(connector.getAlias()));
            }
            // Three header styles mark the mail as high priority for different mail clients.
            message.setHeader("X-Priority", "1");
            message.setHeader("X-MSMail-Priority", "High");
            message.setHeader("Importance", "High");
            // replayTo becomes the single Reply-To address when set.
            if (replayTo != null) {
                InternetAddress[] addresses = {new InternetAddress(replayTo)};
                message.setReplyTo(addresses);
            }
            // Attachments are added to the same "mixed" multipart as the HTML part.
            Multipart multiPart = new MimeMultipart("mixed");
            // The body is always the first part, sent as UTF-8 HTML; attachments follow in array
            // order.
            MimeBodyPart htmlPart = new MimeBodyPart();
            htmlPart.setContent(CONTENT, "text/html; charset=utf-8");
            multiPart.addBodyPart(htmlPart);
            if (adjuntos != null) {
                for (MimeBodyPart part : adjuntos) {
                    multiPart.addBodyPart(part);
                }
            }
            message.setContent(multiPart);
            // The transport is connected with the session's settings and closed in finally even
            // when sending fails; the message itself is sent by the static Transport.send.
            Transport transport = session.getTransport();
            transport.connect();
            try {
                Transport.send(message);
            } finally {
                transport.close();
            }
        } catch (Exception ex) {
            // Logged at SEVERE with no message text; nothing is rethrown.
            Logger.getLogger(EmailSender.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * @return the to
     */
    public String[] getTo() {
        return to;
    }

    /**
     * @param to the to to set
     */
    public void setTo(String[] to) {
        // Stores the array itself, so changes made to it before run are what gets sent.
        this.to = to;
    }

    /**
     * @return the cc
     */
    public String[] getCc() {
        return cc;
    }

    /**
     * @param cc the cc to set
     */
    public void setCc(String[] cc) {
        this.cc = cc;
    }

    /**
     * @return the bcc
     */
    public String[] getBcc() {
        return bcc;
    }

    /**
     * @param bcc the bcc to set
     */
    public void setBcc(String[] bcc) {
        this.bcc = bcc;
    }

    /**
     * @return the replayTo
     */
    public String getReplayTo() {
        return replayTo;
    }

    /**
     * @param replayTo the replayTo to set
     */
    public void setReplayTo(String replayTo) {
        this.replayTo = replayTo;
    }

    /**
     * @return the adjuntos
     */
    public MimeBodyPart[] getAdjuntos() {
        return adjuntos;
    }

    /**
     * @param adjuntos the adjuntos to set
     */
    public void setAdjuntos(MimeBodyPart[] adjuntos) {
        // Parts are appended after the HTML body, in array order, when run builds the message.
        this.adjuntos = adjuntos;
    }
}
