/*
 * Checks each contractor permit returned by the PermisoContratista.findForColmedicos query against
 * the Colmedicos web service and, when the service confirms a matching permit with an equal or
 * later expiry, stores that expiry. When both the agenda and Hikvision flags are on, it also
 * recomputes the contractor's last visit access window and sends it to the Hikvision controller.
 * Each outcome becomes one JSON row. At the end the run's ok and conflict counts go into a
 * WsEjecutado, and all the rows go into a WsLog with the same id. A WebService given through setWs
 * before execute is passed on to the WsColmedicos client.
 */
package com.cynonia.inncontrol.ws;

import com.cynonia.inncontrol.beans.Contratista;
import com.cynonia.inncontrol.beans.Parametro;
import com.cynonia.inncontrol.beans.PermisoContratista;
import com.cynonia.inncontrol.beans.Visita;
import com.cynonia.inncontrol.beans.WebService;
import com.cynonia.inncontrol.beans.WsEjecutado;
import com.cynonia.inncontrol.beans.WsLog;
import com.cynonia.util.HikvisionUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.json.JSONArray;
import org.json.JSONObject;

public class ColmedicosUtil {

    /**
     * Optional; it replaces the client's webService only when it is non-null at the start of
     * execute.
     */
    private WebService ws;
    private final EntityManager em;
    private final EntityManager emHk;
    private final WsColmedicos wsColmedicos;
    /**
     * The Hikvision step runs only when this flag and enHik are both true.
     */
    private final boolean enAgenda;
    private final boolean enHik;

    public ColmedicosUtil(EntityManager em, EntityManager emHk, boolean enHik, boolean enAgenda) {
        this.em = em;
        this.emHk = emHk;
        wsColmedicos = new WsColmedicos(em);
        this.enHik = enHik;
        this.enAgenda = enAgenda;
    }

