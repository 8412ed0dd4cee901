/*
 * Polls the access-control databases about once a second on its own thread and pushes one JSON
 * snapshot per tick to PanelServlet.opDataInfo. Each unpaused tick gathers the latest visit-log
 * rows and messages, then device events from the branch picked by integration, then patrol points
 * and SOS alarms when those features are configured, and finally per-sede counters. The counters
 * are recomputed only on every sixth unpaused tick and are otherwise resent from the list kept
 * across ticks. The entity managers em and emHk, the card offset, the message date and the counter
 * list live in run and persist between ticks; pausing closes both managers, and the next unpaused
 * tick reopens them.
 */
package com.cynonia.util.servlets;

import com.cynonia.inncontrol.beans.Foto;
import com.cynonia.inncontrol.beans.Mensaje;
import com.cynonia.inncontrol.beans.Parametro;
import com.cynonia.inncontrol.beans.VisitaLog;
import com.cynonia.inncontrol.beans.target.AnprTarget;
import com.cynonia.inncontrol.beans.target.LogControllerTarget;
import com.cynonia.inncontrol.beans.target.RegistroPuntoTarget;
import com.cynonia.inncontrol.beans.target.SosTarget;
import com.cynonia.util.DateOperations;
import com.cynonia.util.HikUnity;
import com.cynonia.util.InnPerUnity;
import com.cynonia.util.config.InitConfig;
import com.cynonia.util.log.LoggerManager;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The public fields are read by run itself: integration decides at start whether the card offset
 * is loaded and on each tick which device branch runs, while en and pause are checked once per
 * tick.
 */
public class PanelThread extends Thread {
    
    /**
     * Keeps the rows whose log_id lies within cantidad of the current maximum, so it returns at
     * most cantidad rows, fewer where ids are missing. :cantidad is replaced as text with cant
     * before the query runs, e.g. cant 8 with a maximum of 500 keeps ids 493 through 500.
     */
    private final String queryVisitas = "select log_id, vis_id, log_nombres,log_apellidos,log_tipo_vis,log_fecha,log_estacion,log_tipo,log_per_id,log_id_sede,log_full_time,log_temperatura,log_equipos,log_herramientas from visita_log where log_id > (select max(log_id)-:cantidad from visita_log)";
    /**
     * Returns the newest SOYAL door events, newest first, joined to door, node and optional
     * person; the subquery attaches that person's most recent thumbnail. run replaces :cantidad as
     * text with 6 and reads the columns by position: 0 door name, 1 node, 2 result text, 3
     * timestamp, 4 full name, 5 hex card UID, 6 photo bytes, 7 event id, 8 sede, 9 OP.
     */
    private final String querySoyal = "select top :cantidad dr.name as door, n.nodo, dl.resultType, dl.date_time as fecha, p.per_nombres+' '+p.per_apellidos as nombres, "
                                        + "dl.cardUID,(select top 1 f.fot_data from fotos_min as f where f.per_id = p.per_id order by f.fot_fecha desc) as foto, dl.id as doorId, dr.ref_id_sede as sede, dl.OP "
                                        + "from SyDatalog as dl "
                                            + "inner join SyDoors as dr on dr.id=dl.id_door "
                                                + "inner join SyNodes as n on n.id_nodo = dr.id_nodo "
                                                + "left join personas as p on p.per_id=dl.per_id "
                                        + "order by dl.date_time desc";
    /**
     * Finds the latest visit from the last two days that has an entry time and was given the card
     * passed as ?1. It returns the visitor's names and document, the access-validation fields and
     * sede, and through the left join an employee id and state when the visitor is also an
     * employee; run reads icInfo[0..9] in this column order.
     */
    private final String queryVisitaInfo = "select top 1 p.per_nombres, p.per_apellidos, p.per_nrodcto, v.per_id_visitante, v.vis_fecha_salida, v.vis_acc_validation, v.vis_acc_date, v.ref_id_sede, e.per_id, e.emp_estado "
                                        + "from visitas as v inner join personas as p on p.per_id = v.per_id_visitante "
                                            + "left join empleados e on e.per_id = p.per_id "
                                        + "where v.vis_tarjeta = ?1 and DATEDIFF(DAY,v.fecha,getdate())<=2 and v.vis_hora_ingreso is not null "
                                        + "order by v.fecha desc";
    
    /**
     * Formats only the access-validation date sent as data4 in the Hikvision branch, as
     * year-month-day without a time.
     */
    private final SimpleDateFormat formatFechaReal = new SimpleDateFormat("yyyy-MM-dd");
    
    /**
     * Row window for queryVisitas; it is substituted into the SQL text as a number on every tick.
     */
    private final Integer cant;
    /**
     * The loop runs while en is true and finishes its current tick before stopping. pause starts
     * true, so the loop queries nothing until it is cleared. integration picks which device branch
     * runs.
     */
    public boolean en = true;
    public boolean pause = true;
    /**
     * When set, run prints a start banner and the duration of each tick, and hands exceptions to
     * LoggerManager instead of the JDBC-reset handling in the catch block.
     */
    public boolean debug = false;
    public String integration = "";

    /**
     * Only stores the window size; no database work happens until run.
     */
    public PanelThread(Integer cant) {
        this.cant = cant;
    }

