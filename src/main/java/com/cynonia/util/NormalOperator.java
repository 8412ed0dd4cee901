/*
 * Turns readings polled from access-control controllers into stored access records, visits, ticket
 * movements and log entries, and opens gates through the controller's GPIO port when access is
 * granted. processVisitaController fetches one reading as JSON, finds the reader from the
 * controller and channel, and hands the reading to processData inside an EntityManager it owns. On
 * any exception it rolls back what is still open and closes that manager. processData runs in one
 * transaction and tries three paths in order: employee cards with access profiles, paid tickets
 * when the RECAUDO setting is on, and visitor entry or exit. Each outcome is recorded as a HardLog
 * message. processInVisita and reloadDateVisita fill a visit's time stamp fields, guard, type and
 * origin before it is stored.
 */
package com.cynonia.util;

import com.cynonia.inncontrol.beans.Acceso;
import com.cynonia.inncontrol.beans.AccesoHorario;
import com.cynonia.inncontrol.beans.AccesoPerfil;
import com.cynonia.inncontrol.beans.AccesoReader;
import com.cynonia.inncontrol.beans.Empleado;
import com.cynonia.inncontrol.beans.Estudiante;
import com.cynonia.inncontrol.beans.Evento;
import com.cynonia.inncontrol.beans.Factura;
import com.cynonia.inncontrol.beans.FechaEvento;
import com.cynonia.inncontrol.beans.HardController;
import com.cynonia.inncontrol.beans.HardLog;
import com.cynonia.inncontrol.beans.HardMovimiento;
import com.cynonia.inncontrol.beans.HardReader;
import com.cynonia.inncontrol.beans.ItemFactura;
import com.cynonia.inncontrol.beans.Nodeseado;
import com.cynonia.inncontrol.beans.Persona;
import com.cynonia.inncontrol.beans.Referencia;
import com.cynonia.inncontrol.beans.Servicio;
import com.cynonia.inncontrol.beans.SystemConf;
import com.cynonia.inncontrol.beans.Ticket;
import com.cynonia.inncontrol.beans.Visita;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

import org.json.JSONObject;

/**
 * This class process data received from readers or other external input
 */
public class NormalOperator {

    /**
     * Parses the reading's "date" field and renders ticket expiry in messages. SimpleDateFormat
     * keeps internal state, so these three formatters are shared by every call made on one
     * NormalOperator.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Day-only form. Formatting a Date and parsing it back through this drops the time, e.g. 14:30
     * becomes midnight of the same day, which the expiry checks compare against. It is also the
     * form of stored yyyyMMdd strings such as employee start and end dates and the visit days
     * passed to queries.
     */
    SimpleDateFormat formatFecha = new SimpleDateFormat("yyyyMMdd");
    /**
     * Produces an 8-digit day, one space, then a 4-digit hour and minute, so splitting on the
     * space yields the visit's day and time, e.g. 09:05 gives "0905".
     */
    SimpleDateFormat formatFechaHora = new SimpleDateFormat("yyyyMMdd HHmm");

    /**
     * Source of the EntityManager that processVisitaController opens and closes for each reading;
     * processData instead works on the manager handed to it.
     */
    EntityManagerFactory manager;

    public NormalOperator(EntityManagerFactory manager) {
        this.manager = manager;
    }

    /**
     * Keeps a visit's Date and its three string time fields in agreement: the full "yyyyMMdd HHmm"
     * text becomes the system date-time, the day part the visit day and the time part the entry
     * hour.
     */
    public void reloadDateVisita(Visita visita, Date date) {
        visita.setDate(date);

        String dateFormatted = formatFechaHora.format(date);
        String[] splitFormatted = dateFormatted.split(" ");
        visita.setFechaHoraSistema(dateFormatted);
        visita.setFecha(splitFormatted[0]);
        visita.setHoraIngreso(splitFormatted[1]);
    }

    /**
     * Prepares a visit for storing on entry by stamping guard, entry time and origin, and filling
     * a missing visitor type; nothing is persisted here. The ip parameter takes whatever the
     * caller passes, and processData passes the controller's name.
     */
    public void processInVisita(Visita visita, Date date, String ip, EntityManager em, Persona vigilante) throws Exception {
        visita.setVigilante(vigilante);
        reloadDateVisita(visita, date);
        visita.setIp(ip);

        // An existing visitor type is kept; only a null one is looked up.
        if (visita.getTipoVisitante() == null) {
            Referencia tipoVisitante = null;
            Persona persona = visita.getVisitante();
            // A person with a type code gets the TIPOSVISITANTES reference with that code; without
            // one, the first reference whose name contains "Visitante" is used. If the query finds
            // no row, the type stays null.
            if (persona.getTipo() != null && !persona.getTipo().equals("")) {
                Query query = em.createNamedQuery("Referencia.findByMaestroAndCodigo");
                query.setParameter("maestro", "TIPOSVISITANTES");
                query.setParameter("codigo", persona.getTipo());
                List list = query.getResultList();
                if (!list.isEmpty()) {
                    tipoVisitante = (Referencia) list.get(0);
                }
            } else {
                Query query = em.createNamedQuery("Referencia.findByNombreAndCodigo");
                query.setParameter("nombre", "%Visitante%");
                query.setParameter("codigo", "TIPOSVISITANTES");
                List list = query.getResultList();
                if (!list.isEmpty()) {
                    tipoVisitante = (Referencia) list.get(0);
                }
            }
            visita.setTipoVisitante(tipoVisitante);
        }
    }

