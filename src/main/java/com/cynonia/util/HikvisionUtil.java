/*
 * Pushes a visitor's card, validity dates, door permissions and optional face image to every
 * active controller of a door group, and removes them again. It does this by sending tab-separated
 * key:value lines to a service at the given address, naming each controller's own ip and port
 * inside the line. Controllers come from the named query HkController.findByGroup. For each one
 * the code opens a short TCP connection, writes one line, reads one reply line and closes it.
 * Adding uses port 9999 and deleting uses 8888. The public overloads only resolve the HkGroup and
 * delegate to setHivision or setHivisionToDelete, which return true only when every checked reply
 * contains SUCCESS or OK and nothing throws inside their try.
 */
package com.cynonia.util;

import com.cynonia.inncontrol.beans.HkController;
import com.cynonia.inncontrol.beans.HkDoor;
import com.cynonia.inncontrol.beans.HkGroup;
import com.cynonia.inncontrol.beans.HkGroupDoor;
import com.cynonia.inncontrol.beans.Persona;
import com.cynonia.inncontrol.beans.Visita;
import com.cynonia.security.Encrypter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class HikvisionUtil {

    /**
     * When true, failing replies, the masked request and exception messages are printed to
     * standard output; being a mutable static, setting it affects every caller.
     */
    public static boolean debug = false;

    // Hides the controller password before printing debug output
    private static String hidePassword(String data) {
        // Everything after pwd: up to the next tab is masked, so "user:a\tpwd:abc\tname:x" becomes
        // "user:a\tpwd:****\tname:x".
        return data.replaceAll("pwd:[^\t]*", "pwd:****");
    }

    /**
     * dateFrom and dateTo are optional, facePath is sent only to facial controllers and only when
     * non-empty, and idTypeCc picks the document number instead of the person id as employeeNo.
     */
    private static boolean setHivision(HkGroup grupo, Visita visita, Date dateFrom, Date dateTo, String facePath, EntityManager emHk, String address, boolean idTypeCc) throws Exception {
        // The query and grupo.getId() run outside the try, so a null group or query failure
        // propagates to the caller instead of becoming false.
        Query query = emHk.createNamedQuery("HkController.findByGroup");
        query.setParameter("grupo", grupo.getId());
        List<HkController> controllers = query.getResultList();
        // The group's door assignments are copied once and reused for every controller.
        ArrayList<HkGroupDoor> groupDoors = new ArrayList<>(grupo.getGroupDoorsCollection());
        Socket socket = null;
        BufferedReader entrada;
        OutputStream os;
        OutputStreamWriter osw;
        BufferedWriter bw;
        try {
            String toSetDate = "";
            // Both date fields are optional and built once for all controllers; with neither set,
            // no f1/f2 fields are sent. Month gets +1 because Calendar.MONTH counts from 0, so a
            // January date is written with month 1.
            if (dateFrom != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateFrom);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                toSetDate = "f1:" + Integer.toString(year) + "," + Integer.toString(month) + "," + Integer.toString(day) + "\t";
            }
            if (dateTo != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateTo);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                toSetDate += "f2:" + Integer.toString(year) + "," + Integer.toString(month) + "," + Integer.toString(day) + "\t";
            }
            Persona persona = visita.getVisitante();
            // Starts true, so an empty controller list or one holding only inactive controllers
            // reports success; a failed reply clears it, but the loop still goes on to the
            // remaining controllers.
            boolean response = true;
            for (HkController c : controllers) {
                if (!c.getActive()) {
                    continue;
                }
                socket = new Socket();
                // The connection goes to address, not to the controller; a connect taking over
                // 1000 ms throws and ends the whole call with false.
                socket.connect(new InetSocketAddress(address, 9999), 1000);
                os = socket.getOutputStream();
                osw = new OutputStreamWriter(os, "UTF-8");
                bw = new BufferedWriter(osw);
                entrada = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String base = "ip:" + c.getIp() + "\t";
                base += "port:" + Integer.toString(c.getPuerto().intValue()) + "\t";
                base += "user:" + c.getUsuario() + "\t";
                // The stored password is decrypted only to build the message; hidePassword masks
                // this field before any debug print.
                base += "pwd:" + Encrypter.decrypt(c.getPassword()) + "\t";
                String dataToSend = base + "type:card\t";
                // The face message below uses the same employeeNo choice, so the card and face
                // records share one key.
                dataToSend += "employeeNo:" + (idTypeCc ? persona.getNroDcto() : persona.getId().toString()) + "\t";
                dataToSend += "modifyType:895\t";
                dataToSend += "cardValid:1\t";
                dataToSend += "cardNo:" + visita.getTarjeta() + "\t";
                dataToSend += "name:" + persona.getNombresApellidos() + "\t";
                dataToSend += toSetDate;
                dataToSend += "doors:";
                // Eight slots, one per door number 1 to 8, mark which doors of this controller the
                // group grants and with which right plan; untouched slots stay 0.
                byte[] ds = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
                int[] rp = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
                ArrayList<HkDoor> doors = new ArrayList<>(c.getDoorCollection());
                for (HkDoor d : doors) {
                    for (int i = 0; i < groupDoors.size(); i++) {
                        HkGroupDoor groupDoor = groupDoors.get(i);
                        HkDoor door = groupDoor.getDoor();
                        // Door number n fills slot n-1, and numbers above 8 fail the bound check
                        // and are skipped. The break keeps only the first group entry matching a
                        // door.
                        if (door.getId().equals(d.getId()) && d.getNumero() - 1 < ds.length) {
                            ds[d.getNumero() - 1] = (byte) 1;
                            rp[d.getNumero() - 1] = groupDoor.getRightPlan();
                            break;
                        }
                    }
                }
                String drs = "", rps = "";
                // Worked example: if the group grants doors 2 and 5 of this controller with right
                // plans 3 and 1, doors is sent as 01001000 and rplans as 03001000.
                for (int i = 0; i < ds.length; i++) {
                    drs += Byte.toString(ds[i]);
                    rps += Integer.toString(rp[i]);
                }
                dataToSend += drs + "\t";
                // The line ends with a NUL and then CRLF, the same terminator the face message
                // uses.
                dataToSend += "rplans:" + rps + '\0' + "\r\n";
                bw.write(dataToSend);
                bw.flush();
                // One reply line is read per connection. If the peer closes without sending a
                // line, readLine returns null, contains throws, and the catch returns false.
                String result = entrada.readLine();
                // A reply counts as success when it contains SUCCESS or OK anywhere in the text.
                if (!(result.contains("SUCCESS") || result.contains("OK"))) {
                    response = false;
                    if (debug) {
                        System.out.println(c.getNombre() + "->" + result);
                        System.out.println(hidePassword(dataToSend));
                    }
                }

                // Each message uses its own connection. socket is reset to null so the catch only
                // closes a connection opened after this point.
                entrada.close();
                bw.close();
                socket.close();
                socket = null;
                // The face image goes over a second connection; its image field is the last one
                // and carries no trailing tab.
                if (c.isFacial() && facePath != null && !"".equals(facePath)) {
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(address, 9999), 1000);
                    os = socket.getOutputStream();
                    osw = new OutputStreamWriter(os, "UTF-8");
                    bw = new BufferedWriter(osw);
                    entrada = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));

                    dataToSend = base + "type:face\t";
                    dataToSend += "employeeNo:" + (idTypeCc ? persona.getNroDcto() : persona.getId().toString()) + "\t";
                    dataToSend += "cardNo:" + visita.getTarjeta() + "\t";
                    dataToSend += "image:" + facePath;
                    dataToSend += '\0' + "\r\n";
                    bw.write(dataToSend);
                    bw.flush();
                    result = entrada.readLine();
                    // Low face quality is printed even when debug is off, tagged with the document
                    // number.
                    if (result.contains("faceLowQulity")) {
                        System.out.println("faceLowQulity:" + persona.getNroDcto());
                    }
                    if (!(result.contains("SUCCESS") || result.contains("OK"))) {
                        response = false;
                        if (debug) {
                            System.out.println(c.getNombre() + "->" + result);
                            System.out.println(hidePassword(dataToSend));
                        }
                    }

                    entrada.close();
                    bw.close();
                    socket.close();
                    socket = null;
                }
            }
            return response;
        } catch (Exception e) {
            // Any exception stops the loop, so later controllers are not updated; the open socket
            // is closed and false returned.
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
            if (debug) {
                System.out.println(e.getMessage());
            }
            return false;
        }
    }

    /**
     * Looks the group up by primary key and delegates; if no group has that id, grupo is null and
     * the call throws outside the try instead of returning false.
     */
    public static boolean setHivisionToDelete(int grupoId, Visita visita, EntityManager emHk, String address, boolean idTypeCc) throws Exception {
        HkGroup grupo = emHk.find(HkGroup.class, grupoId);
        return setHivisionToDelete(grupo, visita, emHk, address, idTypeCc);
    }

    /**
     * Removes the visitor's card, and on facial controllers the face, from each active controller
     * of grupo. As when adding, the group query runs outside the try and network or reply failures
     * turn into false.
     */
    public static boolean setHivisionToDelete(HkGroup grupo, Visita visita, EntityManager emHk, String address, boolean idTypeCc) throws Exception {
        Query query = emHk.createNamedQuery("HkController.findByGroup");
        query.setParameter("grupo", grupo.getId());
        List<HkController> controllers = query.getResultList();
        Persona persona = visita.getVisitante();
        Socket socket = null;
        BufferedReader entrada;
        OutputStream os;
        OutputStreamWriter osw;
        BufferedWriter bw;
        try {

            boolean response = true;
            for (HkController c : controllers) {
                if (!c.getActive()) {
                    continue;
                }
                socket = new Socket();
                socket.connect(new InetSocketAddress(address, 8888), 1000);
                os = socket.getOutputStream();
                osw = new OutputStreamWriter(os, "UTF-8");
                bw = new BufferedWriter(osw);
                entrada = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String base = "ip:" + c.getIp() + "\t";
                base += "port:" + Integer.toString(c.getPuerto().intValue()) + "\t";
                base += "user:" + c.getUsuario() + "\t";
                base += "pwd:" + Encrypter.decrypt(c.getPassword()) + "\t";
                String result = "";
                // Facial controllers get a delFace message first on its own connection; the card
                // message then goes over a fresh connection opened below.
                if (c.isFacial()) {
                    String dataToSend = base + "type:delFace\t";
                    dataToSend += "employeeNo:" + (idTypeCc ? persona.getNroDcto() : persona.getId().toString()) + "\t";
                    dataToSend += "cardNo:" + visita.getTarjeta() + '\0' + "\r\n";
                    bw.write(dataToSend);
                    bw.flush();
                    // result collects both replies with HTML bold labels for the debug print, and
                    // the face check runs on the label plus reply. A missing reply line becomes
                    // the text null and counts as failure rather than throwing.
                    result += "<b>Face-></b> ";
                    result += entrada.readLine() + " ";
                    if (!(result.contains("SUCCESS") || result.contains("OK"))) {
                        response = false;
                        if (debug) {
                            System.out.println(c.getNombre() + "->" + result);
                            System.out.println(hidePassword(dataToSend));
                        }
                    }
                    entrada.close();
                    bw.close();
                    socket.close();
                    // FIN FACIAL, INICIANDO TARJETA
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(address, 8888), 1000);
                    os = socket.getOutputStream();
                    osw = new OutputStreamWriter(os, "UTF-8");
                    bw = new BufferedWriter(osw);
                    entrada = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                }
                String dataToSend = base + "type:card\t";
                dataToSend += "employeeNo:" + (idTypeCc ? persona.getNroDcto() : persona.getId().toString()) + "\t";
                // This path sends modifyType:1 and cardValid:0 where adding sends 895 and 1, and
                // it sends no name, dates or doors.
                dataToSend += "modifyType:1\t";
                dataToSend += "cardValid:0\t";
                dataToSend += "cardNo:" + visita.getTarjeta() + "\t";
                // Unlike the add messages, this line ends with NUL and a bare LF.
                bw.write(dataToSend + (char) 0 + '\n');
                bw.flush();
                result += "<b>Card-></b> ";
                // Only the card reply is checked here; result also holds the face reply.
                String cardResult = String.valueOf(entrada.readLine());
                result += cardResult;
                if (!(cardResult.contains("SUCCESS") || cardResult.contains("OK"))) {
                    response = false;
                    if (debug) {
                        System.out.println(c.getNombre() + "->" + result);
                        System.out.println(hidePassword(dataToSend));
                    }
                }
                bw.close();
                entrada.close();
                socket.close();
                // Resetting to null keeps the catch from touching a socket that is already closed.
                socket = null;
            }
            return response;
        } catch (Exception e) {
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
            if (debug) {
                System.out.println(e.getMessage());
            }
            return false;
        }
    }

    /**
     * Entry point for callers that already hold the group; f1 and f2 become the optional start and
     * end dates.
     */
    public static boolean setHikVisionParametters(EntityManager emHk, HkGroup grupo, Visita visita, Date f1, Date f2, String facePath, String address, boolean idTypeCc) throws Exception {
        return setHivision(grupo, visita, f1, f2, facePath, emHk, address, idTypeCc);
    }

    public static boolean setHikVisionParametters(EntityManager em, Visita visita, Date f1, Date f2, String facePath, String address, boolean idTypeCc) throws Exception {
        // visita.getGrupoPuertas() is used as the HkGroup primary key; a missing group makes
        // setHivision throw from grupo.getId() rather than return false.
        HkGroup grupo = em.find(HkGroup.class, visita.getGrupoPuertas());
        return setHivision(grupo, visita, f1, f2, facePath, em, address, idTypeCc);
    }

    public static boolean setHikVisionParamettersToDelete(EntityManager em, Visita visita, String address, boolean idTypeCc) throws Exception {
        // Same group lookup as above, then delegates to the card and face removal.
        HkGroup grupo = em.find(HkGroup.class, visita.getGrupoPuertas());
        return setHivisionToDelete(grupo, visita, em, address, idTypeCc);
    }
}
