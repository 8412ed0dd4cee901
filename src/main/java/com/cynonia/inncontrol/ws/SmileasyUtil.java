/*
 * Pulls access entries from the Smileasy web service for the last 30 minutes and records each one
 * locally. For each entry it creates or updates a Persona, optionally stores the entry's photo in
 * three sizes plus a file under FACE_PATH, creates a Visita, sends it to the Hikvision controller,
 * and marks the entry on the service. The service token is kept in instance fields and fetched
 * again when it is older than 50 seconds, so reusing one instance across runs reuses the token.
 * All database writes of a run share one transaction, closed after the WsEjecutado summary and the
 * WsLog are persisted.
 */
package com.cynonia.inncontrol.ws;

import com.cynonia.inncontrol.beans.Foto;
import com.cynonia.inncontrol.beans.FotoHd;
import com.cynonia.inncontrol.beans.FotoMin;
import com.cynonia.inncontrol.beans.HkParametro;
import com.cynonia.inncontrol.beans.Parametro;
import com.cynonia.inncontrol.beans.Persona;
import com.cynonia.inncontrol.beans.Referencia;
import com.cynonia.inncontrol.beans.Visita;
import com.cynonia.inncontrol.beans.WebService;
import com.cynonia.inncontrol.beans.WsEjecutado;
import com.cynonia.inncontrol.beans.WsLog;
import com.cynonia.inncontrol.beans.WsParametro;
import com.cynonia.util.HikvisionUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmileasyUtil {

    /**
     * Used both for the query window sent to the service and for parsing an entry's date and time.
     */
    private final SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final SimpleDateFormat nameFormat = new SimpleDateFormat("yyMMddHHmmss");

    private final WsSmileasy wsSmileasy;
    private final EntityManager em;
    private final EntityManager emHk;
    /**
     * DOOR_GROUP of this web service, read once at construction and parsed to an int for each
     * visit.
     */
    private final WsParametro doorParameter;

    private boolean enImages = false;
    String facePath = "";

    String token = null;
    Date tokenDate = null;

    /**
     * The constructor needs both DOOR_GROUP and SINCRO_IMAGE to exist for the web service, because
     * getSingleResult throws when a row is missing. FACE_PATH is read from the Hikvision database
     * only when image sync is on.
     */
    public SmileasyUtil(EntityManager em, EntityManager emHk, WebService ws) throws Exception {
        this.em = em;
        this.emHk = emHk;
        wsSmileasy = new WsSmileasy(em);
        Query query = em.createNamedQuery("WsParametro.findByWsAndNombre");
        query.setParameter("id", ws.getId());

        doorParameter = (WsParametro) query.setParameter("nombre", "DOOR_GROUP").getSingleResult();
        WsParametro wsP = (WsParametro) query.setParameter("nombre", "SINCRO_IMAGE").getSingleResult();
        if (wsP != null) {
            enImages = "true".equals(wsP.getValor());
        }
        if (enImages) {
            query = emHk.createNamedQuery("HkParametro.findByName");
            query.setParameter("nombre", "FACE_PATH");
            HkParametro par = (HkParametro) query.getSingleResult();
            facePath = par.getValor();
        }

    }

    public void execute(byte tipo) throws Exception {
        String address = "localhost";
        Query query = em.createNamedQuery("Parametro.findByNombre");
        query.setParameter("nombre", "HKSERVICE_ADDR");
        List list = query.getResultList();
        if (!list.isEmpty()) {
            Parametro parametro = (Parametro) list.get(0);
            address = parametro.getValor();
        }

        query.setParameter("nombre", "PHOTO_PATH");
        ((Parametro) query.getSingleResult()).getValor();

        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        // Entries are requested from 30 minutes before the run up to now.
        calendar.add(Calendar.MINUTE, -30);
        Date fechaDesde = calendar.getTime();
        // The first run always fetches a token. Later runs fetch a new one only when the cached
        // token is more than 50,000 ms old.
        if (tokenDate == null) {
            token = wsSmileasy.getToken();
            tokenDate = new Date();
        } else {//validar tiempo
            if ((now.getTime() - tokenDate.getTime()) > (50 * 1000)) {
                token = wsSmileasy.getToken();
                tokenDate = new Date();
            }
        }

        JSONObject resp = wsSmileasy.getData(token, fullFormat.format(fechaDesde), fullFormat.format(now));

        JSONArray array = resp.getJSONArray("data");
        JSONArray result = new JSONArray();
        // The rows of the run are committed together at its end; a failure leaves them uncommitted.
        em.getTransaction().begin();
        JSONObject row;
        JSONObject reg;

        for (int x = 0; x < array.length(); x++) {
            row = new JSONObject();
            reg = array.getJSONObject(x);
            query = em.createNamedQuery("Referencia.findByMaestroAndCodigo");
            query.setParameter("maestro", "TIPOSDCTO");
            query.setParameter("codigo", reg.getString("tipoDcto"));
            // An unknown document type code makes getSingleResult throw, which ends the run with
            // its transaction uncommitted.
            Referencia tipoDcto = (Referencia) query.getSingleResult();
            String nroDcto = reg.getString("nroDcto");

            Persona persona = null;
            query = em.createNamedQuery("Persona.findByDcto");
            query.setParameter("tipoDcto", tipoDcto.getId());
            query.setParameter("nroDcto", nroDcto);
            list = query.getResultList();
            if (!list.isEmpty()) {
                persona = (Persona) list.get(0);
            }
            boolean create = false;
            // A person is looked up by document type and number. When there is no match, a new one
            // is built, and the names from the entry are then applied in either case.
            if (persona == null) {
                persona = new Persona();
                persona.setTipoDcto(tipoDcto);
                persona.setNroDcto(nroDcto);
                create = true;
            }
            persona.setNombres(reg.getString("nombres"));
            persona.setApellidos(reg.getString("apellidos"));
            if (create) {
                // The flush assigns the new person's id, which the row and the photo lookups below
                // need.
                em.persist(persona);
                em.flush();
            } else {
                em.merge(persona);
            }

            row.put("perId", persona.getId().toString());

            Integer idReg = reg.getInt("perId");
            String strIdReg = idReg.toString();
            // The service's perId is left-padded with zeros to ten characters to form the visit
            // card. For example, 4821 becomes "0000004821", and an id already ten or more digits
            // long is left unchanged.
            int diff = 10 - strIdReg.length();
            for (int j = 0; j < diff; j++) {
                strIdReg = "0" + strIdReg;
            }

            long idIngreso = reg.getLong("id");
            String path = "";

            if (enImages) {
                // now is reset per image, so the photo dates and the Hikvision access window use
                // this moment rather than the run start.
                now = new Date();
                if ((now.getTime() - tokenDate.getTime()) > (50 * 1000)) {
                    token = wsSmileasy.getToken();
                    tokenDate = new Date();
                }
                byte[] realImage = wsSmileasy.getImage(token, idIngreso);
                if (realImage != null) {

                    //hd
                    FotoHd fotoHd = null;
                    query = em.createNamedQuery("FotoHd.findByPersona");
                    query.setParameter("persona", persona.getId());
                    list = query.getResultList();
                    if (!list.isEmpty()) {
                        fotoHd = (FotoHd) list.get(0);
                    }
                    if (fotoHd == null) {
                        fotoHd = new FotoHd();
                        fotoHd.setPersona(persona.getId());
                    }

                    fotoHd.setFecha(now);
                    fotoHd.setData(realImage);
                    if (fotoHd.getId() == null) {
                        em.persist(fotoHd);
                    } else {
                        em.merge(fotoHd);
                    }

                    //foto
                    ByteArrayInputStream bais = new ByteArrayInputStream(realImage);
                    // ImageIO.read returns null for bytes it cannot decode, and the size lookup
                    // below then throws.
                    BufferedImage bi = ImageIO.read(bais);
                    int w = bi.getWidth();
                    int h = bi.getHeight();

                    // The half-size copy takes every second pixel. For example, a 641x481 image
                    // becomes 320x240, and the odd last row and column are dropped.
                    BufferedImage resized = new BufferedImage(w / 2, h / 2, BufferedImage.TYPE_INT_RGB);
                    for (int i = 0; i < w / 2; i++) {
                        for (int j = 0; j < h / 2; j++) {
                            resized.setRGB(i, j, bi.getRGB(i * 2, j * 2));
                        }
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ImageIO.write(resized, "jpg", baos);
                    baos.flush();
                    byte[] compresedImage = baos.toByteArray();
                    baos.close();

                    Foto foto = null;
                    query = em.createNamedQuery("Foto.findByPersona");
                    query.setParameter("persona", persona.getId());
                    list = query.getResultList();
                    if (!list.isEmpty()) {
                        foto = (Foto) list.get(0);
                    }
                    if (foto == null) {
                        foto = new Foto();
                        foto.setPersona(persona.getId());
                    }
                    foto.setImagen(compresedImage);
                    foto.setFechaHoraSistema(now);

                    if (foto.getId() == null) {
                        em.persist(foto);
                    } else {
                        em.merge(foto);
                    }
                    //end foto
                    File outputfile1 = new File(facePath + "/" + "127001.jpeg");

                    ImageIO.write(bi, "jpg", outputfile1);
                    path = outputfile1.getPath();

                    //fotoMin
                    FotoMin fotoMin = null;
                    query = em.createNamedQuery("FotoMin.findByPersona");
                    query.setParameter("persona", persona.getId());
                    // Only the first thumbnail found for the person is updated.
                    query.setMaxResults(1);
                    query.setFirstResult(0);
                    list = query.getResultList();
                    if (!list.isEmpty()) {
                        fotoMin = (FotoMin) list.get(0);
                    }
                    if (fotoMin == null) {
                        fotoMin = new FotoMin();
                    }

                    fotoMin.setFecha(now);
                    fotoMin.setPersona(persona.getId());

                    bais = new ByteArrayInputStream(compresedImage);
                    bi = ImageIO.read(bais);
                    w = bi.getWidth();
                    h = bi.getHeight();

                    // The thumbnail samples every fifth pixel of the half-size JPEG, so it is a
                    // tenth of the original. A 320x240 copy gives 64x48.
                    resized = new BufferedImage(w / 5, h / 5, BufferedImage.TYPE_INT_RGB);
                    for (int i = 0; i < w / 5; i++) {
                        for (int j = 0; j < h / 5; j++) {
                            resized.setRGB(i, j, bi.getRGB(i * 5, j * 5));
                        }
                    }
                    baos = new ByteArrayOutputStream();
                    ImageIO.write(resized, "jpg", baos);
                    baos.flush();
                    byte[] fotoMinBytes = baos.toByteArray();
                    baos.close();
                    fotoMin.setData(fotoMinBytes);
                    if (fotoMin.getId() == null) {
                        em.persist(fotoMin);
                    } else {
                        em.merge(fotoMin);
                    }
                }
            }

            // Integer.valueOf throws if DOOR_GROUP is not a whole number.
            Visita visita = processVisitaPgmda(persona, strIdReg, reg.getString("fecha"),
                    reg.getString("hora"), Integer.valueOf(doorParameter.getValor()));
            em.persist(visita);

            // Access ends one day after now, which is the run start or the time of the latest
            // image.
            calendar.setTime(now);
            calendar.add(Calendar.DATE, 1);

            boolean idTypeCc = false;
            query = em.createNamedQuery("Parametro.findByNombre");
            query.setParameter("nombre", "HKIDTYPE");
            list = query.getResultList();
            if (!list.isEmpty()) {
                Parametro parametro = (Parametro) list.get(0);
                idTypeCc = "CC".equals(parametro.getValor());
            }

            // The face image path is passed only when image sync is on.
            boolean r = HikvisionUtil.setHikVisionParametters(emHk, visita, now, calendar.getTime(), enImages ? path : null, address, idTypeCc);

            row.put("controller", r);
            // The token's age is taken at this moment, not at the run's start.
            if ((System.currentTimeMillis() - tokenDate.getTime()) > (50 * 1000)) {
                token = wsSmileasy.getToken();
                tokenDate = new Date();
            }
            JSONObject updateResp = wsSmileasy.updateReg(token, idIngreso);

            // The row's message is true only when the service answers exactly "OK".
            row.put("message", updateResp.getString("message").equals("OK"));
            result.put(row);
        }

        // Every fetched entry counts as synchronised and conflicts are always 0: an exception
        // aborts the run, and a refused controller or update call is only recorded in its row.
        WsEjecutado executed = new WsEjecutado();
        executed.setFecha(now);
        executed.setSincronizados(array.length());
        executed.setConflictos(0);
        executed.setNombre("SMILEASY");
        executed.setTipo(tipo);
        em.persist(executed);
        em.flush();
        WsLog log = new WsLog();
        log.setId(executed.getId());
        log.setData(result.toString().getBytes("UTF-8"));
        em.persist(log);
        em.getTransaction().commit();
    }

    /**
     * Builds an unsaved visit for the entry. The caller persists it.
     */
    private Visita processVisitaPgmda(Persona persona, String tarjeta, String fecha, String hora, int grupoPuertas) throws Exception {
        Visita visita = new Visita();
        visita.setVisitante(persona);
        visita.setVigilante(new Persona(1));
        // The date "yyyy-MM-dd" becomes yyyyMMdd, and the time keeps its first four digits. For
        // example, "07:45:30" becomes "0745". A time with fewer than four digits makes substring
        // throw.
        String finalFecha = fecha.replace("-", "");
        String finalHora = hora.replace(":", "").substring(0, 4);
        visita.setFechaHoraSistema(finalFecha + " " + finalHora);
        visita.setFecha(finalFecha);
        visita.setHoraPgmada(finalHora);
        visita.setIp("127.0.0.1");

        visita.setTarjeta(tarjeta);
        visita.setGrupoPuertas(grupoPuertas);
        // The visit date is the entry time minus 15 minutes. For example, 07:45:30 gives 07:30:30.
        Date date = fullFormat.parse(fecha + " " + hora);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, -15);
        visita.setDate(calendar.getTime());

        return visita;
    }
}
