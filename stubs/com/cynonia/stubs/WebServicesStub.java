package com.cynonia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the outside web services SMILEASY, SPORTILLA, COLMEDICOS and APORTES_LINEA, over
 * HTTPS with a certificate for localhost and the bind address that keytool makes at start in a
 * PKCS12 file (password "changeit"), which clients trust through javax.net.ssl.trustStore. It
 * answers from a JSON data file (sections smileasy, sportilla, colmedicos, aportes), held in
 * memory and updated there:
 * <ul>
 * <li>POST /smileasy/token (Basic usuario:clave) gives {status:2,message:token}; POST
 * /smileasy/data (desde, hasta) the registros not yet updated whose fecha hora lie between them
 * (a registro without fecha/hora entered at start); /smileasy/update (registro) marks one updated;
 * /smileasy/image (registro) serves its "imagen" decoded from Base64, 404 without one.</li>
 * <li>POST /sportilla/login (email, password) gives {token} (401 for a wrong password, no token for
 * an unknown email); GET /sportilla/data (Bearer) the data of that user, no data for an unknown
 * token.</li>
 * <li>GET /colmedicos/certificacion?documento= (Bearer token) gives the certificacion of that
 * document, a mensaje when there is none.</li>
 * <li>POST /aportes/reporte (Basic; periodo yyyyMM, tipoDcto, nroDcto, codigo) gives the registros
 * of that afiliado: ARL of periodo and EPS of the next month, both paid on diaPago of the next
 * month; none for an unknown afiliado.</li>
 * </ul>
 * Run: java stubs/com/cynonia/stubs/WebServicesStub.java address port data.json [keystore.p12]
 */
public class WebServicesStub implements Closeable {

    public final Map<String, Object> data;
    private final HttpsServer server;
    private final Map<String, Map<String, Object>> tokens = new HashMap<>();

