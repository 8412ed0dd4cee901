/*
 * Checks each due contractor's social security contributions against an external web service and
 * records the outcome. For every contractor the named query returns, the service is asked about
 * the previous month. ARL and EPS records for the expected period update the contractor's insurer
 * references and dates, and when both flags are set an ARL update also moves the last visit's
 * access expiry and pushes it to the access devices. Each contractor adds one JSON row and counts
 * as ok or bad, and a final transaction stores the totals and the rows as the run's log.
 */
package com.cynonia.inncontrol.ws;

import com.cynonia.inncontrol.beans.Contratista;
import com.cynonia.inncontrol.beans.Maestro;
import com.cynonia.inncontrol.beans.Parametro;
import com.cynonia.inncontrol.beans.Persona;
import com.cynonia.inncontrol.beans.Referencia;
import com.cynonia.inncontrol.beans.Visita;
import com.cynonia.inncontrol.beans.WsEjecutado;
import com.cynonia.inncontrol.beans.WsLog;
import com.cynonia.util.HikvisionUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.json.JSONArray;
import org.json.JSONObject;

public class AportesLineaUtil {

    /**
     * Both flags must be true for ARL updates to touch the last visit and the device service;
     * either one alone has no effect.
     */
    private final boolean enAgenda;
    private final boolean enHik;
    private final EntityManager em;
    /**
     * Used only by the device call; all other reads and writes go through em.
     */
    private final EntityManager hkEm;

    public AportesLineaUtil(EntityManager em, EntityManager hkEm, boolean enHik, boolean enAgenda) {
        this.em = em;
        this.hkEm = hkEm;
        this.enHik = enHik;
        this.enAgenda = enAgenda;
    }
    