    /**
     * Each row of findForColmedicos is read by position: 0 the document, 2 the stored expiry as
     * yyyyMMdd, 3 the permit name and 4 the person id.
     */
    public void execute(int tipo) throws Exception {
        // The controller address falls back to "localhost" when no HKSERVICE_ADDR parameter
        // exists.
        String address = "localhost";
        Query query = em.createNamedQuery("Parametro.findByNombre");
        query.setParameter("nombre", "HKSERVICE_ADDR");
        List res = query.getResultList();
        if (!res.isEmpty()) {
            Parametro parametro = (Parametro) res.get(0);
            address = parametro.getValor();
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatInnc = new SimpleDateFormat("yyyyMMdd");
        Date now = new Date();

        if (ws != null) {
            wsColmedicos.webService = ws;
        }

        Object response;
        JSONArray rows = new JSONArray();
        JSONObject row;
        query = em.createNamedQuery("PermisoContratista.findForColmedicos");
        List<Object[]> list = query.getResultList();
        int ok = 0, bad = 0;
        for (Object[] reg : list) {
            // The preset message stays in place when findContratista throws, so that contractor is
            // logged as an error row.
            response = "Error sintáctico en WS";
            try {
                response = wsColmedicos.findContratista(reg[0].toString());
            } catch (Exception e) {
                //dejar como error
            }

            // A String reply is the service's error text. It becomes a conflict row built from the
            // local data.
            if (response instanceof String) {
                row = new JSONObject();
                row.put("documento", reg[0].toString());
                row.put("fecha", reg[2].toString());
                row.put("permiso", reg[3].toString());
                row.put("error", response.toString());
                rows.put(row);
                bad++;
                continue;
            }

            // The service's JSON object is reused as the output row, so the log keeps the service
            // fields plus error, message or status.
            row = (JSONObject) response;
            // A ParseException here, or a JSONException from a missing key below, ends the whole
            // run before the summary is written.
            Date vencimientoActual = formatInnc.parse(reg[2].toString());
            String fechaS = row.getString("fecha_venc_certificacion");
            String estado = row.getString("estado");
            String nombrePermiso = row.getString("descripcion_certificacion");
            Date fechaVencimiento = null;
            if (!"".equals(fechaS)) {
                fechaVencimiento = format.parse(fechaS);
            }
            if (fechaVencimiento == null) {
                row.put("error", "Permiso no actualizado");
                bad++;

            } else if (fechaVencimiento.compareTo(vencimientoActual) < 0) {
                row.put("error", "Permiso no actualizado");
                bad++;

            } else if ("0".equals(estado)) {
                row.put("error", "Usuario deshabilitado");
                bad++;
            } else if ("".equals(nombrePermiso)) {
                row.put("error", "Tipo de permiso no identificado");
                bad++;
            } else {
                // The service name "Alturas" is mapped to "Altura" before the exact,
                // case-sensitive comparison with the local permit name.
                if (nombrePermiso.equals("Alturas")) {
                    nombrePermiso = "Altura";
                }
                String toUpdate = reg[3].toString();
                if (!nombrePermiso.equals(toUpdate)) {
                    row.put("error", "Permiso a actualizar ==" + toUpdate + "== diferente a ==" + nombrePermiso + "== encontrado en Colmedicos");
                    bad++;
                } else {
                    int perId = Integer.valueOf(reg[4].toString());

                    query = em.createNamedQuery("PermisoContratista.findByPersonaAndPermiso");
                    query.setParameter("persona", perId);
                    // The name is matched as a LIKE pattern, and only the first match is used.
                    query.setParameter("permiso", "%" + nombrePermiso + "%");

                    query.setMaxResults(1);
                    query.setFirstResult(0);
                    res = query.getResultList();
                    if (!res.isEmpty()) {
                        PermisoContratista permiso = (PermisoContratista) res.get(0);
                        // This permit update is committed on its own, so it stays even if the
                        // Hikvision step below throws.
                        em.getTransaction().begin();
                        permiso.setFecha(formatInnc.format(fechaVencimiento));
                        em.merge(permiso);
                        em.getTransaction().commit();
                        if (enAgenda && enHik) {
                            Contratista contratista = em.find(Contratista.class, perId);
                            if (contratista != null) {
                                Visita ultimaVisita = null;
                                query = em.createNamedQuery("Visita.findUltimaVisita");
                                query.setParameter("visitante", perId);
                                query.setMaxResults(1);
                                query.setFirstResult(0);
                                List visitas = query.getResultList();
                                if (!visitas.isEmpty()) {
                                    ultimaVisita = (Visita) visitas.get(0);
                                }
                                // The step needs a card, a door group, and an access date already
                                // on the last visit, with a non-empty card and a door group other
                                // than 0.
                                if (ultimaVisita != null
                                        && ultimaVisita.getTarjeta() != null
                                        && ultimaVisita.getGrupoPuertas() != null) {
                                    //hikvision
                                    if (ultimaVisita.getTarjeta().length() > 0
                                            && ultimaVisita.getGrupoPuertas().intValue() != 0
                                            && ultimaVisita.getAccessDate() != null) {
                                        //AGENDA: si tbl_Visita tiene información de tarjeta y grupo de puertas se
                                        //la aplica al permiso con la caducidad menor entre permisos y arl
                                        Date accessDate = formatInnc.parse(contratista.getFechaArl());
                                        String accessValidation = contratista.getArl().getNombre();

                                        query = em.createNamedQuery("Visita.findUltimosPermisos");
                                        query.setParameter(1, perId);
                                        List<Object[]> registers = query.getResultList();
                                        for (Object[] obj : registers) {
                                            Date fechaRegistro = formatInnc.parse(obj[1].toString());
                                            if (fechaRegistro.compareTo(accessDate) < 0) {
                                                accessValidation = obj[0].toString();
                                                accessDate = fechaRegistro;
                                            }
                                        }
                                        em.getTransaction().begin();
                                        ultimaVisita.setAccessValidation(accessValidation);
                                        ultimaVisita.setAccessDate(accessDate);
                                        em.merge(ultimaVisita);
                                        em.getTransaction().commit();

                                        boolean idTypeCc = false;
                                        query = em.createNamedQuery("Parametro.findByNombre");
                                        query.setParameter("nombre", "HKIDTYPE");
                                        List result = query.getResultList();
                                        if (!result.isEmpty()) {
                                            Parametro parametro = (Parametro) result.get(0);
                                            idTypeCc = "CC".equals(parametro.getValor());
                                        }

                                        // The access window runs from the run's start to the
                                        // chosen expiry, and no face image is sent.
                                        boolean actualizado = HikvisionUtil.setHikVisionParametters(emHk, ultimaVisita, now, accessDate, null, address, idTypeCc);
                                        if (actualizado) {
                                            row.put("status", "UPDATED");
                                        } else {
                                            row.put("status", "UPDATE ERROR");
                                        }
                                    }
                                }
                            }
                        }

                        // The row counts as ok once the permit is saved, whatever status the
                        // Hikvision call left.
                        row.put("message", "ok");
                        ok++;
                    } else {
                        row.put("error", "Tipo de permiso no identificado");
                        bad++;
                    }
                }

            }
            rows.put(row);
        }
        // The summary and the log are written in one transaction after all contractors, and the
        // log takes the summary's id.
        em.getTransaction().begin();
        WsEjecutado executed = new WsEjecutado();
        executed.setFecha(now);
        executed.setSincronizados(ok);
        executed.setConflictos(bad);
        executed.setNombre("COLMEDICOS");
        executed.setTipo((byte) tipo);
        em.persist(executed);
        WsLog log = new WsLog();
        log.setId(executed.getId());
        log.setData(rows.toString().getBytes("UTF-8"));
        em.persist(log);
        em.getTransaction().commit();

    }

    public WebService getWs() {
        return ws;
    }

    public void setWs(WebService ws) {
        this.ws = ws;
    }

}
