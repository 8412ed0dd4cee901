/*
 * Sends one-line text commands to a networked controller over TCP and reads back its reply. Every
 * public method opens a fresh connection through getInfoCommand, so calls share no connection or
 * state. The register and log methods return the raw reply. The GPIO and cleaning methods report
 * whether the trimmed reply equals one fixed acknowledgement word.
 */
package com.cynonia.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ControllersCommunicator {

    /**
     * Connect timeout in milliseconds, 3000 by default; callers can change it because the field is
     * public.
     */
    public int timeout = 3000;

    private String getInfoCommand(String ip, int port, String cmd) throws Exception {
        // The socket and its streams are closed even when the write or the read fails.
        try (Socket socket = new Socket()) {
            // The timeout bounds only the connect. No read timeout is set, so the reads below wait
            // for as long as the controller takes.
            socket.connect(new InetSocketAddress(ip, port), timeout);
            OutputStream os = socket.getOutputStream();
            // The writer uses the platform default charset, while the reply is decoded as UTF-8.
            OutputStreamWriter osw = new OutputStreamWriter(os);
            BufferedWriter bw = new BufferedWriter(osw);
            //envia codigo de comando
            bw.write(cmd + "\n");
            bw.flush();
            //aguarda respuesta
            BufferedReader entrada = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            // The reply is read one character at a time until the stream ends, so the controller
            // must close its side before the method returns. An immediate close gives an empty
            // string.
            int data1 = entrada.read();
            String respuesta = "";
            for (; data1 != -1; data1 = entrada.read()) {
                respuesta += Character.toString((char) data1);
            }
            return respuesta;
        }
    }

    //controller register
    public String getRegisterController(String ip, int port) throws Exception {
        return getInfoCommand(ip, port, "GET_REGISTER");
    }

    //inputs log
    public String getLogInputs(String ip, int port) throws Exception {
        return getInfoCommand(ip, port, "GET_LOG_INPUTS");
    }

    //gpio activated
    public boolean activeGpioPort(String ip, int port, int chanel) throws Exception {
        // Any channel other than 0 selects channel 1, so chanel 5 sends GPIO_CH1.
        String data = chanel == 0 ? "GPIO_CH0" : "GPIO_CH1";
        String respuesta = getInfoCommand(ip, port, data);
        // Trimming drops surrounding whitespace, so a reply of GPIO_ACTIVATED followed by a
        // newline still counts as success, and any other reply gives false.
        return (respuesta.trim().equals("GPIO_ACTIVATED"));
    }

    //all data cleaned
    public boolean cleanLogsInputs(String ip, int port) throws Exception {
        String respuesta = getInfoCommand(ip, port, "CLEAN_LOGS_INPUTS");
        return (respuesta.trim().equals("ALL_DATA_CLEANED"));
    }

    //gpio seted
    public boolean setGpioPort(String ip, int port, int chanel) throws Exception {
        // The channel is chosen the same way as in activeGpioPort, with SET_ prefixed to the
        // command.
        String data = chanel == 0 ? "SET_GPIO_CH0" : "SET_GPIO_CH1";
        String respuesta = getInfoCommand(ip, port, data);
        return (respuesta.trim().equals("GPIO_SETED"));
    }

    //gpio relased
    public boolean relaseGpioPort(String ip, int port, int chanel) throws Exception {
        // The channel is chosen the same way here, and only the exact trimmed reply GPIO_RELASED
        // returns true.
        String data = chanel == 0 ? "RELASE_GPIO_CH0" : "RELASE_GPIO_CH1";
        String respuesta = getInfoCommand(ip, port, data);
        return (respuesta.trim().equals("GPIO_RELASED"));
    }

}