    @SuppressWarnings("unchecked")
    public WebServicesStub(String address, int port, File dataFile, File keystore) throws Exception {
        data = (Map<String, Object>) new Json(Files.readString(dataFile.toPath())).value();
        LocalDateTime start = LocalDateTime.now();
        for (Map<String, Object> reg : list(section("smileasy"), "registros")) {
            reg.putIfAbsent("fecha", start.toLocalDate().toString());
            reg.putIfAbsent("hora", start.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        }
        keystore.delete();
        keystore.getAbsoluteFile().getParentFile().mkdirs();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "localhost", "-keyalg", "RSA", "-validity", "30", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:" + address, "-storetype", "PKCS12", "-keystore", keystore.getPath(),
                "-storepass", "changeit").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(keystore, "changeit".toCharArray()), "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(address, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        form.putAll(form(ex.getRequestURI().getRawQuery()));
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String path = ex.getRequestURI().getPath();
        Object answer;
        int status = 200;
        try {
            answer = answer(path, form, auth == null ? "" : auth);
        } catch (SecurityException e) {
            status = 401;
            answer = Map.of("error", e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = Map.of("error", String.valueOf(e.getMessage()));
        }
        byte[] body;
        if (answer instanceof byte[]) {
            body = (byte[]) answer;
        } else if (answer == null) {
            status = 404;
            body = new byte[0];
        } else {
            body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        System.out.println("ws " + ex.getRequestMethod() + " " + path + " " + form.keySet() + " -> " + status);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private Object answer(String path, Map<String, String> form, String auth) {
        switch (path) {
            case "/smileasy/token": {
                Map<String, Object> s = section("smileasy");
                basic(auth, s);
                String token = UUID.randomUUID().toString();
                tokens.put(token, s);
                return Map.of("status", 2, "message", token);
            }
            case "/smileasy/data": {
                bearer(auth, "smileasy");
                List<Object> regs = new ArrayList<>();
                for (Map<String, Object> reg : list(section("smileasy"), "registros")) {
                    String at = reg.get("fecha") + " " + reg.get("hora");
                    if (!Boolean.TRUE.equals(reg.get("actualizado")) && at.compareTo(form.get("desde")) >= 0
                            && at.compareTo(form.get("hasta")) <= 0) {
                        Map<String, Object> copy = new LinkedHashMap<>(reg);
                        copy.remove("imagen");
                        regs.add(copy);
                    }
                }
                return Map.of("status", 2, "data", regs);
            }
            case "/smileasy/update":
            case "/smileasy/image": {
                bearer(auth, "smileasy");
                for (Map<String, Object> reg : list(section("smileasy"), "registros")) {
                    if (String.valueOf(reg.get("id")).equals(form.get("registro"))) {
                        if (path.endsWith("image")) {
                            return reg.get("imagen") == null ? null : Base64.getDecoder().decode((String) reg.get("imagen"));
                        }
                        reg.put("actualizado", true);
                        return Map.of("status", 2, "message", "OK");
                    }
                }
                return path.endsWith("image") ? null : Map.of("status", -1, "message", "Registro no existe");
            }
            case "/sportilla/login":
                for (Map<String, Object> user : list(section("sportilla"), "usuarios")) {
                    if (user.get("email").equals(form.get("email"))) {
                        if (!user.get("password").equals(form.get("password"))) {
                            throw new SecurityException("Clave inválida");
                        }
                        String token = UUID.randomUUID().toString();
                        tokens.put(token, user);
                        return Map.of("token", token);
                    }
                }
                return Map.of("error", "Usuario no registrado");
            case "/sportilla/data": {
                if (!auth.startsWith("Bearer ")) {
                    throw new SecurityException("Token requerido");
                }
                Map<String, Object> user = tokens.get(auth.substring(7));
                return user == null || !user.containsKey("email") ? Map.of("error", "Token inválido") : Map.of("data", user.get("data"));
            }
            case "/colmedicos/certificacion": {
                Map<String, Object> s = section("colmedicos");
                if (!auth.equals("Bearer " + s.get("token"))) {
                    throw new SecurityException("Token inválido");
                }
                for (Map<String, Object> cert : list(s, "certificaciones")) {
                    if (cert.get("documento").equals(form.get("documento"))) {
                        return cert;
                    }
                }
                return Map.of("mensaje", "Documento no registrado");
            }
            case "/aportes/reporte": {
                Map<String, Object> s = section("aportes");
                basic(auth, s);
                YearMonth periodo = YearMonth.parse(form.get("periodo"), DateTimeFormatter.ofPattern("yyyyMM"));
                List<Object> regs = new ArrayList<>();
                for (Map<String, Object> af : list(s, "afiliados")) {
                    if (af.get("tipoDcto").equals(form.get("tipoDcto")) && af.get("nroDcto").equals(form.get("nroDcto"))
                            && af.get("codigo").equals(form.get("codigo"))) {
                        String pago = periodo.plusMonths(1).atDay(((Number) af.get("diaPago")).intValue()).toString();
                        regs.add(Map.of("tipo", "ARL", "nombre", af.get("arl"), "periodo", periodo.toString(), "fechaPago", pago));
                        regs.add(Map.of("tipo", "EPS", "nombre", af.get("eps"), "periodo", periodo.plusMonths(1).toString(), "fechaPago", pago));
                    }
                }
                return Map.of("registros", regs);
            }
            default:
                return null;
        }
    }

    private static void basic(String auth, Map<String, Object> s) {
        String expected = s.get("usuario") + ":" + s.get("clave");
        if (!auth.equals("Basic " + Base64.getEncoder().encodeToString(expected.getBytes(StandardCharsets.UTF_8)))) {
            throw new SecurityException("Credenciales inválidas");
        }
    }

    private void bearer(String auth, String name) {
        if (!auth.startsWith("Bearer ") || tokens.get(auth.substring(7)) != section(name)) {
            throw new SecurityException("Token inválido");
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> section(String name) {
        return (Map<String, Object>) data.getOrDefault(name, new HashMap<>());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> s, String name) {
        return (List<Map<String, Object>>) s.getOrDefault(name, new ArrayList<>());
    }

    private static Map<String, String> form(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Just enough JSON: objects, arrays, strings, numbers, true, false, null. */
    static class Json {

        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            char c = next();
            if (c == '{' || c == '[') {
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                i++;
                while (next() != (c == '{' ? '}' : ']')) {
                    if (c == '{') {
                        String key = (String) value();
                        next();
                        i++;
                        map.put(key, value());
                    } else {
                        list.add(value());
                    }
                    if (next() == ',') {
                        i++;
                    }
                }
                i++;
                return c == '{' ? map : list;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else if ("bfnrt".indexOf(ch) >= 0) {
                            ch = "\b\f\n\r\t".charAt("bfnrt".indexOf(ch));
                        }
                    }
                    sb.append(ch);
                }
                i++;
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            // An integer too large for a long throws NumberFormatException here, whereas JSON puts
            // no limit on number size; any unquoted word that is not null, true, false or a number
            // also throws, through Double.valueOf.
            return word.equals("null") ? null : word.equals("true") ? Boolean.TRUE : word.equals("false") ? Boolean.FALSE
                    : word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
        }

        private char next() {
            while (Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return s.charAt(i);
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            if (v instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    sb.append(sb.length() == 0 ? "{" : ",").append(write(e.getKey())).append(':').append(write(e.getValue()));
                }
                return sb.length() == 0 ? "{}" : sb.append('}').toString();
            }
            if (v instanceof List) {
                for (Object o : (List<?>) v) {
                    sb.append(sb.length() == 0 ? "[" : ",").append(write(o));
                }
                return sb.length() == 0 ? "[]" : sb.append(']').toString();
            }
            if (v instanceof String) {
                for (char c : ((String) v).toCharArray()) {
                    sb.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                }
                return '"' + sb.toString() + '"';
            }
            return String.valueOf(v);
        }
    }

    public static void main(String[] args) throws Exception {
        File keystore = new File(args.length > 3 ? args[3] : "target/ws-stub.p12");
        WebServicesStub stub = new WebServicesStub(args[0], Integer.parseInt(args[1]), new File(args[2]), keystore);
        System.out.println("Web services stand-in on https://" + args[0] + ":" + stub.port() + ", trust store " + keystore);
        Thread.currentThread().join();
    }
}
