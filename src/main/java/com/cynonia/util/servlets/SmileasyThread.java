/*
 * Runs a background polling loop that, while EN is true, pushes pending access data to a Hikvision
 * access-control store about once a second. Each pass opens one EntityManager on the main database
 * and one on the Hikvision database, and reads the settings it needs. It then takes up to ten rows
 * each of authorized persons, students, guardians, employees and visits that their named queries
 * mark for sync. For each row it builds a Visita with processVisitaPgmda, writes the person's
 * photo to a shared JPEG file, and calls HikvisionUtil with a validity window. The outcome and a
 * sync time go back on the source row in its own transaction. Any exception ends the pass, and the
 * next pass starts over after the sleep.
 */
package com.cynonia.util.servlets;

import com.cynonia.inncontrol.beans.AcudienteEstudiante;
import com.cynonia.inncontrol.beans.AutorizadoEstudiante;
import com.cynonia.inncontrol.beans.Empleado;
import com.cynonia.inncontrol.beans.Estudiante;
import com.cynonia.inncontrol.beans.FotoHd;
import com.cynonia.inncontrol.beans.HkParametro;
import com.cynonia.inncontrol.beans.Parametro;
import com.cynonia.inncontrol.beans.Persona;
import com.cynonia.inncontrol.beans.Referencia;
import com.cynonia.inncontrol.beans.Visita;
import com.cynonia.util.HikUnity;
import com.cynonia.util.HikvisionUtil;
import com.cynonia.util.InnPerUnity;
import com.cynonia.util.log.LoggerManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

/**
 * The caller must set EN to true before start(); setting it to false later stops the loop after
 * the current pass and its one-second sleep.
 */
public class SmileasyThread extends Thread {

    /**
     * Volatile so that a write from the controlling thread is seen by the while check in run; if
     * it is still false when the thread starts, run returns at once.
     */
    public volatile boolean EN = false;
    private final boolean debug;
    /**
     * fullFormat parses the date and time strings that formatFecha and formatHora produce, inside
     * processVisitaPgmda; formatFecha2 parses the yyyyMMdd validity strings on students and
     * employees.
     */
    private final SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final SimpleDateFormat formatFecha = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat formatHora = new SimpleDateFormat("HH:mm:ss");
    private final SimpleDateFormat formatFecha2 = new SimpleDateFormat("yyyyMMdd");
    /**
     * Default door group, used whenever a record supplies no group of its own.
     */
    private final Integer doorGroup;
    /**
     * Maps an employee's cargo string to the door group that overrides all other sources in the
     * employee loop.
     */
    private Map<String, Integer> employeeDoors = new TreeMap<>();
    /**
     * Each pass creates and closes a fresh EntityManager from each factory; nothing from JPA is
     * kept between passes.
     */
    private final EntityManagerFactory manager = InnPerUnity.getInstance();
    private final EntityManagerFactory hkManager = HikUnity.getInstance();

    public SmileasyThread(Integer doorGroup, boolean debug) {
        this.doorGroup = doorGroup;
        this.debug = debug;
    }