    /**
     * Handles one decoded reading and returns true only when a visit entry or exit is recorded;
     * employee card access and ticket movements return false even when they succeed. It begins its
     * own transaction on em, so the caller must not have one active, and each early return commits
     * the log first. Exceptions leave the transaction open for the caller to roll back.
     */
    public boolean processData(HardController con, HardReader reader, HardLog hlog, JSONObject object, ControllersCommunicator communicator, EntityManager em, Persona vigilante) throws Exception {
        boolean r = false;
        // The reading's time stamp, in "yyyy-MM-dd HH:mm:ss", drives the log time, every date
        // check and the stored records; a missing or malformed value throws before the transaction
        // starts.
        String fecha = object.getString("date");
        Date date = format.parse(fecha);
        hlog.setFecha(date);

        boolean enRecaudo = false;
        // With the RECAUDO setting enabled, barcodes are ignored, ticket ids and unmatched card
        // UIDs go to the ticket path, and only contractors pass the visitor path. A missing
        // setting counts as disabled.
        Query query = em.createNamedQuery("SystemConf.findByName").setParameter("name", "RECAUDO");
        List list = query.getResultList();
        if (!list.isEmpty()) {
            enRecaudo = ((SystemConf) list.get(0)).isEnable();
        }
        em.getTransaction().begin();
        Persona persona = null;
        // A barcode identifies an existing visit by its card field. That visit's person is carried
        // on to the visitor path below, where their stored names and document replace the JSON
        // fields.
        if (object.has("barcode") && !enRecaudo) {
            String serial = object.getString("barcode");
            query = em.createNamedQuery("Visita.findByTarjeta");
            query.setParameter("UID", serial);
            query.setMaxResults(1);
            query.setFirstResult(0);
            list = query.getResultList();
            if (list.isEmpty()) {
                hlog.setInfo("Operación no autorizada".getBytes("utf-8"));
                hlog.setTipoDcto("Barcode");
                hlog.setDocumento(serial);
                em.persist(hlog);
                em.getTransaction().commit();
                return r;
            }
            Visita visita = (Visita) list.get(0);
            persona = visita.getVisitante();
        }
        // Employee card path. The call ends here only when the UID belongs to an employee; an
        // unknown UID falls through to the ticket path or, outside RECAUDO, to the "UID Inválido"
        // rejection. Long.valueOf throws on a UID that is not a number.
        if (object.has("UID")) {
            Empleado emp = null;
            query = em.createNamedQuery("Empleado.findByUID");
            query.setParameter("uid", Long.valueOf(object.getString("UID")));
            list = query.getResultList();
            if (!list.isEmpty()) {
                emp = (Empleado) list.get(0);
            }

            hlog.setTipoDcto("CARD");
            hlog.setDocumento("UID " + object.getString("UID"));
            if (emp != null) {
                persona = emp.getPersona();
                hlog.setPersona(persona.getNombresApellidos());

                // Checks run in this order: reader allowed by the profile, end date, start date,
                // weekday schedule. The first failure logs its message, commits and ends the call.
                AccesoPerfil perfil = emp.getPerfil();
                if (perfil != null) {
                    boolean found = false;
                    query = em.createNamedQuery("AccesoReader.findByPerfil", AccesoReader.class);
                    query.setParameter("perfil", perfil.getId());
                    List<AccesoReader> readers = query.getResultList();
                    // Readers are compared with equals, so the match depends on how HardReader
                    // defines equality.
                    for (AccesoReader rd : readers) {
                        if (rd.getReader().equals(reader)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        hlog.setInfo("Operación no autorizada".getBytes("utf-8"));
                        em.persist(hlog);
                        em.getTransaction().commit();
                        return r;
                    }

                    Date d0 = formatFecha.parse(formatFecha.format(date));
                    // Only 8-character yyyyMMdd values are checked; null or any other length skips
                    // the check. The end day is inclusive, because only a day strictly after it
                    // fails. A read before the start day gets the same expired message.
                    if (emp.getFechaFin() != null && emp.getFechaFin().length() == 8) {
                        Date d1 = formatFecha.parse(emp.getFechaFin());
                        if (d0.compareTo(d1) > 0) {
                            hlog.setInfo("Tarjeta expiró".getBytes("utf-8"));
                            em.persist(hlog);
                            em.getTransaction().commit();
                            return r;
                        }
                    }
                    if (emp.getFechaInicio() != null && emp.getFechaInicio().length() == 8) {
                        Date d1 = formatFecha.parse(emp.getFechaInicio());
                        if (d0.compareTo(d1) < 0) {
                            hlog.setInfo("Tarjeta expiró".getBytes("utf-8"));
                            em.persist(hlog);
                            em.getTransaction().commit();
                            return r;
                        }
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);

                    // Calendar.DAY_OF_WEEK numbers Sunday as 1 through Saturday as 7, so each
                    // schedule's day must use that numbering.
                    ArrayList<AccesoHorario> horarios = new ArrayList<AccesoHorario>(perfil.getHorarioCollection());
                    int day = calendar.get(Calendar.DAY_OF_WEEK);
                    found = false;
                    // Only the first active schedule for the weekday decides: a time outside it
                    // rejects the card even if a later schedule for the same day would fit. Both
                    // bounds are inclusive.
                    for (AccesoHorario horario : horarios) {
                        if (horario.getDay().equals(day) && horario.getActivo()) {
                            // The time is taken in fractional hours, e.g. 14:30 gives 14 + 30/60 =
                            // 14.5, then compared with the schedule's H1 and H2.
                            float h = calendar.get(Calendar.HOUR_OF_DAY) + (calendar.get(Calendar.MINUTE) / 60f);
                            if (h < horario.getH1() || h > horario.getH2()) {
                                hlog.setInfo("Hora no autorizada".getBytes("utf-8"));
                                em.persist(hlog);
                                em.getTransaction().commit();
                                return r;
                            }
                            found = true;
                            break;
                        }
                    }
                    // No active schedule for the weekday means the day itself is not allowed.
                    if (!found) {
                        hlog.setInfo("Fecha no autorizada".getBytes("utf-8"));
                        em.persist(hlog);
                        em.getTransaction().commit();
                        return r;
                    }
                    Acceso acceso = new Acceso();
                    acceso.setFecha(date);
                    acceso.setHora(date);
                    acceso.setPersona(persona);
                    acceso.setReader(reader);
                    // Reader type 0 is the entry side; any other type is recorded as exit.
                    acceso.setTipo(reader.getTipo() == 0 ? "IN" : "OUT");
                    acceso.setUid(emp.getUid());

                    em.persist(acceso);
                    hlog.setInfo("Registro creado con éxito".getBytes("utf-8"));
                    em.persist(hlog);
                    em.getTransaction().commit();

                    // The gate opens only after the commit, so a failed commit never opens it,
                    // while a failure here leaves the access already stored.
                    communicator.activeGpioPort(con.getIp(), con.getPort(), reader.getTipo());
                    return r;
                } else {
                    // An employee without an access profile is refused.
                    hlog.setInfo("Operación no autorizada".getBytes("utf-8"));
                    em.persist(hlog);
                    em.getTransaction().commit();
                    return r;
                }
            }
        }
        // Ticket path, used only with RECAUDO on. The ticket is found by its id or, for a card, by
        // its UID.
        if (enRecaudo && (object.has("idTicket") || object.has("UID"))) {
            Ticket ticket;
            int idTicket = 0;
            if (object.has("idTicket")) {
                idTicket = object.getInt("idTicket");
                ticket = em.find(Ticket.class, idTicket);
            } else {
                String uid = object.getString("UID");

                hlog.setTipoDcto("CARD");

                query = em.createNamedQuery("Ticket.findByUID");
                query.setParameter("uid", uid);
                query.setMaxResults(1);
                query.setFirstResult(0);
                list = query.getResultList();
                if (list.isEmpty()) {
                    ticket = null;
                } else {
                    ticket = (Ticket) list.get(0);
                }
            }
            if (ticket == null) {
                hlog.setInfo("Ticket inválido".getBytes("utf-8"));
                em.persist(hlog);
                em.getTransaction().commit();
                return r;
            } else {
                // For a ticket found by UID, idTicket is taken from the ticket, since the exit
                // count query below needs it.
                if (idTicket == 0) {
                    idTicket = ticket.getId();
                }
                // The ticket's own date is its expiry unless a separate caducidad is set. It is
                // compared with midnight of the read's day, so any expiry on or after that
                // midnight still passes.
                Date cadu = ticket.getFecha();
                if (ticket.getCaducidad() != null) {
                    cadu = ticket.getCaducidad();
                }
                if (cadu.compareTo(formatFecha.parse(formatFecha.format(date))) < 0) {
                    hlog.setInfo(("Ticket caducó el " + format.format(cadu)).getBytes("utf-8"));
                    em.persist(hlog);
                    em.getTransaction().commit();
                    return r;
                }
            }
            ItemFactura item = ticket.getItemFactura();
            // The item name must hold the holder's name and a description separated by ";". The
            // first part goes to the log's person and the second, cut to 50 characters, to its
            // document type.
            String[] vec = item.getNombre().split("\\;");
            // The document text is "Servicio " plus the service code, cut to 15 characters. For
            // example, an 8-character code gives 9 + 8 = 17 characters, of which only the first 15
            // are kept.
            String code = "Servicio "+ticket.getCodigoServicio();
            if(code.length() > 15) {
                code = code.substring(0, 15);
            }
            hlog.setPersona(vec[0].trim());
            String desc = vec[1].trim();
            if(desc.length() > 50) {
                desc = desc.substring(0, 50);
            }
            // A card reading keeps the "CARD" type and "UID ..." document set earlier; only an
            // id-based ticket gets the service text.
            if(!object.has("UID")) {
                hlog.setDocumento(code);
                hlog.setTipoDcto(desc);
            }
            
            Servicio servicio = null;
            query = em.createNamedQuery("Servicio.findByCode");
            query.setParameter("codigo", ticket.getCodigoServicio());
            list = query.getResultList();
            if(!list.isEmpty()) {
                servicio = (Servicio)list.get(0);
            }
            // A ticket whose service code matches no Servicio skips the controller check; a
            // matching service must list this controller, compared by id.
            if(servicio != null) {
                Collection<HardController> controllerCollection = servicio.getHardControllerCollection();
                boolean found = false;
                for(HardController hardController: controllerCollection) {
                    if(hardController.getId().equals(con.getId())) {
                        found = true;
                        break;
                    }
                }
                if(!found) {
                    hlog.setInfo("Operación inválida".getBytes("utf-8"));
                    em.persist(hlog);
                    em.getTransaction().commit();
                    return r;
                }
            } 
                       
            Factura factura = ticket.getItemFactura().getFactura();
            // A ticket from a voided invoice is refused before any movement is created.
            if (factura.isNula()) {
                hlog.setInfo("Anulada".getBytes("utf-8"));
                em.persist(hlog);
                em.getTransaction().commit();
                return r;
            }

            HardMovimiento movimiento = new HardMovimiento();
            movimiento.setFecha(date);
            movimiento.setReader(reader);
            movimiento.setTicket(ticket);

            // Entry is allowed while the use counter differs from the quantity. E.g. with quantity
            // 2 and counter 1 the entry passes and the counter becomes 2, so the next entry logs
            // "Ticket consumido". Objects.equals compares by equals, so boxed values that are
            // equal match.
            if (reader.getTipo() == 0) {
                if (!Objects.equals(ticket.getCantidad(), ticket.getContador())) {
                    query = em.createNamedQuery("Visita.findByFactura");
                    query.setParameter("id", factura.getId());
                    list = query.getResultList();
                    // The movement is linked to the first visit of the ticket's invoice, so that
                    // query must return at least one row.
                    movimiento.setVisita((Visita) list.get(0));
                    em.persist(movimiento);
                        hlog.setInfo("Registro creado con éxito".getBytes("utf-8"));
                    ticket.setContador(ticket.getContador() + 1);
                    ticket.setFechaUso(date);
                    em.merge(ticket);
                    communicator.activeGpioPort(con.getIp(), con.getPort(), 0);
                } else {
                    hlog.setInfo("Ticket consumido".getBytes("utf-8"));
                }
            } else {
                // Exit counts this ticket's entry and exit movements with one query, changing only
                // the type. With 2 entries and 1 exit, 2 - 1 = 1 > 0 and the exit passes; equal
                // counts, or a ticket never used on entry, are refused.
                query = em.createNamedQuery("HardMovimiento.countByTipo");
                query.setParameter("id", idTicket);
                query.setParameter("tipo", 0);
                // The count is read through its string form, so any numeric result type the query
                // returns is accepted.
                int c0 = Integer.valueOf(query.getSingleResult().toString());
                query.setParameter("tipo", 1);
                int c1 = Integer.valueOf(query.getSingleResult().toString());

                if (c0 - c1 > 0 && ticket.getFechaUso() != null) {
                    query = em.createNamedQuery("Visita.findByFactura");
                    query.setParameter("id", factura.getId());
                    // getSingleResult requires exactly one visit for the invoice, unlike the entry
                    // side, which takes the first.
                    movimiento.setVisita((Visita) query.getSingleResult());
                    em.persist(movimiento);
                    hlog.setInfo("Registro creado con éxito".getBytes("utf-8"));
                    communicator.activeGpioPort(con.getIp(), con.getPort(), 1);
                } else {
                    hlog.setInfo("Operación inválida".getBytes("utf-8"));
                }
            }
            // Entry and exit outcomes on the ticket path share this single log write and commit.
            em.persist(hlog);
            em.getTransaction().commit();
            return r;
        }
        // Reached with a UID only when it matched no employee and RECAUDO is off.
        if (object.has("UID")) {
            hlog.setDocumento("UID " + object.getString("UID"));
            hlog.setInfo("UID Inválido".getBytes("utf-8"));
            em.persist(hlog);
            em.getTransaction().commit();
            return r;
        }

        // Visitor path. Without a barcode, the names and document must be in the JSON or getString
        // throws. With a barcode they come from the visit's person, and stay empty when there is
        // none, as with a barcode under RECAUDO.
        String nombres = "";
        String apellidos = "";
        String nroDcto = "";
        if (!object.has("barcode")) {
            nombres = object.getString("nombres");
            apellidos = object.getString("apellidos");
            nroDcto = object.getString("nroDcto");
        } else if (persona != null) {
            nombres = persona.getNombres();
            apellidos = persona.getApellidos();
            nroDcto = persona.getNroDcto();
        }
        hlog.setDocumento(nroDcto);
        hlog.setPersona(nombres + " " + apellidos);

        String fechaNacimiento = null;
        String rh = null;
        String genero = null;

        if (object.has("rh")) {
            rh = object.getString("rh");
        }
        if (object.has("fecha")) {
            fechaNacimiento = object.getString("fecha");
        }
        if (object.has("genero")) {
            genero = object.getString("genero");
        }
        // The document type is taken, in order, from a reference id, then from the single
        // TIPOSDCTO reference whose name contains the "tipo" text, then from the barcode person.
        // getSingleResult throws on no match or on several. If none of the three is available, the
        // reading is refused.
        Referencia tipoDcto;
        if (object.has("tipoDcto")) {
            tipoDcto = em.find(Referencia.class, object.getInt("tipoDcto"));
        } else if (object.has("tipo")) {
            String tdcto = object.getString("tipo");
            query = em.createNamedQuery("Referencia.findByNombreAndCodigo");
            query.setParameter("nombre", "%" + tdcto + "%");
            query.setParameter("codigo", "TIPOSDCTO");
            tipoDcto = (Referencia) query.getSingleResult();
        } else {
            if (persona == null) {
                hlog.setInfo("Parámetros Inválidos".getBytes("utf-8"));
                em.persist(hlog);
                em.getTransaction().commit();
                return r;
            } else {
                tipoDcto = persona.getTipoDcto();
            }
        }
        hlog.setTipoDcto(tipoDcto.getNombre());

        Date caducidad = null;
        if (object.has("caducidad")) {
            caducidad = formatFecha.parse(object.getString("caducidad"));
        }

        // A sticker with caducidad is valid only on that exact day: the read's day must equal the
        // given text, so both an earlier and a later day are refused. Parsing it first makes a
        // malformed value throw.
        if (caducidad != null && !formatFecha.format(date).equals(object.getString("caducidad"))) {
            hlog.setInfo("Sticker Vencido".getBytes("utf-8"));
            em.persist(hlog);
            em.getTransaction().commit();
            return r;
        }

        // Without a barcode person, the person is found by document type and number. An unknown
        // document creates a new unsaved Persona, which keeps id 0 until it is persisted.
        if (persona == null) {
            query = em.createNamedQuery("Persona.findByDcto");
            query.setParameter("tipoDcto", tipoDcto.getId());
            query.setParameter("nroDcto", nroDcto);
            list = query.getResultList();
            if (!list.isEmpty()) {
                persona = (Persona) list.get(0);
            }
        }

        if (persona == null) {
            persona = new Persona();
            persona.setTipoDcto(tipoDcto);
            persona.setNroDcto(nroDcto);
        }
        // Names always overwrite the stored ones; birth date, blood type and gender change only
        // when sent. A blood type text with no matching RH reference clears the stored one.
        persona.setNombres(nombres);
        persona.setApellidos(apellidos);
        if (fechaNacimiento != null) {
            persona.setFechaNacimiento(fechaNacimiento);
        }
        if (rh != null) {
            Referencia tipoRh = null;
            Query q = em.createNamedQuery("Referencia.findByNombreAndCodigo");
            q.setParameter("nombre", "%" + rh + "%");
            q.setParameter("codigo", "RH");
            list = q.getResultList();
            if (!list.isEmpty()) {
                tipoRh = (Referencia) list.get(0);
            }
            
            persona.setTipoRh(tipoRh);
        }
        if (genero != null) {
            persona.setGenero(genero);
        }

        // Id 0 marks a person not yet stored, which cannot be flagged. An active Nodeseado entry
        // sends an alert mail on a separate thread and refuses entry and exit alike.
        if (persona.getId() != 0) {
            Nodeseado nodeseado = null;
            query = em.createNamedQuery("Nodeseado.findByIdPersona");
            query.setParameter("id", persona.getId());
            query.setMaxResults(1);
            query.setFirstResult(0);
            list = query.getResultList();
            if (!list.isEmpty()) {
                nodeseado = (Nodeseado) list.get(0);
            }
            if (nodeseado != null && nodeseado.isEstado()) {
                Thread sender = new Thread(new AlertMailSender(em, persona.getNombresApellidos(), persona.getTipoDcto().getCodigoAlterno() + " " + persona.getNroDcto(), "MAIL_NODESEADO_ASUNTO", "MAIL_NODESEADO_CONTENIDO").getInstance());
                sender.start();
                hlog.setInfo("Reserva de derecho de admisión".getBytes("utf-8"));
                em.persist(hlog);
                em.getTransaction().commit();
                return r;
            }
        }

        // Entry reader. A visit is chosen in this order: an authorized event visit pending today,
        // then an unused visit today without exit, then a new copy of the last visit for eligible
        // types. For a person without a type, it can instead be a visit for an active employee
        // when AUTO_IN_REG is on.
        if (reader.getTipo() == 0) {
            Visita lastVisita = null;

            if (persona.getId() != 0) {
                // The person's latest visit serves as the template for any new visit built below.
                query = em.createNamedQuery("Visita.findUltimaVisita");
                query.setParameter("visitante", persona.getId());
                query.setMaxResults(1);
                query.setFirstResult(0);
                list = query.getResultList();
                if (!list.isEmpty()) {
                    lastVisita = (Visita) list.get(0);
                }

                SystemConf conf = null;
                query = em.createNamedQuery("SystemConf.findByName");
                query.setParameter("name", "ANTIPASS_VISITAS");
                list = query.getResultList();
                if (!list.isEmpty()) {
                    conf = (SystemConf) list.get(0);
                }

                // Anti-passback: with ANTIPASS_VISITAS enabled, another entry is refused while
                // today's latest visit has no exit and already has a reader movement.
                if (conf != null && conf.isEnable()) {
                    Visita aux = null;
                    query = em.createNamedQuery("Visita.findUltimaVisitaByFecha");
                    query.setParameter("visitante", persona.getId());
                    query.setParameter("fecha", formatFecha.format(date));
                    query.setMaxResults(1);
                    query.setFirstResult(0);
                    list = query.getResultList();
                    if (!list.isEmpty()) {
                        aux = (Visita) list.get(0);
                    }

                    if (aux != null && aux.getFechaSalida() == null) {
                        query = em.createNamedQuery("HardMovimiento.findByVisita");
                        query.setParameter("id", aux.getId());
                        list = query.getResultList();
                        if (!list.isEmpty()) {
                            hlog.setInfo("ANTIPASSBACK".getBytes("utf-8"));
                            em.persist(hlog);
                            em.getTransaction().commit();
                            return r;
                        }
                    }
                }

            }

            Visita visita = null;

            if (persona.getId() != 0) {
                query = em.createNamedQuery("Visita.findByVisitantePendiente");
                query.setParameter("id", persona.getId());
                query.setParameter("fecha", formatFecha.format(date));
                List<Visita> visitas = query.getResultList();
                // The loop does not stop at a match, so the last authorized visit in the query's
                // order wins. Visits without an event, or with an unauthorized one, are skipped.
                for (Visita vis : visitas) {
                    FechaEvento fechaEvento = vis.getFechaEvento();
                    if (fechaEvento != null) {
                        Evento evento = fechaEvento.getEvento();
                        if (evento.isAutorizado()) {
                            visita = vis;
                        }
                    }
                }
            }

            if (visita == null && persona.getId() != 0) {
                query = em.createNamedQuery("Visita.findSinSalida1");
                query.setParameter("id", persona.getId());
                query.setParameter("fecha", formatFecha.format(date));
                list = query.getResultList();
                if (!list.isEmpty()) {
                    visita = (Visita) list.get(0);
                }
                // A visit that already has a reader movement has been used at a gate, so it is not
                // reused for another entry.
                if (visita != null) {
                    query = em.createNamedQuery("HardMovimiento.findByVisita");
                    query.setParameter("id", visita.getId());
                    list = query.getResultList();
                    if (!list.isEmpty()) {
                        visita = null;
                    }
                }
            }
            if (visita == null) {
                if (persona.getTipo() != null && !persona.getTipo().equals("")) {
                    // Only the types ES, FD, FA and CD get an automatic visit. ES needs a student
                    // record whose validity covers the read; the others need an employee record in
                    // state "1".
                    if (persona.getTipo().equals("ES") || persona.getTipo().equals("FD") || persona.getTipo().equals("FA") || persona.getTipo().equals("CD")) {
                        boolean en = false;
                        if (persona.getTipo().equals("ES")) {
                            Estudiante estudiante = persona.getEstudiante();
                            if (estudiante != null) {
                                // Both validity strings must be in yyyyMMdd form, or parse throws.
                                Date fechaInicio = formatFecha.parse(estudiante.getInicioVigencia());
                                Date fechaFin = formatFecha.parse(estudiante.getFinVigencia());
                                // The end date counts whole: it is compared with the read's day.
                                if (fechaInicio.compareTo(date) <= 0 && fechaFin.compareTo(formatFecha.parse(formatFecha.format(date))) >= 0) {
                                    en = true;
                                }
                            }
                        } else {
                            Empleado empleado = persona.getEmpleado();
                            if (empleado != null) {
                                if (empleado.getEstado().equals("1")) {
                                    en = true;
                                }
                            }
                        }
                        if (en) {
                            // The new visit copies the last one and clears the scheduled hour, the
                            // event and all exit fields, so it is stored as a fresh open entry.
                            visita = new Visita(lastVisita);
                            visita.setHoraPgmada(null);
                            visita.setFechaEvento(null);
                            visita.setFechaSalida(null);
                            visita.setHoraSalida(null);
                            visita.setIpSalida(null);
                        }
                    }
                } else {
                    SystemConf conf = null;
                    query = em.createNamedQuery("SystemConf.findByName");
                    query.setParameter("name", "AUTO_IN_REG");
                    list = query.getResultList();
                    if (!list.isEmpty()) {
                        conf = (SystemConf) list.get(0);
                    }

                    // With AUTO_IN_REG on, an active employee without a type code enters on a
                    // visit copied from the last one, or a blank one when there is none. A missing
                    // visitor type becomes the first reference whose name contains "Empleado".
                    if (conf != null && conf.isEnable()) {
                        Empleado empleado = persona.getEmpleado();
                        if (empleado != null) {
                            if (empleado.getEstado().equals("1")) {
                                if (lastVisita != null) {
                                    visita = new Visita(lastVisita);
                                } else {
                                    visita = new Visita();
                                }
                                if (visita.getVisitante() == null) {
                                    visita.setVisitante(persona);
                                }
                                if (visita.getTipoVisitante() == null) {
                                    Referencia tipoVisitante = null;
                                    query = em.createNamedQuery("Referencia.findByNombreAndCodigo");
                                    query.setParameter("nombre", "%Empleado%");
                                    query.setParameter("codigo", "TIPOSVISITANTES");
                                    list = query.getResultList();
                                    if (!list.isEmpty()) {
                                        tipoVisitante = (Referencia) list.get(0);
                                    }
                                    visita.setTipoVisitante(tipoVisitante);
                                }

                                visita.setHoraPgmada(null);
                                visita.setFechaEvento(null);
                                visita.setFechaSalida(null);
                                visita.setHoraSalida(null);
                                visita.setIpSalida(null);
                            }
                        }
                    }
                }
            }
            // Under RECAUDO, only a visit typed "Contratista" may pass the visitor path.
            if (visita != null) {
                if (enRecaudo) {
                    Referencia tipoVisitante = visita.getTipoVisitante();
                    if (tipoVisitante == null || !"Contratista".equals(tipoVisitante.getNombre())) {
                        hlog.setInfo("Operación no autorizada".getBytes("utf-8"));
                        em.persist(hlog);
                        em.getTransaction().commit();
                        return r;
                    }
                }

                if (object.has("UID")) {
                    visita.setTarjeta(object.getString("UID"));
                }
                // The controller's name is stored as the visit's entry origin.
                processInVisita(visita, date, con.getNombre(), em, vigilante);

                HardMovimiento movimiento = new HardMovimiento();
                movimiento.setFecha(date);
                movimiento.setReader(reader);

                // A new person is persisted and flushed so its row is written before the visit and
                // movement that refer to it; a stored person is merged with the updated data.
                if (persona.getId() == 0) {
                    em.persist(persona);
                    em.flush();
                } else {
                    em.merge(persona);
                }

                String add = "";
                // A null id means a newly built visit; otherwise an existing pending visit is
                // updated with the entry time.
                if (visita.getId() == null) {
                    em.persist(visita);
                    hlog.setInfo((("Registro creado con éxito"+add).getBytes("utf-8")));
                    em.persist(hlog);
                } else {
                    em.merge(visita);
                    hlog.setInfo((("Registro editado con éxito"+add).getBytes("utf-8")));
                    em.persist(hlog);
                }

                movimiento.setVisita(visita);
                em.persist(movimiento);

                // The entry gate opens before the commit at the end of the method, so a later
                // commit failure leaves it opened without stored records.
                communicator.activeGpioPort(con.getIp(), con.getPort(), 0);
                r = true;
                // Parking controllers count occupied cells. The current count is read fresh from
                // the database, with null counting as 0, and entry adds one, e.g. 4 becomes 5. The
                // new value is set on con itself and merged.
                if (con.isEnParking()) {
                    HardController auxCon = em.find(HardController.class, con.getId());
                    int c = auxCon.getContadorCeldas() != null ? auxCon.getContadorCeldas() : 0;
                    c++;
                    con.setContadorCeldas(c);
                    em.merge(con);
                }
            } else {
                hlog.setInfo("No se encontró registro de Ingreso".getBytes("utf-8"));
                em.persist(hlog);
            }
        } else if (reader.getTipo() == 1) {
            // Exit reader. Only a stored person can exit, and the person is first merged with any
            // updated data. The open visit comes from a query that, unlike entry, takes no date.
            if (persona.getId() != 0) {
                em.merge(persona);

                Visita visita = null;

                query = em.createNamedQuery("Visita.findSinSalida2");
                query.setParameter("id", persona.getId());
                list = query.getResultList();
                if (!list.isEmpty()) {
                    visita = (Visita) list.get(0);
                }
                if (visita != null) {
                    if (enRecaudo) {
                        Referencia tipoVisitante = visita.getTipoVisitante();
                        if (tipoVisitante == null || !"Contratista".equals(tipoVisitante.getNombre())) {
                            hlog.setInfo("Operación no autorizada".getBytes("utf-8"));
                            em.persist(hlog);
                            em.getTransaction().commit();
                            return r;
                        }
                    }

                    HardMovimiento movimiento = new HardMovimiento();
                    movimiento.setFecha(date);
                    movimiento.setReader(reader);

                    // The exit day and hour are split from the same "yyyyMMdd HHmm" text used on
                    // entry, and the visit's Date moves to the exit time.
                    String dateFormatted = formatFechaHora.format(date);
                    String[] splitFormatted = dateFormatted.split(" ");
                    visita.setFechaSalida(splitFormatted[0]);
                    visita.setHoraSalida(splitFormatted[1]);
                    visita.setIpSalida(con.getNombre());
                    visita.setDate(date);
                    em.merge(visita);
                    hlog.setInfo("Registro editado con éxito".getBytes("utf-8"));
                    em.persist(hlog);

                    movimiento.setVisita(visita);
                    em.persist(movimiento);

                    communicator.activeGpioPort(con.getIp(), con.getPort(), 1);
                    r = true;
                    // Exit frees a parking cell without dropping the count below 0; at 0 nothing
                    // is merged.
                    if (con.isEnParking()) {
                        HardController auxCon = em.find(HardController.class, con.getId());
                        int c = auxCon.getContadorCeldas() != null ? auxCon.getContadorCeldas() : 0;
                        if (c > 0) {
                            c--;
                            con.setContadorCeldas(c);
                            em.merge(con);
                        }
                    }
                } else {
                    hlog.setInfo("No se encontró registro de Ingreso".getBytes("utf-8"));
                    em.persist(hlog);
                }
            } else {
                hlog.setInfo("No se encontró registro de Ingreso".getBytes("utf-8"));
                em.persist(hlog);
            }
        }

        // A reader type other than 0 or 1 reaches this commit without persisting the log.
        em.getTransaction().commit();

        return r;
    }

    /**
     * Polls one controller for its latest reading and processes it with an EntityManager created
     * and closed here. A blank reply does nothing and opens no manager.
     */
    public void processVisitaController(HardController con) throws Exception {
        ControllersCommunicator communicator = new ControllersCommunicator();
        String result = communicator.getRegisterController(con.getIp(), con.getPort());
        result = result.trim();
        if (!result.equals("")) {
            EntityManager em = null;
            try {
                em = manager.createEntityManager();

                HardLog hlog = new HardLog();
                hlog.setTipo("ID_READING");

                JSONObject object = new JSONObject(result);

                String chanel = object.getString("chanel");
                // The channel arrives as "CHANEL" plus a number, e.g. "CHANEL3" gives 3. Without
                // "CHANEL" the rest must be a number, or NumberFormatException is thrown.
                int ch = Integer.valueOf(chanel.replace("CHANEL", ""));
                hlog.setCanal(ch);
                hlog.setController(con);

                String fecha = object.getString("date");
                Date date = format.parse(fecha);
                hlog.setFecha(date);

                HardReader reader = null;
                // The reader is the one configured on this controller's channel; a reading on an
                // unconfigured channel is only logged.
                Query query = em.createNamedQuery("HardReader.findByChanelAndController");
                query.setParameter("id", con.getId());
                query.setParameter("chanel", ch);
                List list = query.getResultList();
                if (!list.isEmpty()) {
                    reader = (HardReader) list.get(0);
                }
                if (reader != null) {
                    // The reader's assigned guard is loaded so entries created from this reading
                    // record it.
                    Persona vigilante = em.find(Persona.class, reader.getVigilante());
                    processData(con, reader, hlog, object, communicator, em, vigilante);
                } else {
                    em.getTransaction().begin();
                    hlog.setInfo("Canal no configurado".getBytes("utf-8"));
                    em.persist(hlog);
                    em.getTransaction().commit();
                }
                em.close();

            } catch (Exception ex) {
                // Any failure, including one thrown by processData, rolls back whatever is still
                // uncommitted and closes the manager before rethrowing. Log entries and records
                // committed before the failure stay stored.
                if (em != null) {
                    if (em.getTransaction().isActive()) {
                        em.getTransaction().rollback();
                    }
                    em.close();
                }
                throw ex;
            }
        }
    }
}