    /**
     * The tipo argument is only stored on the run summary, narrowed to a byte, so values outside
     * -128 to 127 wrap: 200 becomes -56.
     */
    public void execute(int tipo) throws Exception {
        // Device service address. The first row of the HKSERVICE_ADDR parameter replaces this
        // default.
        String address = "localhost";
        Query query = this.em.createNamedQuery("Parametro.findByNombre");
        query.setParameter("nombre", "HKSERVICE_ADDR"); 
        List list = query.getResultList();
        if (!list.isEmpty()) {
            Parametro par = (Parametro) list.get(0);
            address = par.getValor();
        }
        // The same query object is rebound for each code. getSingleResult throws if a master is
        // missing or duplicated, which aborts the run before any contractor is processed and
        // before a summary is stored.
        query = this.em.createNamedQuery("Maestro.findByCodigo");
        Maestro maestroArl = (Maestro)query.setParameter("codigo", "ARL").getSingleResult();
        Maestro maestroEps = (Maestro)query.setParameter("codigo", "EPS").getSingleResult();
        SimpleDateFormat formatPeriodo = new SimpleDateFormat("yyyy-MM");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Builds the first day of the previous month at midnight: a run in March gives 1 February
        // 00:00, and periodo is that year followed by 02. The Date is a snapshot, so later reuse
        // of calendar in the loop does not change it.
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date date = calendar.getTime();
        String periodo = new SimpleDateFormat("yyyyMM").format(date);
        WsAportLinea WS = new WsAportLinea(em);
        query = em.createNamedQuery("Contratista.findForApLinea");
        query.setParameter("fecha", format.format(now));
        query.setParameter("min", (byte) -2);
        query.setParameter("max", (byte) 10);
        List<Contratista> contratistas = query.getResultList();
        
        int ok = 0;
        int bad = 0;
        JSONArray rows = new JSONArray();  
        for(Contratista contratista : contratistas) {
            // Each row starts with ID, DOCUMENTO (empty when the document number is null) and
            // NOMBRE, and gets RESULTADO below.
            JSONObject row = new JSONObject();
            row.put("ID", contratista.getId().toString());
            Persona persona = contratista.getPersona();
            Referencia tipoDcto = persona.getTipoDcto();
            row.put("DOCUMENTO", persona.getNroDcto()!=null?persona.getNroDcto():"");
            row.put("NOMBRE", persona.getNombresApellidos());
            try {
                //OBTENER LINEA APORTES
                Object re = WS.execute(periodo, tipoDcto.getCodigoAlterno(), persona.getNroDcto(), contratista.getCodigoAportes());
                if(re instanceof ArrayList) {
                    ArrayList<RegistroReporte> registros = (ArrayList<RegistroReporte>)re;
                    if(!registros.isEmpty()) {
                        JSONArray result = new JSONArray();    
                        for(RegistroReporte registroReporte : registros) {
                            // Each record gets its own transaction, committed at the end of that
                            // record. An exception rolls back only the current record, so records
                            // already handled for this contractor stay committed while the row
                            // shows the error.
                            this.em.getTransaction().begin();

                            JSONObject rowResult = new JSONObject();
                            rowResult.put("TIPO", registroReporte.getTipo());
                            rowResult.put("NOMBRE", registroReporte.getNombre());
                            rowResult.put("PERIOD", registroReporte.getPeriodo());
                            rowResult.put("FE_PAG", registroReporte.getFechaPago());
                            rowResult.put("DIA_PAGOS", registroReporte.getDiaPago());
                            boolean enUpdate = false;
                            if("ARL".equals(registroReporte.getTipo())) {
                                // The period is parsed as yyyy-MM, giving the first of that month
                                // at midnight, so it equals date only when the ARL record is for
                                // the previous month.
                                Date p = formatPeriodo.parse(registroReporte.getPeriodo());
                                if(p.equals(date)) {
                                    enUpdate = true;
                                    
                                    Referencia ARL = null;
                                    // Insurers are matched by name with a contains pattern and the
                                    // first hit is taken. With no hit, a new reference under the
                                    // ARL master is stored; a partial match whose name differs is
                                    // renamed to the reported name.
                                    query = this.em.createNamedQuery("Referencia.findByNombreAndCodigo");
                                    query.setParameter("nombre", "%"+registroReporte.getNombre()+"%");
                                    query.setParameter("codigo", "ARL");
                                    list = query.getResultList();
                                    if(!list.isEmpty()) {
                                        ARL = (Referencia) list.get(0);
                                    }
                                    if(ARL == null) {
                                        ARL = new Referencia();
                                        ARL.setMaestro(maestroArl);
                                        ARL.setNombre(registroReporte.getNombre());
                                        em.persist(ARL);
                                    } else if(!ARL.getNombre().equals(registroReporte.getNombre())) {
                                        ARL.setNombre(registroReporte.getNombre());
                                        em.persist(ARL);
                                    }
                                    // ARL coverage ends two months after the period, on the
                                    // reported payment day: period February with day 10 gives 10
                                    // April. The default lenient calendar carries a day past month
                                    // end into the following month.
                                    calendar.setTime(p);
                                    calendar.add(Calendar.MONTH, 2);
                                    calendar.set(Calendar.DATE, registroReporte.getDiaPago());
                                    Date fechaArl = calendar.getTime();

                                    contratista.setArl(ARL);
                                    contratista.setFechaArl(format.format(fechaArl));
                                    
                                    if(this.enHik && this.enAgenda) {
                                        // Stays NOT UPDATED when there is no last visit, or when
                                        // it lacks a card, a nonzero door group or an access date.
                                        String status = "NOT UPDATED";
                                        Visita ultimaVisita = null;
                                        query = this.em.createNamedQuery("Visita.findUltimaVisita");
                                        query.setParameter("visitante", persona.getId());
                                        query.setMaxResults(1);
                                        query.setFirstResult(0);
                                        list = query.getResultList();
                                        if (!list.isEmpty()) {
                                            ultimaVisita = (Visita) list.get(0);
                                        }

                                        if(ultimaVisita != null) {
                                            if(ultimaVisita.getTarjeta()!=null&&ultimaVisita.getGrupoPuertas()!=null&&ultimaVisita.getTarjeta().length()>0&&ultimaVisita.getGrupoPuertas()!=0&&ultimaVisita.getAccessDate()!=null) {
                                                // Starts from the ARL end date and replaces it with
                                                // any current permit date (second column, yyyyMMdd)
                                                // that is earlier, taking that permit's first column
                                                // as the validation text. With ARL ending 10 April
                                                // and a permit ending 5 April, access runs to 5
                                                // April under the permit's label.
                                                Date accessDate = fechaArl;
                                                String accessValidation = contratista.getArl().getNombre();
                                                //BUSCAR PERMISOS LABORALES VIGENTES
                                                query = em.createNamedQuery("Visita.findUltimosPermisos");
                                                query.setParameter(1, persona.getId());
                                                List<Object[]> registers = query.getResultList();
                                                for(Object[] obj : registers) {
                                                    Date f0 = format.parse(obj[1].toString());
                                                    if(f0.compareTo(accessDate) < 0) {
                                                        accessValidation = obj[0].toString();
                                                        accessDate = f0;
                                                    }
                                                }
                                                ultimaVisita.setAccessValidation(accessValidation);
                                                ultimaVisita.setAccessDate(accessDate);
                                                em.merge(ultimaVisita);
                                                //HIK
                                                boolean idTypeCc = false;
                                                query = this.em.createNamedQuery("Parametro.findByNombre");
                                                query.setParameter("nombre", "HKIDTYPE"); 
                                                list = query.getResultList();
                                                if (!list.isEmpty()) {
                                                    Parametro par = (Parametro) list.get(0);
                                                    idTypeCc = "CC".equals(par.getValor());
                                                }
                                                // The device result only sets AC_STATUS; the visit
                                                // and contractor changes still commit when it fails.
                                                boolean r = HikvisionUtil.setHikVisionParametters(hkEm, ultimaVisita, now, accessDate, null, address, idTypeCc);
                                                if(r) {
                                                    status = "UPDATED";
                                                } else {
                                                    status = "UPDATE ERROR";
                                                }
                                            }
                                        }
                                        rowResult.put("AC_STATUS", status);
                                    }
                                }
                            } else if("EPS".equals(registroReporte.getTipo())) {
                                // An EPS record matches when its period is the month after date:
                                // for a run in March, EPS period March minus one is February,
                                // which equals date.
                                Date p = formatPeriodo.parse(registroReporte.getPeriodo());
                                calendar.setTime(p);
                                calendar.add(Calendar.MONTH, -1);
                                if(date.equals(calendar.getTime())) {
                                    enUpdate = true;

                                    Referencia EPS = null;
                                    query = this.em.createNamedQuery("Referencia.findByNombreAndCodigo");
                                    query.setParameter("nombre", "%"+registroReporte.getNombre()+"%");
                                    query.setParameter("codigo", "EPS");
                                    list = query.getResultList();
                                    if(!list.isEmpty()) {
                                        EPS = (Referencia) list.get(0);
                                    }
                                    if(EPS == null) {
                                        EPS = new Referencia();
                                        EPS.setMaestro(maestroEps);
                                        EPS.setNombre(registroReporte.getNombre());
                                        em.persist(EPS);
                                    } else if(!EPS.getNombre().equals(registroReporte.getNombre())) {
                                        EPS.setNombre(registroReporte.getNombre());
                                        em.persist(EPS);
                                    }

                                    calendar.setTime(p);
                                    calendar.add(Calendar.MONTH, 1);
                                    calendar.set(Calendar.DATE, registroReporte.getDiaPago());
                                    contratista.setEps(EPS);
                                }      
                            }

                            // The contractor is stamped and merged only when an ARL or EPS record
                            // matched its period.
                            if(enUpdate) {
                                contratista.setFechaHora(new SimpleDateFormat("yyyyMMdd HHmm").format(new java.util.Date()));
                                this.em.merge(contratista);
                            }

                            result.put(rowResult);
                            this.em.getTransaction().commit();
                        }
                        row.put("RESULTADO", result);
                        // Any non-empty list counts as ok, even when no record matched the period
                        // and nothing changed.
                        ok++;
                    } else {
                        row.put("RESULTADO", "NOT FOUND");
                        bad++;
                    }
                } else {
                    row.put("RESULTADO", re.toString());
                    bad++;
                }
            } catch(Exception ex) {
                // a failure inside a report leaves its transaction open
                if (this.em.getTransaction().isActive()) {
                    this.em.getTransaction().rollback();
                }
                row.put("RESULTADO","ERROR: "+ex.getMessage());
                bad++;
            }
            rows.put(row);
        }
        
        // Runs after the loop in its own transaction, so it is stored even when every contractor
        // failed.
        this.em.getTransaction().begin();
        WsEjecutado executed = new WsEjecutado();
        executed.setFecha(now);
        executed.setSincronizados(ok);
        executed.setConflictos(bad);
        executed.setNombre("APORTES EN LÍNEA");
        executed.setTipo((byte)tipo);
        this.em.persist(executed);

        WsLog log = new WsLog();
        // The log takes the summary's id so the two rows pair up, and it holds the rows array as
        // UTF-8 bytes.
        log.setId(executed.getId());
        log.setData(rows.toString().getBytes("UTF-8"));
        this.em.persist(log);
        this.em.getTransaction().commit();
    }

}