    @Override
    public void run() {
        // These three values outlive a single pass; on makes FACE_PATH and HKSERVICE_ADDR load
        // once, and address stays localhost if HKSERVICE_ADDR is absent.
        String facePath = "";
        String address = "localhost";
        boolean on = false;
        while (EN) {
            EntityManager em = null;
            EntityManager emHk = null;
            try {
                em = manager.createEntityManager();
                Query query;
                emHk = hkManager.createEntityManager();
                List list;
                // HKIDTYPE is read again on every pass, so a change takes effect on the next pass;
                // idTypeCc is true only for the exact value CC, and is false when the parameter is
                // missing.
                boolean idTypeCc = false;
                query = em.createNamedQuery("Parametro.findByNombre");
                query.setParameter("nombre", "HKIDTYPE");
                list = query.getResultList();

                if (!list.isEmpty()) {
                    Parametro parametro = (Parametro) list.get(0);
                    idTypeCc = "CC".equals(parametro.getValor());
                }

                if (!on) {
                    query = emHk.createNamedQuery("HkParametro.findByName");
                    query.setParameter("nombre", "FACE_PATH");
                    // getSingleResult throws if FACE_PATH is missing; the pass then ends in the
                    // catch block with on still false, so the lookup is tried again on the next
                    // pass.
                    HkParametro par = (HkParametro) query.getSingleResult();
                    facePath = par.getValor();
                    query = em.createNamedQuery("Parametro.findByNombre");
                    query.setParameter("nombre", "HKSERVICE_ADDR");

                    list = query.getResultList();

                    if (!list.isEmpty()) {
                        Parametro parametro = (Parametro) list.get(0);
                        address = parametro.getValor();
                    }
                    // on is set only after both settings are read, so a failure before this point
                    // repeats the lookup on the next pass.
                    on = true;
                }
                query = em.createNamedQuery("AutorizadoEstudiante.findForSincro");
                // Each pass takes at most the first ten rows of the query; any rows beyond that
                // wait for later passes.
                query.setMaxResults(10);
                query.setFirstResult(0);
                List<AutorizadoEstudiante> autorizados = query.getResultList();
                Visita visita;
                Persona persona;
                FotoHd foto;
                Integer idReg;
                String strIdReg;
                int diff;
                Date now;
                // Authorized persons get their validity window straight from the row's dateFrom
                // and dateTill and always use the default door group.
                for (AutorizadoEstudiante autorizado : autorizados) {
                    persona = autorizado.getAutorizado();
                    query = em.createNamedQuery("FotoHd.findByPersona");
                    query.setParameter("persona", persona.getId());
                    query.setMaxResults(1);
                    query.setFirstResult(0);
                    // findForSincro picks only persons with a photo, so getSingleResult finds one.
                    foto = (FotoHd) query.getSingleResult();
                    ByteArrayInputStream bais = new ByteArrayInputStream(foto.getData());
                    BufferedImage bi = ImageIO.read(bais);
                    // Every person in every loop writes to this same file, so each write must be
                    // followed by its HikvisionUtil call before the next person overwrites it.
                    File outputfile = new File(facePath + "/127001.jpeg");
                    // A photo that cannot be read is left out, and only the card is sent.
                    String face = bi != null && ImageIO.write(bi, "jpg", outputfile) ? facePath + "/127001.jpeg" : null;
                    // Card number: person id left-padded with zeros to 10 digits
                    idReg = persona.getId();
                    strIdReg = idReg.toString();
                    // For id 4521, diff is 6 and the loop yields 0000004521; an id with ten or
                    // more digits gives diff of zero or less and stays unchanged.
                    diff = 10 - strIdReg.length();
                    for (int j = 0; j < diff; j++) {
                        strIdReg = "0" + strIdReg;
                    }
                    now = new Date();
                    Referencia tipoVisitante = null;
                    // The visitor type is looked up for each row; if no Referencia matches, the
                    // visit is stored with a null type.
                    query = em.createNamedQuery("Referencia.findByNombreAndCodigo");
                    query.setParameter("nombre", "Autorizado");
                    query.setParameter("codigo", "TIPOSVISITANTES");
                    list = query.getResultList();
                    if (!list.isEmpty()) {
                        tipoVisitante = (Referencia) list.get(0);
                    }
                    // The transaction covers the persist, the Hikvision call and the merge, but
                    // work done through emHk is outside it, so a rollback of em does not undo it.
                    em.getTransaction().begin();
                    visita = processVisitaPgmda(persona, strIdReg, formatFecha.format(now), formatHora.format(now), doorGroup, tipoVisitante);
                    em.persist(visita);
                    boolean r = HikvisionUtil.setHikVisionParametters(emHk, visita, autorizado.getDateFrom(), autorizado.getDateTill(), face, address, idTypeCc);
                    autorizado.setDateSynchro(new Date());
                    // A false result is still committed, together with the sync time.
                    autorizado.setResultSync(r);
                    em.merge(autorizado);
                    em.getTransaction().commit();
                }
                query = em.createNamedQuery("Estudiante.findForSincro");
                query.setMaxResults(10);
                query.setFirstResult(0);
                List<Estudiante> estudiantes = query.getResultList();
                for (Estudiante estudiante : estudiantes) {
                    Referencia tipoVisitante = null;
                    query = em.createNamedQuery("Referencia.findByNombreAndCodigo");
                    query.setParameter("nombre", "Estudiante");
                    query.setParameter("codigo", "TIPOSVISITANTES");
                    list = query.getResultList();
                    if (!list.isEmpty()) {
                        tipoVisitante = (Referencia) list.get(0);
                    }
                    // The default window runs from now to one year from now; a non-empty yyyyMMdd
                    // start or end on the student replaces that bound, and a string that cannot be
                    // parsed throws ParseException, which ends the pass.
                    Date dateAgenda = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(dateAgenda);
                    calendar.add(Calendar.YEAR, 1);
                    Date dateTill = calendar.getTime();
                    if (estudiante.getInicioVigencia() != null && !"".equals(estudiante.getInicioVigencia())) {
                        dateAgenda = formatFecha2.parse(estudiante.getInicioVigencia());
                    }
                    if (estudiante.getFinVigencia() != null && !"".equals(estudiante.getFinVigencia())) {
                        dateTill = formatFecha2.parse(estudiante.getFinVigencia());
                    }

                    persona = estudiante.getPersona();
                    query = em.createNamedQuery("FotoHd.findByPersona");
                    query.setParameter("persona", persona.getId());
                    query.setMaxResults(1);
                    query.setFirstResult(0);
                    foto = (FotoHd) query.getSingleResult();
                    ByteArrayInputStream bais = new ByteArrayInputStream(foto.getData());
                    BufferedImage bi = ImageIO.read(bais);
                    File outputfile = new File(facePath + "/127001.jpeg");
                    String face = bi != null && ImageIO.write(bi, "jpg", outputfile) ? facePath + "/127001.jpeg" : null;
                    idReg = persona.getId();
                    strIdReg = idReg.toString();
                    diff = 10 - strIdReg.length();
                    for (int j = 0; j < diff; j++) {
                        strIdReg = "0" + strIdReg;
                    }
                    em.getTransaction().begin();
                    now = new Date();
                    // Door group precedence is forcegrupo, then the student's grupoPuertas, then
                    // doorGroup.
                    visita = estudiante.getForcegrupo() != null ? processVisitaPgmda(persona, strIdReg, formatFecha.format(now), formatHora.format(now), estudiante.getForcegrupo(), tipoVisitante)
                            : processVisitaPgmda(persona, strIdReg, formatFecha.format(now), formatHora.format(now), estudiante.getGrupoPuertas() != null ? estudiante.getGrupoPuertas() : doorGroup, tipoVisitante);
                    em.persist(visita);
                    boolean r = HikvisionUtil.setHikVisionParametters(emHk, visita, dateAgenda, dateTill, face, address, idTypeCc);
                    estudiante.setDateSynchro(new Date());
                    estudiante.setResultSync(r);
                    // forcegrupo applies to one sync only: it is cleared here, and lastUpdate is
                    // set thirty minutes ahead of the current time.
                    if (estudiante.getForcegrupo() != null) {
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.MINUTE, 30);
                        estudiante.setLastUpdate(c.getTime());
                        estudiante.setForcegrupo(null);
                    }
                    em.merge(estudiante);
                    em.getTransaction().commit();
                }
                query = em.createNamedQuery("AcudienteEstudiante.findForSincro");
                query.setMaxResults(10);
                query.setFirstResult(0);
                List<AcudienteEstudiante> acudientes = query.getResultList();
                for (AcudienteEstudiante acudiente : acudientes) {
                    // A guardian's window comes from the linked student's validity strings, and
                    // the guardian always gets the default door group.
                    Estudiante estudiante = acudiente.getEstudiante();
                    persona = acudiente.getAcudiente();
                    query = em.createNamedQuery("FotoHd.findByPersona");
                    query.setParameter("persona", persona.getId());
                    query.setMaxResults(1);
                    query.setFirstResult(0);
                    foto = (FotoHd) query.getSingleResult();
                    ByteArrayInputStream bais = new ByteArrayInputStream(foto.getData());
                    BufferedImage bi = ImageIO.read(bais);
                    File outputfile = new File(facePath + "/127001.jpeg");
                    String face = bi != null && ImageIO.write(bi, "jpg", outputfile) ? facePath + "/127001.jpeg" : null;
                    idReg = persona.getId();
                    strIdReg = idReg.toString();
                    diff = 10 - strIdReg.length();
                    for (int j = 0; j < diff; j++) {
                        strIdReg = "0" + strIdReg;
                    }
                    Date dateAgenda = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(dateAgenda);
                    calendar.add(Calendar.YEAR, 1);
                    Date dateTill = calendar.getTime();
                    if (estudiante.getInicioVigencia() != null && !"".equals(estudiante.getInicioVigencia())) {
                        dateAgenda = formatFecha2.parse(estudiante.getInicioVigencia());
                    }
                    if (estudiante.getFinVigencia() != null && !"".equals(estudiante.getFinVigencia())) {
                        dateTill = formatFecha2.parse(estudiante.getFinVigencia());
                    }
                    Referencia tipoVisitante = null;
                    query = em.createNamedQuery("Referencia.findByNombreAndCodigo");
                    query.setParameter("nombre", "Acudiente");
                    query.setParameter("codigo", "TIPOSVISITANTES");
                    list = query.getResultList();
                    if (!list.isEmpty()) {
                        tipoVisitante = (Referencia) list.get(0);
                    }
                    em.getTransaction().begin();
                    now = new Date();
                    visita = processVisitaPgmda(persona, strIdReg, formatFecha.format(now), formatHora.format(now), doorGroup, tipoVisitante);
                    em.persist(visita);
                    boolean r = HikvisionUtil.setHikVisionParametters(emHk, visita, dateAgenda, dateTill, face, address, idTypeCc);

                    acudiente.setDateSynchro(new Date());
                    acudiente.setResultSync(r);
                    em.merge(acudiente);
                    em.getTransaction().commit();
                }

                query = em.createNamedQuery("Empleado.findForSincro");
                query.setMaxResults(10);
                query.setFirstResult(0);
                List<Empleado> empleados = query.getResultList();
                if (debug) {
                    LoggerManager.log("Cantidad de Empleados a Sincronizar = "+Integer.toString(empleados.size()));
                }
                for (Empleado empleado : empleados) {
                    Referencia tipoVisitante = null;
                    query = em.createNamedQuery("Referencia.findByNombreAndCodigo");
                    query.setParameter("nombre", "Empleado");
                    query.setParameter("codigo", "TIPOSVISITANTES");
                    list = query.getResultList();
                    if (!list.isEmpty()) {
                        tipoVisitante = (Referencia) list.get(0);
                    }
                    Date dateAgenda = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(dateAgenda);
                    calendar.add(Calendar.YEAR, 1);
                    // Unlike the student loop, a missing fechaFin leaves dateTill null and a
                    // missing fechaInicio sets dateAgenda to null, and those nulls go to
                    // HikvisionUtil unchanged.
                    Date dateTill = null;
                    if (empleado.getFechaInicio() != null && !"".equals(empleado.getFechaInicio())) {
                        dateAgenda = formatFecha2.parse(empleado.getFechaInicio());
                    } else {
                        dateAgenda = null;
                    }
                    if (empleado.getFechaFin() != null && !"".equals(empleado.getFechaFin())) {
                        dateTill = formatFecha2.parse(empleado.getFechaFin());
                    }
                    persona = empleado.getPersona();
                    LoggerManager.log("Sincronizando empleado "+persona.getNroDcto()+" estado "+empleado.getEstado());
                    strIdReg = null;
                    Visita lastVisita = null;

                    // The card number from the employee's last visit is reused when it is
                    // non-blank, so the employee keeps the same card; the padded id is used only
                    // when there is no previous visit or its card is blank.
                    query = em.createNamedQuery("Visita.findUltimaVisita");
                    query.setParameter("visitante", persona.getId());
                    query.setMaxResults(1);
                    query.setFirstResult(0);
                    list = query.getResultList();
                    if (!list.isEmpty()) {
                        lastVisita = (Visita) list.get(0);
                        if (lastVisita.getTarjeta() != null && !"".equals(lastVisita.getTarjeta())) {
                            strIdReg = lastVisita.getTarjeta();
                        }
                    }

                    query = em.createNamedQuery("FotoHd.findByPersona");
                    query.setParameter("persona", persona.getId());
                    query.setMaxResults(1);
                    query.setFirstResult(0);
                    // Employees must have a photo: getSingleResult throws when none exists, which
                    // ends the pass.
                    foto = (FotoHd) query.getSingleResult();
                    ByteArrayInputStream bais = new ByteArrayInputStream(foto.getData());
                    BufferedImage bi = ImageIO.read(bais);
                    File outputfile = new File(facePath + "/127001.jpeg");
                    String face = bi != null && ImageIO.write(bi, "jpg", outputfile) ? facePath + "/127001.jpeg" : null;
                    idReg = persona.getId();
                    if (strIdReg == null) {
                        strIdReg = idReg.toString();
                        diff = 10 - strIdReg.length();
                        for (int j = 0; j < diff; j++) {
                            strIdReg = "0" + strIdReg;
                        }
                    }
                    em.getTransaction().begin();
                    Integer personalGroup = null;

                    // The group comes first from the cargo map, then from the last visit; when
                    // both are missing it stays null and doorGroup is used below.
                    if (employeeDoors.containsKey(empleado.getCargo())) {
                        personalGroup = employeeDoors.get(empleado.getCargo());
                    } else if (lastVisita != null && lastVisita.getGrupoPuertas() != null) {
                        personalGroup = lastVisita.getGrupoPuertas();
                        
                    } else {
                        if (debug) {
                            LoggerManager.log("::Cargo \""+empleado.getCargo()+"\" NO EXISTE");
                        }                                                
                    }

                    now = new Date();
                    boolean r = false;
                    // Only estado 1 creates and pushes a new visit; any other value, null
                    // included, takes the removal path.
                    if ("1".equals(empleado.getEstado())) {
                        visita = processVisitaPgmda(persona, strIdReg, formatFecha.format(now), formatHora.format(now), personalGroup == null ? doorGroup : personalGroup, tipoVisitante);
                        em.persist(visita);
                        r = HikvisionUtil.setHikVisionParametters(emHk, visita, dateAgenda, dateTill, face, address, idTypeCc);
                    } else if (lastVisita != null) {
                        if (lastVisita.getGrupoPuertas() != null && lastVisita.getGrupoPuertas() != 0) {
                            // The group passed for deletion is personalGroup or doorGroup, not
                            // necessarily the last visit's own group.
                            r = HikvisionUtil.setHivisionToDelete(personalGroup == null ? doorGroup : personalGroup, lastVisita, emHk, address, idTypeCc);
                        }
                        lastVisita.setTarjeta(null);
                        em.merge(lastVisita);
                    }
                    // An inactive employee with no previous visit is still stamped, with r left
                    // false.
                    empleado.setSynchroDate(new Date());
                    empleado.setResultSync(r);
                    em.merge(empleado);
                    em.getTransaction().commit();
                }
                query = em.createNamedQuery("Visita.findForSynchroSmileasy");
                query.setMaxResults(10);
                query.setFirstResult(0);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                List<Visita> visitas = query.getResultList();
                for (Visita visita1 : visitas) {
                    em.getTransaction().begin();
                    persona = visita1.getVisitante();
                    Empleado empleado = persona.getEmpleado();
                    // Visitors who are not active employees get their access pushed for the
                    // visit's day; active employees are already handled by the employee loop, so
                    // their visits are only marked.
                    if (empleado == null || !empleado.getEstado().equals("1")) {
                        int grupoPuertas = 0;
                        // The group comes from the employee record reached through the visit's
                        // getEmpleado(); zero means none was found.
                        empleado = visita1.getEmpleado().getEmpleado();
                        if (empleado != null && empleado.getGrupoPuertas() != null) {
                            grupoPuertas = empleado.getGrupoPuertas();
                        }
                        query = em.createNamedQuery("FotoHd.findByPersona");
                        query.setParameter("persona", persona.getId());
                        query.setMaxResults(1);
                        query.setFirstResult(0);
                        // A visitor may have no photo at all; then only the card is sent.
                        list = query.getResultList();
                        foto = list.isEmpty() ? null : (FotoHd) list.get(0);
                        ByteArrayInputStream bais = new ByteArrayInputStream(foto == null ? new byte[0] : foto.getData());
                        BufferedImage bi = ImageIO.read(bais);
                        File outputfile = new File(facePath + "/127001.jpeg");
                        String face = bi != null && ImageIO.write(bi, "jpg", outputfile) ? facePath + "/127001.jpeg" : null;
                        // A group of zero falls back to doorGroup, so the stored visit always
                        // carries a group.
                        visita1.setGrupoPuertas(grupoPuertas != 0 ? grupoPuertas : doorGroup);
                        visita1.setIp("SERVER");
                        // Access runs from midnight to 23:59:59 of the visit's yyyyMMdd date.
                        Date date = dateFormat.parse(visita1.getFecha());
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        calendar.set(Calendar.HOUR_OF_DAY, 23);
                        calendar.set(Calendar.MINUTE, 59);
                        calendar.set(Calendar.SECOND, 59);
                        // The Hikvision result is not recorded for visits; the merge and commit go
                        // ahead whatever it returns.
                        HikvisionUtil.setHikVisionParametters(emHk, visita1, date, calendar.getTime(), face, address, idTypeCc);
                        em.merge(visita1);
                        em.getTransaction().commit();
                    }else{
                        visita1.setIp("SERVER");
                        em.merge(visita1);
                        em.getTransaction().commit();
                    }
                }

                // These closes run only when the pass succeeds; on failure the catch block closes
                // both managers instead.
                em.close();
                emHk.close();
            } catch (Exception ex) {
                // Only the transaction in progress is rolled back; rows already committed earlier
                // in the pass stay synced.
                if (em != null) {
                    if (em.getTransaction().isActive()) {
                        em.getTransaction().rollback();
                    }
                    em.close();
                }
                if (emHk != null) {
                    emHk.close();
                }
                // Outside debug mode a failure leaves no trace, and the same rows come up again on
                // the next pass.
                if (debug) {
                    LoggerManager.logException(ex);
                }
            }

            try {
                // The interrupt is swallowed, so interrupting the thread only cuts this sleep
                // short; the loop stops only when EN is false.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Builds an unsaved Visita from a yyyy-MM-dd date and an HH:mm:ss time. With hora 14:07:33 it
     * stores fecha without dashes, horaPgmada 1407, fechaHoraSistema as yyyyMMdd 1407, and date
     * 13:52:33 on that day. A null Integer passed as grupoPuertas throws NullPointerException on
     * unboxing.
     */
    private Visita processVisitaPgmda(Persona persona, String tarjeta, String fecha, String hora, int grupoPuertas, Referencia tipoVisita) throws Exception {
        Visita visita = new Visita();
        visita.setVisitante(persona);
        // The guard is always the Persona with id 1.
        visita.setVigilante(new Persona(1));
        String finalFecha = fecha.replace("-", "");
        // Removing the colons from HH:mm:ss leaves six digits, and the first four are hours and
        // minutes.
        String finalHora = hora.replace(":", "").substring(0, 4);
        visita.setFechaHoraSistema(finalFecha + " " + finalHora);
        visita.setFecha(finalFecha);
        visita.setHoraPgmada(finalHora);
        visita.setIp("127.0.0.1");        
        visita.setTarjeta(tarjeta);
        visita.setTipoVisitante(tipoVisita);
        visita.setGrupoPuertas(grupoPuertas);
        // fullFormat needs exactly the formats that formatFecha and formatHora produce; any other
        // input throws ParseException to the caller.
        Date date = fullFormat.parse(fecha + " " + hora);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The stored instant is set fifteen minutes before the given time.
        calendar.add(Calendar.MINUTE, -15);
        visita.setDate(calendar.getTime());
        return visita;
    }

    /**
     * Returns the live map the employee loop reads, so entries added through it apply to later
     * employee lookups.
     */
    public Map<String, Integer> getEmployeeDoors() {
        return employeeDoors;
    }

    /**
     * Replaces the whole cargo-to-group map; the new map is used from the next employee lookup on.
     */
    public void setEmployeeDoors(Map<String, Integer> employeeDoors) {
        this.employeeDoors = employeeDoors;
    }
}