    /**
     * Loads one-time settings, then loops until en is false. Each tick either builds the full
     * snapshot or, when paused, a pause marker, sends it, and sleeps for one second. A failure
     * inside a tick abandons that tick's snapshot without sending it, and the next tick starts
     * over with the same kept state.
     */
    @Override
    public void run() {
        // Set after the first attempt to read TIME_SWITCH, found or not, so the parameter is
        // queried at most once per run.
        boolean parFound = false;
        // Hours after which a long IN_BAD stay is tinted: 24 unless a TIME_SWITCH row is read
        // once below.
        int timeSwitch = 24;
        // Value subtracted from each SOYAL card UID after hex decoding; stays 0 unless
        // SY_CARD_OFFSET is read below.
        long offset = 0;
        // Per-sede counters kept across ticks and matched by sede through ContadorSede.equals;
        // entries are added but never removed.
        ArrayList<ContadorSede> contadoresSedes = new ArrayList<>();
        // Shared display format for the timestamps sent to the panel.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Counts unpaused ticks since the last counter refresh. The refresh runs when it exceeds
        // 4, that is on the sixth unpaused tick, and resets it to 0.
        int cont = 0;
        // Parameter for Mensaje.findByFecha, starting at the moment run began and moved by the
        // message loop below.
        Date date = new Date();
        
        if (debug) System.out.println("/***************/ PANEL SERVLET THREAD STARTED /***************/");
        
        EntityManager em = null;
        EntityManager emHk = null;
        // Only SOYAL_INN needs the card offset. getSingleResult throws when no SY_CARD_OFFSET row
        // exists, as does a value that is not a number; the catch then leaves offset at 0 and
        // closes em, and the open check at the start of each tick creates a new one.
        if (integration.equals("SOYAL_INN")) {
            try {
                em = InnPerUnity.getInstance().createEntityManager();

                Query query = em.createNamedQuery("Parametro.findByNombre");

                Parametro parametro = (Parametro) query.setParameter("nombre", "SY_CARD_OFFSET").getSingleResult();
                if (parametro != null) {
                    offset = Long.valueOf(parametro.getValor());
                }
            } catch (Exception ex) { 
                if (em != null) {
                    em.close();
                }
            }
        }
        
        // These feature switches are read once, before the loop, so they stay fixed for the life
        // of the thread; MULTISEDE and COVID19 are read again on every tick.
        boolean enPDA = InitConfig.hasSystemConfig("USE_PDA");
        boolean enEmpControl = InitConfig.hasSystemConfig("EMPCONTROL");
        boolean enRondas = InitConfig.hasSystemConfig("RONDAS");
        boolean enSchools = InitConfig.hasSystemConfig("SCHOOLS");
        boolean enHkanpr = InitConfig.hasSystemConfig("HKANPR");
        boolean enStopAndGo = InitConfig.hasSystemConfig("HK_CONT_INFO");
        boolean autoReg = InitConfig.hasSystemConfig("HK_AUTO_REG");
        
        while (en) {
            // Only filled in debug mode, where it is the start time for the tick duration printed
            // after the catch.
            long t0   = 0;

            if (debug) {
                Calendar calendar = Calendar.getInstance(); /* initializes now */
                calendar.setTime(new Date());
                t0 = calendar.getTimeInMillis();
            }
            try {
                boolean enMultiSede = InitConfig.hasSystemConfig("MULTISEDE");
                boolean enCovid = InitConfig.hasSystemConfig("COVID19");

                // Built fresh each tick; whatever keys the branches below add are sent together as
                // one JSON string.
                JSONObject objectMaster = new JSONObject();
                
                if (!pause) {
                    Query query;
                    List<VisitaLog> visitas;

                    // Reopens the main entity manager when the pause branch closed it or the
                    // startup catch left it closed.
                    if (em == null || !em.isOpen()) em = InnPerUnity.getInstance().createEntityManager();

                    // Maps each row to VisitaLog; the list keeps whatever order the database
                    // returns, since the query has no ORDER BY.
                    query = em.createNativeQuery(queryVisitas.replace(":cantidad", Integer.toString(cant)), VisitaLog.class);

                    visitas = query.getResultList();

                    // Converts the stored log time text from the compact yyyyMMdd HHmm pattern to
                    // the slash-separated display pattern. A value that does not parse throws and
                    // drops the whole tick.
                    SimpleDateFormat fviejo = new SimpleDateFormat("yyyyMMdd HHmm");
                    SimpleDateFormat fnuevo = new SimpleDateFormat("yyyy/MM/dd HH:mm");

                    JSONObject registro;

                    JSONArray registros = new JSONArray();

                    for (int i = 0; i < visitas.size(); i++) {
                        VisitaLog visita = visitas.get(i);
                        registro = new JSONObject();

                        registro.put("id", visita.getVisId());
                        registro.put("nombre", visita.getNombres() + " " +visita.getApellidos() );

                        // Rows without a visit type are labelled Visitante; that label also
                        // decides the icon below.
                        String tipo = "Visitante";

                        if (visita.getTipoVisita() != null) {
                            tipo = visita.getTipoVisita();
                        }

                        registro.put("tipo", tipo);

                        // h1 and h2 are both formatted from the same log time. h2 and p2 are
                        // filled only when getTipo is true and are empty strings otherwise.
                        registro.put("h1", fnuevo.format(fviejo.parse(visita.getFecha())));
                        String fs = "";
                        if (visita.getTipo()) {
                            fs = fnuevo.format(fviejo.parse(visita.getFecha()));
                        }
                        registro.put("h2", fs);

                        registro.put("p1", visita.getEstacion());

                        String p2 = "";
                        if (visita.getTipo()) p2 = visita.getEstacion();
                        registro.put("p2", p2);

                        // The current month as yyyyMM selects the month for
                        // Visita.countMonthVisits. This named query runs once per visit row, so a
                        // window of cant rows costs cant extra queries per tick.
                        Date now = new Date();
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
                        String fecha_mes = formatter.format(now);

                        int perId = visita.getPerId();
                        Integer sedeId = visita.getSedeId();

                        query = em.createNamedQuery("Visita.countMonthVisits");
                        query.setParameter("fecha", fecha_mes);
                        query.setParameter("visitante", perId);

                        // The count comes back as an object and is converted through its text
                        // form; c2 is always sent as the fixed string 0.
                        registro.put("c1", Integer.valueOf(query.getSingleResult().toString()) );
                        registro.put("c2", "0" );

                        String resFoto;
                        // Matches contractor types case-insensitively, so Contratista and
                        // CONTRATISTA both get the contractor icon; every other type gets the
                        // visitor icon.
                        if (tipo.toUpperCase().equals("CONTRATISTA")) {
                            resFoto = "/img/icon-02.svg";
                        } else {
                            resFoto = "/img/icon-36.svg";
                        }

                        registro.put("foto",resFoto);

                        // equis only reports whether any equipment was declared, as 1 or 0, while
                        // herr carries the tool count itself; null counts are treated as 0.
                        int equis = (visita.getEquipos() != null) ? visita.getEquipos(): 0;
                        registro.put("equis", (equis > 0)?"1":"0");

                        int herr = (visita.getHerramientas() != null) ? visita.getHerramientas(): 0;
                        registro.put("herr", herr);

                        // A visit without sede is reported as sede 0, matching the 0 used for null
                        // sede ids in the counters.
                        registro.put("sede", (sedeId != null) ? sedeId.toString() : "0");
                        registro.put("fecha", format.format(visita.getFullTime()));

                        // Temperature is added only under COVID19 and is 0 when none was recorded.
                        if (enCovid) {
                            registro.put("tempe", (visita.getTemperatura() != null) ? visita.getTemperatura().toString() : "0");
                        }

                        registros.put(registro);
                    }

                    objectMaster.put("registros", registros);

                    query = em.createNamedQuery("Mensaje.findByFecha");
                    query.setParameter("fecha", date);

                    List<Mensaje> mensajes = query.getResultList();

                    int len = mensajes.size();

                    JSONObject message;
                    JSONArray messages = new JSONArray();

                    for (int i = 0; i < len; i++) {
                        message = new JSONObject();

                        Mensaje mensaje = mensajes.get(i);
                        // When more than five messages come back, date moves to the fecha of the
                        // second one (index 1), and the next tick queries Mensaje.findByFecha with
                        // that value. With five or fewer it keeps its previous value.
                        if (i == 1 && len > 5) {
                            date = mensaje.getFecha();
                        }
                        message.put("id", Integer.toString(mensaje.getId()));
                        message.put("nombre", mensaje.getNombre());
                        message.put("color", mensaje.getColor());
                        message.put("msn", mensaje.getValor());
                        message.put("fecha", format.format(mensaje.getFecha()));
                        
                        messages.put(message);
                    }
                    
                    objectMaster.put("messages", messages);
                    
                    // Each branch adds a controllers array in its own row shape; an integration
                    // value matching none of the four branches sends no controllers key.
                    if (integration.equals("USE_REGLER")) {
                        JSONObject reg;

                        JSONArray controllers = new JSONArray();

                        // Fetches the latest six identity-reading events, newest first, with the
                        // controller and the reader matched on controller and channel; :limit is
                        // replaced as text.
                        String stexto = "select top :limit l.log_type_dcto as tipoDcto, l.log_dcto as nroDcto, l.log_persona as persona, l.log_fecha as fecha, c.con_nombre as controlador, "
                                            + "lec.lec_nombre as lector, l.log_info as info, l.log_id as id "
                                            + "from logs_controllers as l "
                                                + "inner join controladores as c on c.con_id = l.con_id "
                                                    + "inner join lectores as lec on lec.con_id=c.con_id and lec.lec_chanel=l.con_chanel "
                                            + "where l.log_type='ID_READING' "
                                                + "order by l.log_fecha desc";
                            stexto = stexto.replace(":limit", "6");

                        query = em.createNativeQuery(stexto, "LogControllerMapping");
                        List<LogControllerTarget> logs = query.getResultList();

                        for (LogControllerTarget log : logs) {
                            reg = new JSONObject();

                            reg.put("controller", log.getControlador());
                            reg.put("door", log.getLector());

                            Date fecha = new Date(log.getFecha().getTime());
                            // log_info is stored as bytes and decoded as UTF-8, then a period and
                            // the formatted event time are appended.
                            reg.put("info", new String(log.getInfo(), "utf-8")+ ". " + format.format(fecha));
                            reg.put("image", "/images/readingcc.png");                  
                            // Missing person or document values become empty strings, so the
                            // client always receives all three data fields.
                            reg.put("data0", (log.getPersona() != null)? log.getPersona(): "");
                            reg.put("data1", (log.getTipoDcto() != null)? log.getTipoDcto(): "");
                            reg.put("data2", (log.getNroDcto() != null)? log.getNroDcto(): "");
                            reg.put("id", log.getId().toString());
                            controllers.put(reg);
                        }
                        objectMaster.put("controllers", controllers);
                    } else if (integration.equals("SOYAL_INN")) {
                        JSONObject reg;

                        JSONArray controllers = new JSONArray();

                        String stexto = querySoyal;
                        stexto = stexto.replace(":cantidad", "6");

                        query = em.createNativeQuery(stexto);
                        List logs = query.getResultList();

                        // Rows are raw Object arrays because no result mapping is given, and they
                        // are read by the column positions of querySoyal.
                        for (Object log : logs) {
                            Object[] data = (Object[])log;
                            reg = new JSONObject();

                            reg.put("id", data[7].toString());

                            if (enMultiSede) {
                                reg.put("sede", (data[8] != null) ? data[8].toString() : "0");
                            }

                            reg.put("controller", data[0].toString());
                            reg.put("door", "Nodo "+data[1].toString());

                            String info = data[2].toString();
                            reg.put("info", info);

                            // Only these four result texts get the card image. With HK_CONT_INFO
                            // set they also get IN flag 1 when OP is exactly IN, else 0.
                            if (info.equals("Access by PIN") 
                                        || info.equals("Normal Access by tag") 
                                            || info.equals("Access by Card and PIN")
                                                || info.equals("Access by fingerprint or finger vein")) {
                                reg.put("image", "/images/tarjeta-rfid.png");

                                if (enStopAndGo) {
                                    reg.put("IN", ("IN".equals((String)data[9]))? "1": "0");
                                }
                            } else {
                                reg.put("image", "/images/controladora.png");

                                // For any other result, HK_CONT_INFO tints the row red when the
                                // result is Invalid card or when a person was matched, so a known
                                // person with a non-access result is highlighted.
                                if (enStopAndGo) {
                                    if (info.equals("Invalid card") || data[4] != null) {
                                        reg.put("infoColor", "rgba(255,0,0,0.5)");
                                    }
                                }
                            }

                            // A stored thumbnail replaces either icon with an inline base64 JPEG
                            // data URI.
                            if (data[6] != null) {
                                byte[] img = (byte[])data[6];
                                reg.put("image", "data:image/jpeg;base64,"+new String(Base64.getEncoder().encode(img)));
                            }
                            Timestamp timestamp = (Timestamp)data[3];
                            Date fecha = new Date(timestamp.getTime());
                            reg.put("data1", format.format(fecha));

                            reg.put("data0", (data[4] != null) ? data[4].toString() : "");
                            // The card UID is read as hexadecimal and shifted by offset, e.g. 1A
                            // with offset 10 gives 26 - 10 = 16, sent as 16; a missing UID sends
                            // an empty string.
                            String uid = (data[5] != null)?Long.toString(Long.valueOf(data[5].toString(),16).longValue()-offset):"";
                            reg.put("data2", uid);

                            controllers.put(reg);
                        }
                        objectMaster.put("controllers", controllers);
                        
                        // On refresh ticks, SOYAL takes employee counts from
                        // SoyalLog.contIngresos, and every sede's employees are zeroed first so
                        // sedes absent from the result show 0. This runs before the shared refresh
                        // below, which leaves employees alone for SOYAL_INN.
                        if (cont > 4) {
                            query = em.createNamedQuery("SoyalLog.contIngresos");
                            List data = query.getResultList();
                            contadoresSedes.forEach(cs -> cs.setEmpleados(0));
                            
                            for (Object fila : data) {
                                Object[] reg2 = (Object[])fila;
                                
                                // A null sede id is counted under sede 0; the new ContadorSede
                                // serves only as the lookup key for contains and indexOf unless it
                                // is added.
                                Integer id = (reg2[0] != null) ? (Integer)reg2[0] : 0;
                                ContadorSede contador = new ContadorSede(id);
                                
                                if (!contadoresSedes.contains(contador)) {
                                    contador.setEmpleados((Integer)reg2[1]);
                                    contadoresSedes.add(contador);
                                } else {
                                    contadoresSedes.get(contadoresSedes.indexOf(contador)).setEmpleados((Integer)reg2[1]);
                                }
                            }
                            
                        }
                    } else if (integration.equals("HIKVISION")) {                        
                        // Hikvision events live in a separate persistence unit, so emHk is opened
                        // lazily like em and closed by the pause branch.
                        if (emHk == null || !emHk.isOpen()) emHk = HikUnity.getInstance().createEntityManager();

                        // LogData rows from both the plate reads and the door events are collected
                        // here, then sorted and trimmed together.
                        ArrayList<LogData> controllers = new ArrayList<>();

                        if (enHkanpr) {
                            // Fetches plate reads with eve_id at least the maximum minus 10, so up
                            // to 11 rows. Each is joined to its camera and marked OUT for camera
                            // type 1 and IN otherwise.
                            String stexto = "select ep.eve_id as id, ep.eve_placa as placa, ep.eve_time as fecha, a.anpr_name as camara, a.anpr_ip as ipCamara, "
                                                + "(case when a.anpr_tipo = 1 then 'OUT' else 'IN' end) as tipo, a.anpr_id as camId, ep.eve_open as [open], ep.eve_open_desc as anotation "
                                            + "from eventos_placas as ep "
                                                + "inner join anpr as a on a.anpr_id = ep.anpr_id "
                                            + "where ep.eve_id >= (select max(eve_id)-:limit from eventos_placas) "
                                            + "order by ep.eve_time desc";
                            stexto = stexto.replace(":limit", "10");

                            query = emHk.createNativeQuery(stexto, "ANPRMapping");
                            List<AnprTarget> logs = query.getResultList();

                            for (AnprTarget log : logs) {
                                LogData reg = new LogData();

                                reg.setId(log.getId().toString());
                                reg.setController(log.getCamara());
                                reg.setDoor(log.getIpCamara());
                                reg.setInfo("Lectura de placa");
                                reg.setImage("/images/camaraANPR.svg");

                                Date fecha = log.getFecha();

                                reg.setData0(log.getPlaca());
                                reg.setData1(format.format(fecha));
                                reg.setData2(log.getTipo());

                                // With SCHOOLS enabled, each plate is looked up in the main
                                // database for students linked to it, and camId is sent for these
                                // rows only.
                                if (enSchools) {
                                    JSONArray estudiantes = new JSONArray();
                                    reg.setCamId(log.getCamId().toString());

                                    query = em.createNamedQuery("PlacaEstudiante.findForLog");
                                    query.setParameter("placa", log.getPlaca());

                                    List placas = query.getResultList();

                                    if (!placas.isEmpty()) {
                                        for (Object fila : placas) {
                                            Object[] array = (Object[]) fila;
                                            Date now = new Date();

                                            // Columns 2 and 3 are the optional start and end of
                                            // the link. A start later than now skips the student;
                                            // an end is extended by 23 h 59 min, so a link ending
                                            // on a given day still shows until 23:59 of that day.
                                            if (array[2] != null) {
                                                java.sql.Date desde = (java.sql.Date)array[2];
                                                if (desde.compareTo(now)>0) continue;
                                            }

                                            if (array[3] != null) {
                                                java.sql.Date hasta = (java.sql.Date)array[3];
                                                Calendar cal = Calendar.getInstance();
                                                cal.setTime(hasta);
                                                cal.add(Calendar.HOUR, 23);
                                                cal.add(Calendar.MINUTE, 59);
                                                if (cal.getTime().compareTo(now)<0) continue;
                                            }

                                            JSONObject row = new JSONObject();
                                            row.put("id", array[0].toString());
                                            row.put("name", array[1].toString());
                                            row.put("school", (array[4] != null) ? array[4].toString() : "");
                                            row.put("group", (array[5] != null) ? array[5].toString() : "");
                                            estudiantes.put(row);
                                        }
                                        // Students are set whenever the lookup returned rows; if
                                        // every row was skipped as out of range, an empty array is
                                        // set.
                                        reg.setEstudiantes(estudiantes);
                                    }

                                    // A plate read that carries an annotation while open is false
                                    // is tinted red and flagged to play an alert; this check only
                                    // runs with SCHOOLS.
                                    if (log.getAnotation() != null && !log.getOpen()) {
                                        reg.setInfoColor("rgba(255,0,0,0.5)");
                                        reg.setPlayAlert(true);
                                    }
                                }
                                controllers.add(reg);
                            }
                        }

                        // TIME_SWITCH is read from the main database on the first Hikvision tick
                        // with HK_AUTO_REG. getResultList returns an empty list rather than
                        // throwing when the row is absent, which leaves 24 hours.
                        if (autoReg && !parFound) {
                            query = em.createNamedQuery("Parametro.findByNombre");
                            List par = query.setParameter("nombre", "TIME_SWITCH").getResultList();
                            if (!par.isEmpty()) {
                                timeSwitch = Integer.valueOf(((Parametro) par.get(0)).getValor());
                            }
                            parFound = true;
                        }
                        
                        // Fetches door events with a non-empty card among the last 10 ids. The
                        // columns, by position, are: 0 time, 1 controller, 2 door, 3 card, 4
                        // major, 5 minor, 6 id, 7 elapsed millis, 8 operation type, 9 minor
                        // description, 10 temperature rounded to two decimals, 11 sede.
                        String stexto = "select e.eve_fecha as fecha, c.con_nombre as controlador, d.door_name as door, "
                                            + "e.eve_card as tarjeta, e.eve_dw_major as major, e.eve_dw_minor as minor, "
                                                + "e.eve_id as id, e.eve_diff_time as diffTime, e.eve_op_type as tipo, dw.dwDesc as descript, "
                                                    + "CAST(ROUND(e.eve_temperature,2) AS NUMERIC(6,2)) as temperatura, c.ref_id_sede as sede "
                                        + "from eventos as e inner join doors as d on e.door_id = d.door_id "
                                            + "inner join controllers as c on c.con_id = d.con_id "
                                            + "left join dwMinorEvents as dw on dw.dwMinor = e.eve_dw_minor "
                                        + "where e.eve_card<>'' and e.eve_id > (select max(eve_id)-:limit from eventos);";
                        stexto = stexto.replace(":limit", "10");
                        
                        query = emHk.createNativeQuery(stexto);
                        List<Object[]> logsHk = query.getResultList();
                        
                        // Walks the result from its last row. The final order comes from the sort
                        // after the loop.
                        for (int i = logsHk.size()-1; i>= 0; i--) {
                            Object[] log = logsHk.get(i);
                            LogData reg = new LogData();
                            String name = "";

                            reg.setId(log[6].toString());

                            // Each card is looked up in the main database through queryVisitaInfo,
                            // one query per event. Without a matching recent visit, the row keeps
                            // the reader icon and an empty name.
                            query = em.createNativeQuery(queryVisitaInfo);
                            query.setParameter(1, log[3].toString());
                            List dataIcontrol = query.getResultList();
                            String foto = "/images/lectora-02.svg";
                            
                            if (enMultiSede) {
                                reg.setSede((log[11] != null) ? log[11].toString(): "0");
                            }

                            if (!dataIcontrol.isEmpty()) {
                                Object[] icInfo = (Object[])dataIcontrol.get(0);

                                int perId = Integer.valueOf(icInfo[3].toString());
                                name = icInfo[0].toString()+" "+icInfo[1].toString();

                                Foto fotoPersona = null;
                                // Only the first photo returned by Foto.findByPersona is used, as
                                // an inline base64 JPEG when it has image bytes.
                                query = em.createNamedQuery("Foto.findByPersona");
                                query.setParameter("persona", perId);
                                List list = query.getResultList();

                                if (!list.isEmpty()) fotoPersona = (Foto)list.get(0);

                                if (fotoPersona != null && fotoPersona.getImagen() != null) {
                                    foto = "data:image/jpeg;base64,"+new String(Base64.getEncoder().encode(fotoPersona.getImagen()));
                                }

                                // HK_CONT_INFO sends the person id. When both the validation value
                                // and the validation time exist, it also sends the value as data3
                                // and the date as data4.
                                if (enStopAndGo) {
                                    reg.setPerId(Integer.toString(perId));
                                    if (icInfo[5] != null && icInfo[6] != null) {
                                        Timestamp timestamp = (Timestamp)icInfo[6];
                                        Date fechaDato = new Date(timestamp.getTime());
                                        reg.setData3(icInfo[5].toString());
                                        reg.setData4(formatFechaReal.format(fechaDato));
                                    }
                                }

                                if (autoReg) {
                                    // tipoOpe defaults to IN for the tint check below, but the IN
                                    // flag is sent only when the event carries a non-empty
                                    // operation type; IN and IN_BAD both give 1, any other type
                                    // gives 0.
                                    String tipoOpe = "IN";
                                    if (log[8] != null && !"".equals(log[8].toString())) {
                                        tipoOpe = log[8].toString();
                                        reg.setIN((tipoOpe.equals("IN") || tipoOpe.equals("IN_BAD"))? "1": "0");
                                    }

                                    // Column 7 arrives as a BigInteger of milliseconds and is
                                    // split into hours, minutes and seconds by taking the whole
                                    // part at each step, e.g. 5,400,000 ms is 1.5 h, giving
                                    // 01:30:00. Hours are not wrapped at 24, so 30 hours prints as
                                    // 30.
                                    long millis = ((log[7] != null)? ((BigInteger) log[7]).longValue(): 0);

                                    double horas = millis/(1000.0 * 60 * 60);
                                    long rHoras = (long) horas;
                                    double minutos = (horas - rHoras) * 60;
                                    long rMinutos = (long) minutos;
                                    double segundos = (minutos - rMinutos) * 60; 
                                    long rSegundos = (long) segundos;
                                    
                                    reg.setData7(String.format("%02d:", rHoras) + String.format("%02d:", rMinutos) + String.format("%02d", rSegundos));

                                    // The threshold in millis, e.g. the default 24 hours gives
                                    // 86,400,000. Only IN_BAD stays longer than that are tinted
                                    // yellow, and only with HK_CONT_INFO.
                                    long millisTimeS = timeSwitch * 60L * 60 * 1000;
                                    if (millis>millisTimeS && enStopAndGo) {
                                        if (tipoOpe.equals("IN_BAD")) {
                                            reg.setColorData7("rgba(255,241,45,0.5)");
                                        }
                                    }
                                }

                                // Employee id and state are sent only when the visitor is also an
                                // employee, EMPCONTROL is on, and the event minor is none of 1, 75
                                // or 153.
                                if (icInfo[8] != null && enEmpControl) {
                                    String lt = log[5].toString();
                                    if (!(lt.equals("1") || lt.equals("75") || lt.equals("153"))) {
                                        reg.setEmpl(icInfo[8].toString());
                                        reg.setEmplEstado(icInfo[9].toString());
                                    }
                                }
                            }

                            reg.setController(log[1].toString());
                            reg.setDoor(log[2].toString());

                            // The minor event description is the default info text; a missing one
                            // leaves it empty.
                            String info = "";
                            if (log[9] != null) {
                                info = log[9].toString();
                            }
                            
                            // Major 5 with minor 8 replaces the description with a fixed Spanish
                            // text and, with HK_CONT_INFO, adds a red tint; other combinations
                            // keep the description.
                            if (log[4].toString().equals("5")) {
                                switch (log[5].toString()) {
                                    case "8":
                                        info = "Permiso expiró";
                                        if (enStopAndGo) reg.setInfoColor("rgba(255,0,0,0.5)");
                                        break;
                                }
                            }

                            // The SQL casts temperature to two decimals, so zero arrives as 0.00
                            // and is suppressed along with null; other values get a Celsius
                            // suffix, e.g. 36.50°C.
                            if (log[10] != null && !"0.00".equals(log[10].toString())) {
                                reg.setData5(log[10].toString()+"°C");                      
                            }

                            reg.setInfo(info);
                            reg.setImage(foto);
                            reg.setData0(name);
                            reg.setData2(log[3].toString());
                            Timestamp timestamp = (Timestamp)log[0];
                            Date fecha = new Date(timestamp.getTime());
                            reg.setData1(format.format(fecha));
                            
                            controllers.add(reg);
                        }
                        
                        // LogData doubles as its own Comparator, so the merged plate and door rows
                        // follow the order it defines; only the first 10 after sorting are kept.
                        Collections.sort(controllers, new LogData());

                        if (controllers.size()>10) {
                            // subList is copied into a new list, so the kept rows do not remain a
                            // view of the longer list.
                            controllers = new ArrayList<>(controllers.subList(0, 10));
                        }
                        // org.json turns the list into a JSON array, building each element from
                        // the LogData getters.
                        objectMaster.put("controllers", controllers);
                    } else if(integration.equals("EINAR")) {
                        JSONObject reg;
                        // Fetches plate reads from the EINAR tables with logId at least the
                        // maximum minus 6, newest first. open is fixed to 1 and annotation to an
                        // empty string so the rows fit ANPRMapping01.
                        String stexto = "select ep.logId as id, ep.logPlate as placa, ep.logDate as fecha, a.camName as camara, a.camIp as ipCamara, "
                                            + "(case when a.camType = 1 then 'OUT' else 'IN' end) as tipo, a.camId, convert(bit,1) as [open], '' as anotation "
                                        + "from einar_log as ep "
                                            + "inner join einar as a on a.camId = ep.camId "
                                        + "where ep.logId >= (select max(logId)-:limit from einar_log) order by ep.logDate desc";
                        stexto = stexto.replace(":limit", "6");

                        // EINAR tables are read through the main entity manager, not emHk.
                        query = em.createNativeQuery(stexto, "ANPRMapping01");
                        List<AnprTarget> logs = query.getResultList();

                        JSONArray controllers = new JSONArray();

                        for (AnprTarget log : logs) {
                            reg = new JSONObject();

                            reg.put("id", log.getId().toString());
                            reg.put("controller", log.getCamara());
                            reg.put("door", log.getIpCamara());
                            reg.put("info", "Lectura de placa");
                            reg.put("image", "/images/camaraANPR.svg");

                            Date fecha = log.getFecha();

                            reg.put("data0", log.getPlaca());
                            reg.put("data1", format.format(fecha));
                            reg.put("data2", log.getTipo());

                            controllers.put(reg);
                        }
                        objectMaster.put("controllers", controllers);
                    }
                    

                    // Fetches patrol checkpoint registrations whose logId is within 6 of the
                    // maximum, newest first. Suspended points get their own icon, and the
                    // longitude and latitude travel as data0 and data1.
                    if (enRondas) {
                        JSONObject reg;
                        
                        String stextoRonda = "select pr.logId as id, pr.logDate as fecha, p.per_nombres+' '+p.per_apellidos as nombres, ru.rutNombre as ruta, pu.punNombre as punto, "
                                                + "pr.logLongitude as longi, pr.logLatitude as lati, empr_nombre as empresa, pu.punIsSuspen as suspen, pr.logAnotation as descript "
                                            + "from ronPuntoRegistro pr "
                                                + "inner join ronLog l on l.logId = pr.logIdRonda "
                                                    + "inner join personas p on p.per_id = l.perId "
                                                    + "inner join ronda r on r.ronId = l.ronId "
                                                        + "inner join ronRuta ru on ru.rutId = r.rutId "
                                                        + "inner join ronPunto pu on pu.punId = pr.punId "
                                                        + "inner join empresas e on e.empr_id = ru.empr_id "
                                        + "where pr.logId > (select max(logId)-6 from ronPuntoRegistro) "
                                            + "order by pr.logDate desc";
                        stextoRonda = stextoRonda.replace(":limit", "6");

                        query = em.createNativeQuery(stextoRonda, "PuntoRegistroMapping");
                        List<RegistroPuntoTarget> regsPuntos = query.getResultList();

                        JSONArray puntos = new JSONArray();

                        for (RegistroPuntoTarget registroPunto : regsPuntos) {
                            reg = new JSONObject();

                            reg.put("id", registroPunto.getId().toString());
                            reg.put("controller", registroPunto.getRuta() + ", " + registroPunto.getEmpresa());
                            reg.put("door", registroPunto.getPunto() );
                            reg.put("info", registroPunto.getNombres());
                            
                            if (registroPunto.getSuspen()) {
                                reg.put("image", "/img/icons-menu/punto-susp.svg");
                            } else {
                                reg.put("image", "/img/icons-menu/punto.svg");
                            }

                            Date fecha = registroPunto.getFecha();

                            reg.put("data0", registroPunto.getLongi().toString());
                            reg.put("data1", registroPunto.getLati().toString());
                            reg.put("data2", format.format(fecha));
                            reg.put("data3", (registroPunto.getDescript() != null)? registroPunto.getDescript(): "");

                            puntos.put(reg);
                        }
                        objectMaster.put("epatrol", puntos);
                    }

                    // Fetches SOS rows with no perIdUsuario among the last 5 ids, oldest first,
                    // and sends them under alarms.
                    if (enPDA) {
                        JSONObject reg;
                        
                        String stextoSos = "select s.sosId as id, s.sosDate as fecha, p.per_nombres+' '+p.per_apellidos as nombres, pd.pdaName as pda, pd.pdaDescription as descript, "
                                                + "p.per_nrodcto as nrodcto "
                                            + "from pda_sos s inner join pda pd on pd.pdaId=s.pdaId "
                                                + "inner join personas p on p.per_id = s.perId "
                                        + "where s.sosId > (select max(sosId)-:limit from pda_sos) and s.perIdUsuario is null "
                                            + "order by s.sosDate asc";
                        stextoSos = stextoSos.replace(":limit", "5");

                        query = em.createNativeQuery(stextoSos, "PdaSosMapping");
                        List<SosTarget> regsSos = query.getResultList();

                        JSONArray alarms = new JSONArray();

                        for (SosTarget registroSos : regsSos) {
                            reg = new JSONObject();

                            reg.put("id", registroSos.getId().toString());
                            reg.put("controller", registroSos.getPda());
                            reg.put("door", registroSos.getDescipt());
                            reg.put("info", "SOS");
                            Date fecha = registroSos.getFecha();
                            reg.put("data0", registroSos.getNombres());
                            reg.put("data1", (registroSos.getNrodcto() != null)? registroSos.getNrodcto(): "");
                            reg.put("data2", format.format(fecha));

                            alarms.put(reg);
                        }
                        objectMaster.put("alarms", alarms);
                    }
                    
                    // Every counter is zeroed before reloading, so a sede missing from a result
                    // shows 0 instead of its previous value (SOYAL's employees were just reloaded
                    // above). Sedes are never removed from the list once added.
                    if (cont > 4) {
                        contadoresSedes.forEach(cs -> {
                            cs.setContratistas(0);
                            if (!integration.equals("SOYAL_INN")) cs.setEmpleados(0);
                            cs.setVehiculos(0);
                            cs.setVisitantes(0);
                        });
                        // cont is reset here, but the SOYAL check above already saw the old value
                        // in this same tick.
                        cont = 0;
                        // Today's date text from DateOperations is concatenated into each counter
                        // query and also passed to the vehicle count.
                        String fecha = DateOperations.getToday();
                        // Three passes over getQueryCounters fill visitors, contractors and
                        // employees; employees are skipped for SOYAL_INN, whose figure came from
                        // SoyalLog above. Each result row is sede id then count, merged into
                        // contadoresSedes by sede, with a null id counted as sede 0.
                        query = em.createNativeQuery(getQueryCounters(fecha,false,false));
                        List data = query.getResultList();
                        
                        for (Object fila : data) {
                            Object[] reg = (Object[])fila;
                            
                            Integer id = (reg[0] != null) ? (Integer)reg[0] : 0;
                            ContadorSede contador = new ContadorSede(id);
                            
                            if (!contadoresSedes.contains(contador)) {
                                contador.setVisitantes((Integer)reg[1]);
                                contadoresSedes.add(contador);
                            } else {
                                contadoresSedes.get(contadoresSedes.indexOf(contador)).setVisitantes((Integer)reg[1]);
                            }
                        }
                        
                        query = em.createNativeQuery(getQueryCounters(fecha,true,false));
                        data = query.getResultList();
                        
                        for (Object fila : data) {
                            Object[] reg = (Object[])fila;
                            
                            Integer id = (reg[0] != null) ? (Integer)reg[0] : 0;
                            ContadorSede contador = new ContadorSede(id);
                            
                            if (!contadoresSedes.contains(contador)) {
                                contador.setContratistas((Integer)reg[1]);
                                contadoresSedes.add(contador);
                            } else {
                                contadoresSedes.get(contadoresSedes.indexOf(contador)).setContratistas((Integer)reg[1]);
                            }
                        }
                        
                        if (!integration.equals("SOYAL_INN")) {
                            query = em.createNativeQuery(getQueryCounters(fecha,false,true));
                            data = query.getResultList();

                            for (Object fila : data) {
                                Object[] reg = (Object[])fila;

                                Integer id = (reg[0] != null) ? (Integer)reg[0] : 0;
                                ContadorSede contador = new ContadorSede(id);

                                if (!contadoresSedes.contains(contador)) {
                                    contador.setEmpleados((Integer)reg[1]);
                                    contadoresSedes.add(contador);
                                } else {
                                    contadoresSedes.get(contadoresSedes.indexOf(contador)).setEmpleados((Integer)reg[1]);
                                }
                            }
                        }
                        
                        // Vehicle counts come from a named query with today's date as positional
                        // parameter 1 and are merged the same way.
                        query = em.createNamedQuery("Visita.countVehiculosBySede");
                        query.setParameter(1, fecha);
                        data = query.getResultList();
                        
                        for (Object fila : data) {
                            Object[] reg = (Object[])fila;
                            
                            Integer id = (reg[0] != null) ? (Integer)reg[0] : 0;
                            ContadorSede contador = new ContadorSede(id);
                            
                            if (!contadoresSedes.contains(contador)) {
                                contador.setVehiculos((Integer)reg[1]);
                                contadoresSedes.add(contador);
                            } else {
                                contadoresSedes.get(contadoresSedes.indexOf(contador)).setVehiculos((Integer)reg[1]);
                            }
                        }
                    } else {
                        cont++;
                    }
                    
                    // Percentages use visitors plus contractors as the base, e.g. 3 visitors and 1
                    // contractor give pvis 75 and pcon 25, truncated toward zero. With both at 0
                    // the division yields NaN, which the int cast turns into 0. Employees and
                    // vehicles are sent as plain counts, keyed by sede id.
                    JSONObject contadores = new JSONObject();
                    
                    for (ContadorSede contador : contadoresSedes) {
                        JSONObject cc = new JSONObject();
                        int total = contador.getVisitantes()+contador.getContratistas();
                        float p1 = ((float)contador.getVisitantes()/total) * 100;
                        float p2 = ((float)contador.getContratistas()/total) * 100;
                        cc.put("vis", Integer.toString(contador.getVisitantes()));
                        cc.put("con", Integer.toString(contador.getContratistas()));
                        cc.put("vehi", Integer.toString(contador.getVehiculos()));
                        cc.put("emp", Integer.toString(contador.getEmpleados()));
                        cc.put("pvis", Integer.toString((int)p1));
                        cc.put("pcon", Integer.toString((int)p2));
                        contadores.put(contador.getSede().toString(), cc);
                    }
                    
                    objectMaster.put("contadores",contadores);
                } else {
                    // Paused ticks send only a pause marker and close both entity managers,
                    // releasing them until the next unpaused tick reopens them.
                    objectMaster.put("pause", "true");
                    
                    if (em != null) {
                        em.close();
                        em = null;
                    }
                    
                    if (emHk != null) {
                        emHk.close();
                        emHk = null;
                    }
                }
                
                // Only reached when every step above succeeded, so a failing query sends nothing
                // for that tick.
                PanelServlet.opDataInfo(objectMaster.toString(), false);
            } catch (Exception ex) {
                if (debug) {
                    LoggerManager.logException(ex);
                } else {
                    if (ex.getMessage() != null && ex.getMessage().startsWith("org.hibernate.exception.GenericJDBCException")) {
                        InnPerUnity.closeConnection();
                        HikUnity.closeConnection();
                    } else {
                        System.out.print(ex);
                    }
                }
            }
            
            if (debug) {
                Calendar calendar = Calendar.getInstance(); /* initializes now */
                calendar.setTime(new Date());
                System.out.println("Time Log Operation: "+Long.toString(calendar.getTimeInMillis() - t0));
            }

            // Interruption is swallowed, so only clearing en ends the loop; the gap between ticks
            // is one second plus the tick's own work.
            try {
                this.sleep(1000);
            } catch (InterruptedException ex) {
            }
        }

        // Closes any manager still open when the loop ends.
        if (em != null) em.close();
        if (emHk != null) emHk.close();
    }

