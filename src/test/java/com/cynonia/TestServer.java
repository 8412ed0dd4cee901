/*
 * start builds the server lazily under a class lock and records its base URL. request puts that
 * URL in front of every path, so start must run before get or post. Each HttpClient from client
 * has its own cookie store, so one client keeps a session across calls while separate clients act
 * as separate visitors. get and post add HTTP Basic credentials when a user is given.
 */
package com.cynonia;

import com.cynonia.inncontrol.beans.Usuario;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application in an embedded Jetty with its own web.xml and struts-config, on a copy of
 * src/main/webapp under target/ and the test database; one per test run.
 */
public final class TestServer {

    public static final File WEBAPP = new File("target/test-webapp");
    private static Server server;
    private static String base;

    private TestServer() {
    }

    /** Starts the application once. */
    public static synchronized String start() throws Exception {
        if (server == null) {
            // Sets h2.baseDir before the web application opens any persistence unit, so the
            // application uses the test database.
            TestDatabase.init();
            FileUtils.deleteDirectory(WEBAPP);
            // The context runs on this copy, so anything written under the webapp root goes to
            // target/ and src/main/webapp stays as it is.
            FileUtils.copyDirectory(new File("src/main/webapp"), WEBAPP);
            // Port 0 lets the system pick a free port; the real port is read back from the
            // connector once the server has started.
            server = new Server(0);
            // Adds annotation scanning ahead of jetty-web.xml processing; without it only servlets
            // and filters declared in XML would be registered.
            Configuration.ClassList.setServerDefault(server).addBefore(
                    "org.eclipse.jetty.webapp.JettyWebXmlConfiguration", "org.eclipse.jetty.annotations.AnnotationConfiguration");
            WebAppContext context = new WebAppContext(WEBAPP.getPath(), "/");
            // Parent-first loading makes the application use the test classpath's copies of shared
            // classes, so the application and the tests see the same static state.
            context.setParentLoaderPriority(true);
            // The guard-round action is not part of this program: this servlet stands for it.
            context.addServlet(RonderoServlet.class, "/minuta/loggingRondero.do");
            server.setHandler(context);
            server.start();
            base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        }
        return base;
    }

    public static HttpClient client() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    public static HttpResponse<String> get(HttpClient client, String path, String user, String password) throws IOException, InterruptedException {
        return client.send(request(path, user, password).GET().build(), HttpResponse.BodyHandlers.ofString());
    }

    public static HttpResponse<String> post(HttpClient client, String path, String user, String password, String... form) throws IOException, InterruptedException {
        StringBuilder body = new StringBuilder();
        // form holds name and value pairs, and only the values are URL-encoded. For example, ("a",
        // "1", "b", "x y") becomes a=1&b=x+y. An odd count fails on form[i + 1].
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        return client.send(request(path, user, password).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static HttpRequest.Builder request(String path, String user, String password) {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(base + path));
        // With a null user no Authorization header is sent, so the request arrives without
        // credentials.
        if (user != null) {
            builder.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        }
        return builder;
    }

    /** Answers the user that UserFilter put in the request attribute user_r, or "none". */
    public static class RonderoServlet extends HttpServlet {
        @Override
        protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
            Usuario rondero = (Usuario) request.getAttribute("user_r");
            response.getWriter().print(rondero == null ? "none" : rondero.getUsuario());
        }
    }

    /** The stored form that Encrypter.decrypt reads, for rows and links that the tests make. */
    public static String encrypt(String value) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("Cyn0n1a!InnCtrl#".getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
    }
}
