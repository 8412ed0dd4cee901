package com.cynonia.stubs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Hikvision relay service, which commands the devices and is not rebuilt here.
 * It listens on 9999 (add card and face) and 8888 (delete) at the given address, reads one
 * request per connection (tab-separated key:value fields ending in NUL and a line end), answers
 * "OK" or an error line for a request it cannot read, and prints what it got with the password
 * masked. Run: java stubs/com/cynonia/stubs/HikvisionRelayStub.java [address]
 */
public class HikvisionRelayStub implements Closeable {

    /** Every request read, in order; the key "relay" holds the port it came to. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<ServerSocket> servers = new ArrayList<>();

    public HikvisionRelayStub(String address) throws IOException {
        for (int port : new int[]{9999, 8888}) {
            ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(address));
            servers.add(server);
            Thread thread = new Thread(() -> serve(server, port));
            thread.setDaemon(true);
            thread.start();
        }
    }

    private void serve(ServerSocket server, int port) {
        while (!server.isClosed()) {
            try (Socket socket = server.accept();
                 BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                 PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
                String line = in.readLine();
                System.out.println("relay " + port + " <- " + (line == null ? "" : line.replaceAll("pwd:[^\t]*", "pwd:****").replace("\0", "")));
                out.print(answer(line, port) + "\r\n");
                out.flush();
            } catch (IOException ex) {
                // closed
            }
        }
    }

    private String answer(String line, int port) {
        if (line == null || !line.endsWith("\0")) {
            return "ERROR: request must end in NUL";
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("relay", Integer.toString(port));
        for (String field : line.substring(0, line.length() - 1).split("\t")) {
            int colon = field.indexOf(':');
            if (colon < 1) {
                return "ERROR: bad field " + field;
            }
            fields.put(field.substring(0, colon), field.substring(colon + 1));
        }
        for (String key : new String[]{"ip", "port", "user", "pwd", "type", "employeeNo"}) {
            if (!fields.containsKey(key)) {
                return "ERROR: missing " + key;
            }
        }
        if ("face".equals(fields.get("type")) && !new File(fields.get("image")).isFile()) {
            return "ERROR: image not found";
        }
        requests.add(fields);
        return "OK";
    }

    @Override
    public void close() throws IOException {
        for (ServerSocket server : servers) {
            server.close();
        }
    }

    public static void main(String[] args) throws Exception {
        new HikvisionRelayStub(args.length > 0 ? args[0] : "127.0.0.1");
        System.out.println("Hikvision relay stand-in on 9999 and 8888");
        Thread.currentThread().join();
    }
}