    /**
     * Builds the per-sede count of visits on the given date that have entered and not left,
     * filtered by visitor type. (false,false) keeps types other than Contratista and Empleado,
     * (true,false) keeps Contratista, and (false,true) keeps Empleado. fecha is inserted as text
     * between quotes.
     */
    private String getQueryCounters(String fecha, boolean isContratista, boolean isEmpleado) {
        return "select v.ref_id_sede, COUNT(*) from visitas as v inner join referencias as r on r.ref_id = v.ref_id_tipo_visitante "
                   + "where v.vis_fecha = '" + fecha + "' and v.vis_hora_ingreso is not null and v.vis_fecha_salida is null "
                   + "and r.ref_nombre "+ ((isContratista) ? "=" : "<>") + " 'Contratista' " 
                   + "and r.ref_nombre " + ((isEmpleado) ? "=" : "<>") + " 'Empleado' group by v.ref_id_sede;";
    }
    
    /**
     * Counter bucket for one sede. Instances are equal exactly when their sede ids are equal,
     * which lets a fresh instance act as the lookup key in contadoresSedes.
     */
    class ContadorSede  {
        private Integer sede;
        private int visitantes;
        private int contratistas;
        private int vehiculos;
        private int empleados;

        /**
         * The constant hash keeps equal instances hashing alike, at the cost of every instance
         * sharing one bucket in any hash-based collection; the list used here does not hash.
         */
        @Override
        public int hashCode() {
            return 7;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final ContadorSede other = (ContadorSede) obj;
            if (!Objects.equals(this.sede, other.sede)) {
                return false;
            }
            return true;
        }

        /**
         * All counts start at 0, so a sede seen in only some counter queries reports 0 for the
         * rest.
         */
        public ContadorSede(Integer sede) {
            this.sede = sede;
            this.visitantes = 0;
            this.contratistas = 0;
            this.vehiculos = 0;
            this.empleados = 0;
        }
        
        public Integer getSede() {
            return sede;
        }

        public void setSede(Integer sede) {
            this.sede = sede;
        }

        public int getVisitantes() {
            return visitantes;
        }

        public void setVisitantes(int visitantes) {
            this.visitantes = visitantes;
        }

        public int getContratistas() {
            return contratistas;
        }

        public void setContratistas(int contratistas) {
            this.contratistas = contratistas;
        }

        public int getVehiculos() {
            return vehiculos;
        }

        public void setVehiculos(int vehiculos) {
            this.vehiculos = vehiculos;
        }

        public int getEmpleados() {
            return empleados;
        }

        public void setEmpleados(int empleados) {
            this.empleados = empleados;
        }
    }
}
