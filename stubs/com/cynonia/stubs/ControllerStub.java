package com.cynonia.stubs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Plain stand-in for a door controller, a device that is not rebuilt here. It listens on the given
 * address and port, reads one command line per connection as ControllersCommunicator sends it,
 * answers GPIO_CH0/1 with GPIO_ACTIVATED, SET_GPIO_CH0/1 with GPIO_SETED, RELASE_GPIO_CH0/1 with
 * GPIO_RELASED, CLEAN_LOGS_INPUTS with ALL_DATA_CLEANED (emptying its log), GET_LOG_INPUTS with its
 * inputs log (the commands it got, one a line) and GET_REGISTER with the next reading it was given
 * (else nothing), closes the connection and prints what it got.
 * Run: java stubs/com/cynonia/stubs/ControllerStub.java address port, then type readings
 * (one JSON a line) on its input.
 */
public class ControllerStub implements Closeable {

    /** Commands got, in order, but for the log and register commands (the inputs log). */
    public final List<String> inputs = Collections.synchronizedList(new ArrayList<>());
    /** Readings handed out by GET_REGISTER, first in first out. */
    public final Queue<String> readings = new ConcurrentLinkedQueue<>();
    private final ServerSocket server;

    public ControllerStub(String address, int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName(address));
        Thread thread = new Thread(this::serve);
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                String answer = answer(line == null ? "" : line.trim());
                System.out.println("controller " + getPort() + " <- " + line + " -> " + answer);
                OutputStream out = socket.getOutputStream();
                out.write(answer.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException ex) {
                // closed
            }
        }
    }

    private String answer(String command) {
        String answer;
        switch (command) {
            case "GPIO_CH0": case "GPIO_CH1": answer = "GPIO_ACTIVATED"; break;
            case "SET_GPIO_CH0": case "SET_GPIO_CH1": answer = "GPIO_SETED"; break;
            case "RELASE_GPIO_CH0": case "RELASE_GPIO_CH1": answer = "GPIO_RELASED"; break;
            case "CLEAN_LOGS_INPUTS": inputs.clear(); return "ALL_DATA_CLEANED";
            case "GET_LOG_INPUTS": return String.join("\n", inputs);
            case "GET_REGISTER":
                String reading = readings.poll();
                return reading == null ? "" : reading;
            default: answer = "";
        }
        inputs.add(command);
        return answer;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        ControllerStub stub = new ControllerStub(args[0], Integer.parseInt(args[1]));
        System.out.println("Controller stand-in on " + args[0] + ":" + stub.getPort() + "; type readings, one JSON a line");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                stub.readings.add(line.trim());
            }
        }
        Thread.currentThread().join();
    }
}
