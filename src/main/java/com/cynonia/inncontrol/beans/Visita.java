/*
 * Maps one visit record of table visitas to a JPA entity and declares the JPQL and native queries
 * that read, count, update and delete those rows. A row's state is read from its fields: scheduled
 * while horaIngreso is null, inside once horaIngreso is set, and closed once an exit field is
 * filled; most named queries filter on exactly these fields. Native queries return projections,
 * either raw column arrays or AgendadoTarget and AnprTarget instances built through the result-set
 * mappings declared on the class. The database assigns the id on insert, and equals and hashCode
 * depend on it. The copy constructor and copyExistAgendado let one visit seed another.
 */
package com.cynonia.inncontrol.beans;

import com.cynonia.inncontrol.beans.target.AgendadoTarget;
import com.cynonia.inncontrol.beans.target.AnprTarget;
import com.cynonia.util.DateOperations;
import com.cynonia.util.Formatter;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.ColumnResult;
import javax.persistence.ConstructorResult;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.SqlResultSetMapping;
import javax.persistence.Table;
import javax.persistence.TemporalType;

/**
 * Each ConstructorResult mapping passes its columns to the target constructor in the listed order
 * and types, so reordering, adding or retyping a ColumnResult needs the matching change in
 * AgendadoTarget or AnprTarget, and any native query using a mapping must alias its columns with
 * these exact names. Several queries use SQL Server syntax (top, + for text concatenation,
 * DATEADD, GETDATE). Native queries mix positional ? and named parameters, so callers must bind
 * the matching form. countImplicatedPersona adds three separate counts: a person who is employee
 * on 2 rows and visitor on 3 yields 5, and a row naming them in two roles counts twice.
 */
@Entity
@Table(name = "visitas")
// Filas de Visita.findByFechaEvento, leidas como columnas.
@SqlResultSetMapping(name = "VisitaAgendamientoMapping", columns = {@ColumnResult(name = "tipoDcto", type = String.class), @ColumnResult(name = "nroDcto", type = String.class), @ColumnResult(name = "nombres", type = String.class),
        @ColumnResult(name = "apellidos", type = String.class), @ColumnResult(name = "tipoVis", type = String.class), @ColumnResult(name = "horaPgmada", type = String.class), @ColumnResult(name = "lugar", type = String.class), @ColumnResult(name = "empleado", type = String.class)})
// Lecturas de placa de EINAR (einar_log), en la unidad INNCPU; las de Hikvision usan ANPRMapping en HkParametro.
@SqlResultSetMapping(name = "ANPRMapping01", classes = @ConstructorResult(targetClass = AnprTarget.class, columns = {@ColumnResult(name = "id", type = Integer.class), @ColumnResult(name = "placa", type = String.class),
        @ColumnResult(name = "fecha", type = Date.class), @ColumnResult(name = "camara", type = String.class), @ColumnResult(name = "ipCamara", type = String.class), @ColumnResult(name = "tipo", type = String.class),
        @ColumnResult(name = "camId", type = Integer.class), @ColumnResult(name = "open", type = Boolean.class), @ColumnResult(name = "anotation", type = String.class)}))
@NamedQueries({@NamedQuery(name = "Visita.findAll", query = "SELECT v FROM Visita v"), @NamedQuery(name = "Visita.findById", query = "SELECT v FROM Visita v WHERE v.id = :id"), @NamedQuery(name = "Visita.findByFecha", query = "SELECT v FROM Visita v WHERE v.fecha = :fecha"), @NamedQuery(name = "Visita.findByHoraPgmada", query = "SELECT v FROM Visita v WHERE v.horaPgmada = :horaPgmada"), @NamedQuery(name = "Visita.findByPlaca", query = "SELECT v FROM Visita v WHERE v.placa = :placa"), @NamedQuery(name = "Visita.findByEmpleado", query = "SELECT v FROM Visita v WHERE v.horaIngreso IS NULL AND v.empleado.id = :id ORDER BY v.fecha DESC, v.horaPgmada DESC, v.visitante.nombres, v.visitante.apellidos"), @NamedQuery(name = "Visita.findSinSalida", query = "SELECT v FROM Visita v WHERE LENGTH(v.tarjeta) > 0 AND v.horaIngreso IS NOT NULL AND v.horaSalida IS NULL ORDER BY v.fecha DESC, v.horaIngreso DESC, v.visitante.nombres, v.visitante.apellidos"), @NamedQuery(name = "Visita.findSinSalida0_0", query = "SELECT v FROM Visita v JOIN FETCH v.visitante WHERE v.fecha = :fecha AND v.horaIngreso IS NOT NULL AND v.horaSalida IS NULL AND v.tipoVisitante.nombre LIKE '%visitante%' ORDER BY v.date"),
        @NamedQuery(name = "Visita.findSinSalida0_1", query = "SELECT v FROM Visita v JOIN FETCH v.visitante WHERE v.fecha = :fecha AND v.horaIngreso IS NOT NULL AND v.horaSalida IS NULL AND v.tipoVisitante.nombre NOT LIKE '%visitante%' ORDER BY v.date"), @NamedQuery(name = "Visita.findByFechaHoraSistema", query = "SELECT v FROM Visita v WHERE v.fechaHoraSistema = :fechaHoraSistema"), @NamedQuery(name = "Visita.countByLugar", query = "SELECT count(v) FROM Visita v WHERE v.lugar.id = :lugar"), @NamedQuery(name = "Visita.countByTipoVehiculo", query = "SELECT count(v) FROM Visita v WHERE v.tipoVehiculo.id=:tipoVehiculo"), @NamedQuery(name = "Visita.countByMarcaVehiculo", query = "SELECT count(v) FROM Visita v WHERE v.marcaVehiculo.id=:marcaVehiculo"), @NamedQuery(name = "Visita.countByColorVehiculo", query = "SELECT count(v) FROM Visita v WHERE v.colorVehiculo.id=:colorVehiculo"), @NamedQuery(name = "Visita.countByTipoVisitante", query = "SELECT count(v) FROM Visita v WHERE v.tipoVisitante.id=:tipoVisitante"), @NamedQuery(name = "Visita.findByVisitantePendiente", query = "SELECT v FROM Visita v WHERE v.horaIngreso IS NULL AND v.fecha = :fecha AND v.visitante.id = :id ORDER BY v.horaPgmada"),
        @NamedQuery(name = "Visita.findByFechaPendiente", query = "SELECT v FROM Visita v JOIN FETCH v.visitante p LEFT JOIN FETCH p.tipoDcto LEFT JOIN FETCH v.empleado LEFT JOIN FETCH v.fechaEvento fe LEFT JOIN FETCH fe.evento WHERE v.horaIngreso IS NULL AND v.fecha = :fecha ORDER BY v.horaPgmada, p.nombres, p.apellidos"),
        @NamedQuery(name = "Visita.findByPendienteSinEvento", query = "SELECT v FROM Visita v WHERE v.horaIngreso IS NULL AND v.fechaEvento IS NULL AND v.horaPgmada IS NOT NULL AND v.empleado.id = :idEmpleado AND v.tipoVisitante IS NULL ORDER BY v.horaPgmada"),
        @NamedQuery(name = "Visita.findByPendienteSinEvento_Administrador", query = "SELECT v FROM Visita v WHERE v.horaIngreso IS NULL AND v.fechaEvento IS NULL AND v.horaPgmada IS NOT NULL AND v.tipoVisitante IS NULL ORDER BY v.horaPgmada"),
        @NamedQuery(name = "Visita.findByPendienteSinEvento1", query = "SELECT v FROM Visita v WHERE v.horaIngreso IS NULL AND v.fechaEvento IS NULL AND v.horaPgmada IS NOT NULL AND v.empleado.id = :idEmpleado AND v.tipoVisitante.id = :tipo ORDER BY v.horaPgmada"),
        @NamedQuery(name = "Visita.findByPendienteSinEvento_Administrador1", query = "SELECT v FROM Visita v WHERE v.horaIngreso IS NULL AND v.fechaEvento IS NULL AND v.horaPgmada IS NOT NULL AND v.tipoVisitante.id = :tipo ORDER BY v.horaPgmada"), @NamedQuery(name = "Visita.findByIp", query = "SELECT v FROM Visita v WHERE v.ip = :ip"), @NamedQuery(name = "Visita.findSinSalida1", query = "SELECT v FROM Visita v WHERE v.visitante.id = :id AND v.horaIngreso IS NOT NULL AND v.horaSalida IS NULL AND v.fecha = :fecha ORDER BY v.horaIngreso DESC"), @NamedQuery(name = "Visita.findSinSalida2", query = "SELECT v FROM Visita v WHERE v.visitante.id = :id AND v.horaIngreso IS NOT NULL AND v.fechaSalida IS NULL ORDER BY v.fecha DESC, v.horaIngreso DESC"), @NamedQuery(name = "Visita.findByTarjeta", query = "SELECT v FROM Visita v WHERE v.tarjeta = :UID AND v.horaIngreso IS NOT NULL ORDER BY v.date DESC"), @NamedQuery(name = "Visita.findByEventoAndPersona", query = "SELECT v FROM Visita v WHERE v.visitante.id = :idVisitante AND v.fechaEvento.id = :idFechaEvento AND v.horaIngreso IS NULL"),
        @NamedQuery(name = "Visita.findAgendadosSinEvento", query = "SELECT v FROM Visita v JOIN FETCH v.visitante p LEFT JOIN FETCH p.tipoDcto LEFT JOIN FETCH v.empleado WHERE v.horaIngreso IS NULL AND v.horaPgmada IS NOT NULL AND v.fechaEvento IS NULL AND v.tipoVisitante IS NULL AND v.fecha = :fecha ORDER BY p.nombres DESC, p.apellidos DESC"),
        @NamedQuery(name = "Visita.findAgendadosSinEvento2", query = "SELECT v FROM Visita v JOIN FETCH v.visitante p LEFT JOIN FETCH p.tipoDcto LEFT JOIN FETCH v.empleado WHERE v.horaIngreso IS NULL AND v.horaPgmada IS NOT NULL AND v.fechaEvento IS NULL AND v.tipoVisitante IS NOT NULL AND v.fecha = :fecha ORDER BY p.nombres DESC, p.apellidos DESC"),
        @NamedQuery(name = "Visita.findAgendadosByFechaEvento", query = "SELECT v FROM Visita v JOIN FETCH v.visitante p LEFT JOIN FETCH p.tipoDcto LEFT JOIN FETCH v.empleado WHERE v.horaIngreso IS NULL AND v.fechaEvento=:fechaEvento ORDER BY p.nombres DESC, p.apellidos DESC"),
        @NamedQuery(name = "Visita.findByVivienda", query = "SELECT v FROM Visita v WHERE v.vivienda.id = :id"),
        @NamedQuery(name = "Visita.findMudanzaByDate", query = "SELECT v FROM Visita v JOIN FETCH v.visitante WHERE v.fecha=:fecha AND v.horaIngreso IS NULL AND v.mudanza=True AND v.tipoVisitante IS NULL"),
        @NamedQuery(name = "Visita.findContratistasMudanza", query = "SELECT v FROM Visita v JOIN FETCH v.visitante p LEFT JOIN FETCH p.tipoDcto WHERE v.mudado=:id"), @NamedQuery(name = "Visita.findByFactura", query = "SELECT v FROM Visita v WHERE v.factura.id = :id"),
        @NamedQuery(name = "Visita.findSinSalidaByPlaca", query = "SELECT v FROM Visita v WHERE v.placa = :placa AND v.horaIngreso IS NOT NULL AND v.fechaSalida IS NULL ORDER BY v.date DESC"),
        @NamedQuery(name = "Visita.findPendienteByPlaca", query = "SELECT v FROM Visita v WHERE v.horaIngreso IS NULL AND v.fecha = :fecha AND v.placa=:placa ORDER BY v.horaPgmada"),
        @NamedQuery(name = "Visita.findPendienteByTarjeta", query = "SELECT v FROM Visita v WHERE v.horaIngreso IS NULL AND v.tarjeta=:tarjeta ORDER BY v.date DESC"),
        @NamedQuery(name = "Visita.countByEmpleado", query = "SELECT COUNT(v) FROM Visita v WHERE v.empleado = :empleado"), @NamedQuery(name = "Visita.findMudanzaByPersona", query = "SELECT v FROM Visita v JOIN FETCH v.visitante p WHERE v.horaPgmada IS NOT NULL AND v.horaIngreso IS NULL AND v.mudanza=True AND v.tipoVisitante IS NULL AND v.fecha=:fecha AND CONCAT(CONCAT(p.nombres,' '),p.apellidos) LIKE :persona"),
        @NamedQuery(name = "Visita.countMonthVisits", query = "SELECT COUNT(v) FROM Visita v WHERE v.horaIngreso IS NOT NULL AND SUBSTRING(v.fecha,1,6) = SUBSTRING(:fecha,1,6) and v.visitante.id =:visitante"), @NamedQuery(name = "Visita.countVisitsByVisitante", query = "SELECT COUNT(v) FROM Visita v WHERE v.horaIngreso IS NOT NULL AND v.visitante.id =:visitante"),
        @NamedQuery(name = "Visita.findUltimaVisita", query = "SELECT v FROM Visita v WHERE v.visitante.id = :visitante AND v.horaIngreso IS NOT NULL ORDER BY v.date DESC"),
        @NamedQuery(name = "Visita.findUltimaVisitaByFecha", query = "SELECT v FROM Visita v WHERE v.visitante.id=:visitante AND v.fecha=:fecha AND v.horaIngreso IS NOT NULL ORDER BY v.date DESC"), @NamedQuery(name = "Visita.countIngresosByFechaEvento", query = "SELECT count(v) FROM Visita v WHERE v.horaIngreso IS NOT NULL AND v.fechaEvento.id = :fechaEvento"),
        @NamedQuery(name = "Visita.countByEvento", query = "SELECT count(v) FROM Visita v WHERE v.fechaEvento.evento.id = :evento"), @NamedQuery(name = "Visita.countByFechaEvento", query = "SELECT count(v) FROM Visita v WHERE v.fechaEvento.id = :fechaEvento"), @NamedQuery(name = "Visita.findVisitasCalendar", query = "SELECT v FROM Visita v JOIN FETCH v.visitante p LEFT JOIN FETCH p.tipoDcto LEFT JOIN FETCH v.tipoVisitante WHERE v.horaIngreso IS NOT NULL AND v.fecha=:fecha ORDER BY v.fecha, v.horaIngreso"),
        @NamedQuery(name = "Visita.findVisitasCalendarAndSede", query = "SELECT v FROM Visita v JOIN FETCH v.visitante p LEFT JOIN FETCH p.tipoDcto LEFT JOIN FETCH v.tipoVisitante WHERE v.horaIngreso IS NOT NULL AND v.fecha=:fecha AND v.idSede=:sede ORDER BY v.fecha, v.horaIngreso"),
        @NamedQuery(name = "Visita.findByTarjetaAndFecha", query = "SELECT v FROM Visita v LEFT JOIN FETCH v.tipoVisitante WHERE v.tarjeta = :tarjeta AND v.date > :f0 AND v.date < :fecha AND v.horaIngreso IS NOT NULL ORDER BY v.date DESC"),
        @NamedQuery(name = "Visita.findByTarjetaAndFecha2", query = "SELECT v FROM Visita v LEFT JOIN FETCH v.tipoVisitante WHERE v.tarjeta = :tarjeta AND v.date > :f0 AND v.date < :fecha AND v.horaIngreso IS NOT NULL AND v.fechaSalida IS NULL ORDER BY v.date DESC"), @NamedQuery(name = "Visita.countByVivienda", query = "SELECT COUNT(v) FROM Visita v WHERE v.vivienda = :vivienda"), @NamedQuery(name = "Visita.findForSynchroSmileasy", query = "SELECT v FROM Visita v WHERE v.horaIngreso IS NULL AND v.horaPgmada IS NOT NULL AND v.ip = 'SMILEASY' AND DATEADD(MINUTE,-5,v.date)<=GETDATE()")})
@SqlResultSetMapping(name = "AgendadoMapping", classes = {@ConstructorResult(targetClass = AgendadoTarget.class, columns = {@ColumnResult(name = "id", type = Integer.class),
        @ColumnResult(name = "perId", type = Integer.class), @ColumnResult(name = "idTipoDcto", type = Integer.class), @ColumnResult(name = "tipoDcto", type = String.class), @ColumnResult(name = "nroDcto", type = String.class), @ColumnResult(name = "nombres", type = String.class), @ColumnResult(name = "apellidos", type = String.class), @ColumnResult(name = "lugar", type = Integer.class), @ColumnResult(name = "fecha", type = String.class), @ColumnResult(name = "horaPgmada", type = String.class), @ColumnResult(name = "tipoVehiculo", type = Integer.class), @ColumnResult(name = "placa", type = String.class), @ColumnResult(name = "horaIngreso", type = String.class), @ColumnResult(name = "observaciones", type = String.class), @ColumnResult(name = "caducidadArl", type = String.class),
        @ColumnResult(name = "caducidadEps", type = String.class), @ColumnResult(name = "idArl", type = Integer.class), @ColumnResult(name = "idEps", type = Integer.class), @ColumnResult(name = "hasFileArl", type = Boolean.class), @ColumnResult(name = "hasFileEps", type = Boolean.class), @ColumnResult(name = "contacto", type = String.class), @ColumnResult(name = "nroContacto", type = String.class), @ColumnResult(name = "empresa", type = String.class), @ColumnResult(name = "isMudanza", type = Boolean.class), @ColumnResult(name = "deposito", type = String.class), @ColumnResult(name = "mudado", type = Integer.class), @ColumnResult(name = "isGratitud", type = Boolean.class),
        @ColumnResult(name = "perGratidud", type = Integer.class), @ColumnResult(name = "agendaExterno", type = Boolean.class), @ColumnResult(name = "authorized", type = Boolean.class), @ColumnResult(name = "authorizedDesc", type = String.class)})})
@NamedNativeQueries({@NamedNativeQuery(name = "Visita.countImplicatedPersona", query = "select ((select COUNT(*) from visitas where per_id_empleado=:persona)+(select COUNT(*) from visitas where per_id_vigilante=:persona) + (select COUNT(*) from visitas where per_id_visitante=:persona))"), @NamedNativeQuery(name = "Visita.findIdsByVisitanteEvento", query = "select v.vis_id from visitas v inner join fechas_evento fe on fe.fev_id=v.fev_id where v.vis_hora_ingreso is null and v.per_id_visitante = :visitante and fe.eve_id = :evento"), @NamedNativeQuery(name = "Visita.deleteByEvento", query = "delete from visitas where fev_id in (select fe.fev_id from fechas_evento fe where fe.eve_id = ?)"), @NamedNativeQuery(name = "Visita.deleteByFechaEvento", query = "delete from visitas where fev_id = ?"), @NamedNativeQuery(name = "Visita.findByFechaEvento", query = "select r0.ref_codigo_alterno as tipoDcto, p0.per_nrodcto as nroDcto, p0.per_nombres as nombres, p0.per_apellidos as apellidos, r1.ref_nombre as tipoVis, v.vis_hora_pgmada as horaPgmada, r2.ref_nombre as lugar, p1.per_nombres+' '+p1.per_apellidos as empleado from visitas v inner join personas p0 on p0.per_id=v.per_id_visitante left join referencias r0 on r0.ref_id=p0.ref_id_tipodcto left join referencias r1 on r1.ref_id=v.ref_id_tipo_visitante left join referencias r2 on r2.ref_id=v.ref_id_lugar left join personas p1 on p1.per_id=v.per_id_empleado where v.fev_id = ?", resultSetMapping = "VisitaAgendamientoMapping"),
        @NamedNativeQuery(name = "Visita.findUltimosPermisos", query = "select r.ref_nombre, pc.per_fecha from permisos_contratista pc inner join personas p on p.per_id = pc.per_id inner join referencias r on r.ref_id = pc.ref_id_permiso where p.per_id = ?"), @NamedNativeQuery(name = "Visita.deleteByIds", query = "delete from visitas where vis_id in (:ids)"), @NamedNativeQuery(name = "Visita.updateByFechaEvento", query = "UPDATE visitas SET vis_fecha=:fecha, vis_hora_pgmada=:hora, ref_id_lugar=:lugar WHERE fev_id=:fechaEvento AND vis_hora_ingreso IS NULL"),
        @NamedNativeQuery(name = "Visita.findToAutoComplete", query = "select top 10 v.vis_id, p.per_nombres+ ' ' +p.per_apellidos+', '+v.vis_fecha from visitas as v inner join personas as p on p.per_id = v.per_id_visitante where v.vis_fecha_salida is null and v.vis_hora_ingreso is not null and p.per_nombres+' '+p.per_apellidos like :term order by v.fecha desc"),
        @NamedNativeQuery(name = "Visita.countVehiculosBySede", query = "select v.ref_id_sede, count(*) from visitas as v where v.vis_fecha=? and v.vis_hora_ingreso is not null and v.vis_fecha_salida is null and v.vis_placa is not null and v.vis_placa <> '' group by v.ref_id_sede")})
public class Visita implements Serializable {
    // Fixed version for Java serialization; changing it makes instances serialized under the old
    // value unreadable.
    private static final long serialVersionUID = 1L;

    // Primary key from a database identity column, so it stays null until the entity is persisted.
    // equals and hashCode read it, and the copy constructor clears it so the copy is inserted as a
    // new row.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "vis_id")
    private Integer id;

    // Visit day kept as text in column vis_fecha, separate from the timestamp field date that maps
    // column fecha. Queries compare it by equality, countMonthVisits compares only its first six
    // characters with those of the parameter, and getDiaSemana parses it, so every writer must use
    // the same text format.
    @Column(name = "vis_fecha")
    private String fecha;

    // Scheduled time as text; a non-null value is required by the findByPendienteSinEvento and
    // findAgendadosSinEvento queries and by findMudanzaByPersona. getBeautyHoraPgmada formats it
    // only when it is exactly four characters long.
    @Column(name = "vis_hora_pgmada")
    private String horaPgmada;

    // Entry time; null means the visitor has not entered yet. Pending and scheduling queries
    // require it null, while the open-visit, last-visit, visit-count and calendar queries require
    // it set, and updateByFechaEvento only rewrites rows where it is still null.
    @Column(name = "vis_hora_ingreso")
    private String horaIngreso;

    // Vehicle plate; findSinSalidaByPlaca and findPendienteByPlaca match it exactly, and
    // countVehiculosBySede counts a row as a vehicle only when this column is neither null nor
    // empty.
    @Column(name = "vis_placa")
    private String placa;

    // Declared non-optional, so it must be set before the entity is persisted; the three-argument
    // constructor sets it together with ip.
    @Basic(optional = false)
    @Column(name = "vis_fechahorasistema")
    private String fechaHoraSistema;

    // Non-optional column whose setter keeps at most 100 characters. findForSynchroSmileasy
    // selects rows by a fixed literal value in this column, so changing how it is filled changes
    // what that query returns.
    @Basic(optional = false)
    @Column(name = "vis_ip")
    private String ip;

    @Column(name = "vis_observaciones")
    private String observaciones;

    // Card identifier; findSinSalida returns only rows where it has length above zero,
    // findByTarjeta and both findByTarjetaAndFecha queries match it exactly on entered visits, and
    // findPendienteByTarjeta matches it on visits not yet entered.
    @Column(name = "vis_tarjeta")
    private String tarjeta;

    @Column(name = "vis_empresa")
    private String empresa;

    // Exit day. findSinSalida2, findSinSalidaByPlaca, findByTarjetaAndFecha2 and the native
    // autocomplete and vehicle-count queries treat a row as still open while this is null.
    @Column(name = "vis_fecha_salida")
    private String fechaSalida;

    // Exit time. findSinSalida, findSinSalida0_0, findSinSalida0_1 and findSinSalida1 treat a row
    // as open while this is null, so a visit counts as closed for all of these queries only when
    // both exit fields are set.
    @Column(name = "vis_hora_salida")
    private String horaSalida;

    // Stored as text and not parsed here; copyExistAgendado and the copy constructor carry it over
    // unchanged, as they do fecha_eps, arl and eps.
    @Column(name = "vis_fecha_arl")
    private String fecha_arl;

    @Column(name = "vis_fecha_eps")
    private String fecha_eps;

    // Exit counterpart of ip; its setter likewise cuts values to their first 100 characters.
    @Column(name = "vis_ip_salida")
    private String ipSalida;

    // Loaded lazily like every ManyToOne in this class; reading its fields after the persistence
    // context closes may fail unless a query fetched it. countByTipoVehiculo counts rows pointing
    // at a given reference id.
    @JoinColumn(name = "ref_id_tipo_vehiculo", referencedColumnName = "ref_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private Referencia tipoVehiculo;

    // countByMarcaVehiculo counts rows by this reference's id; countByColorVehiculo does the same
    // for the next field.
    @JoinColumn(name = "ref_id_marca_vehiculo", referencedColumnName = "ref_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private Referencia marcaVehiculo;

    @JoinColumn(name = "ref_id_color_vehiculo", referencedColumnName = "ref_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private Referencia colorVehiculo;

    // Place of the visit; countByLugar counts by its id, and updateByFechaEvento rewrites its
    // column for all pending rows of one event date.
    @JoinColumn(name = "ref_id_lugar", referencedColumnName = "ref_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private Referencia lugar;

    // Whether this is null splits the queries: findByPendienteSinEvento, findAgendadosSinEvento
    // and both mudanza queries require null, findAgendadosSinEvento2 requires it set, and
    // findSinSalida0_0 and findSinSalida0_1 split open visits by whether its nombre contains the
    // text visitante.
    @JoinColumn(name = "ref_id_tipo_visitante", referencedColumnName = "ref_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private Referencia tipoVisitante;

    // findByEmpleado, countByEmpleado and findByPendienteSinEvento filter on this person, and
    // countImplicatedPersona counts rows through its column per_id_empleado.
    @JoinColumn(name = "per_id_empleado", referencedColumnName = "per_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private Persona empleado;

    // The only association declared non-optional, so it must be set before persisting. Queries
    // that list visits for display JOIN FETCH it so its names are loaded with the row, and several
    // of them order by those names.
    @JoinColumn(name = "per_id_visitante", referencedColumnName = "per_id")
    @ManyToOne(optional = false, fetch = FetchType.LAZY)
    private Persona visitante;

    // Null for visits outside an event, which is what the SinEvento queries test. deleteByEvento,
    // deleteByFechaEvento and updateByFechaEvento reach rows through its column fev_id.
    @JoinColumn(name = "fev_id", referencedColumnName = "fev_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private FechaEvento fechaEvento;

    // countImplicatedPersona also counts rows through this column, per_id_vigilante.
    @JoinColumn(name = "per_id_vigilante", referencedColumnName = "per_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private Persona vigilante;

    // Inverse side of the relation owned by EquipoVisita.visita, so adding items here writes
    // nothing to the database unless each item's visita is set; the copy constructor leaves it
    // out.
    @OneToMany(mappedBy = "visita")
    private Collection<EquipoVisita> equiposVisitaCollection;

    // Inverse side owned by Herramienta.visita, with the same rule, and also left out of the copy
    // constructor.
    @OneToMany(mappedBy = "visita")
    private Collection<Herramienta> herramientasCollection;

    // Full timestamp in column fecha. Open and card queries order by it newest first,
    // findByTarjetaAndFecha keeps rows strictly between :f0 and :fecha, and findForSynchroSmileasy
    // picks rows whose timestamp minus five minutes is not after the database clock, so a visit
    // qualifies from five minutes before its time onward.
    @javax.persistence.Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date date;

    @Column(name = "arl")
    private String arl;

    @Column(name = "eps")
    private String eps;

    @Column(name = "vis_grupo_puertas")
    private Integer grupoPuertas;

    @JoinColumn(name = "viv_id", referencedColumnName = "viv_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private Vivienda vivienda;

    // findMudanzaByDate and findMudanzaByPersona require this to be true; the getter reports null
    // as false.
    @Column(name = "vis_is_mudanza")
    private Boolean mudanza;

    @Column(name = "vis_mud_deposito")
    private String deposito;

    // findContratistasMudanza returns the rows whose value here equals its :id parameter, and
    // AgendadoMapping reads a column of the same name.
    @Column(name = "vis_id_mudado")
    private Integer mudado;

    // Unlike the other flags, its setter also turns null into false, so a null passed to
    // setEnConsentimiento is stored as false.
    @Column(name = "vis_en_consentimiento")
    private Boolean enConsentimiento;

    @JoinColumn(name = "fac_id", referencedColumnName = "fac_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private Factura factura;

    @Column(name = "per_id_gratuidad")
    private Integer personaGratuidad;

    @Column(name = "per_en_gratuidad")
    private Boolean enGratuidad;

    @Column(name = "vis_acc_validation")
    private String accessValidation;

    @Column(name = "vis_acc_date")
    @javax.persistence.Temporal(TemporalType.TIMESTAMP)
    private Date accessDate;

    // Plain number rather than an association; findVisitasCalendarAndSede filters on it and
    // countVehiculosBySede groups by its column, returning one count per value.
    @Column(name = "ref_id_sede")
    private Integer idSede;

    @Column(name = "vis_authorized")
    private Boolean authorized;

    @Column(name = "vis_authorized_desc")
    private String authorizedDesc;

    @Column(name = "vis_prog_extern")
    private Boolean agendaExterno;

    @Column(name = "vis_locker")
    private String locker;

    @Column(name = "vis_vestier")
    private String vestier;

    @Column(name = "vis_soat")
    private String fechaSoat;

    @Column(name = "vis_sst")
    private String fechaSst;

    // No-argument constructor JPA needs to build instances loaded from the database.
    public Visita() {
        super();
    }

    // Builds an instance carrying only an id; equals matches it with any other instance holding
    // the same id, which is enough where only the key is compared.
    public Visita(Integer id) {
        super();
        this.id = id;
    }

    // Copies every column and association from v except the id, left null so persisting the copy
    // inserts a new row with its own generated id. Associations are shared with v, not cloned, and
    // the two OneToMany collections are not copied. Flags are read through getters, so a null
    // mudanza, enConsentimiento, enGratuidad, authorized or agendaExterno in v becomes false in
    // the copy.
    public Visita(Visita v) {
        this.id = null;
        this.fecha = v.getFecha();
        this.horaPgmada = v.getHoraPgmada();
        this.horaIngreso = v.getHoraIngreso();
        this.placa = v.getPlaca();
        this.fechaHoraSistema = v.getFechaHoraSistema();
        this.ip = v.getIp();
        this.observaciones = v.getObservaciones();
        this.tarjeta = v.getTarjeta();
        this.empresa = v.getEmpresa();
        this.fechaSalida = v.getFechaSalida();
        this.horaSalida = v.getHoraSalida();
        this.fecha_arl = v.getFecha_arl();
        this.fecha_eps = v.getFecha_eps();
        this.ipSalida = v.getIpSalida();
        this.tipoVehiculo = v.getTipoVehiculo();
        this.marcaVehiculo = v.getMarcaVehiculo();
        this.colorVehiculo = v.getColorVehiculo();
        this.lugar = v.getLugar();
        this.tipoVisitante = v.getTipoVisitante();
        this.empleado = v.getEmpleado();
        this.visitante = v.getVisitante();
        this.fechaEvento = v.getFechaEvento();
        this.vigilante = v.getVigilante();
        this.date = v.getDate();
        this.arl = v.getArl();
        this.eps = v.getEps();
        this.grupoPuertas = v.getGrupoPuertas();
        this.vivienda = v.getVivienda();
        this.mudanza = v.getMudanza();
        this.deposito = v.getDeposito();
        this.mudado = v.getMudado();
        this.enConsentimiento = v.getEnConsentimiento();
        this.factura = v.getFactura();
        this.personaGratuidad = v.getPersonaGratuidad();
        this.enGratuidad = v.getEnGratuidad();
        this.accessValidation = v.getAccessValidation();
        this.accessDate = v.getAccessDate();
        this.idSede = v.getIdSede();
        this.authorized = v.getAuthorized();
        this.authorizedDesc = v.getAuthorizedDesc();
        this.agendaExterno = v.getAgendaExterno();
        this.locker = v.getLocker();
        this.vestier = v.getVestier();
        this.fechaSoat = v.getFechaSoat();
        this.fechaSst = v.getFechaSst();
    }

    // Sets the id and the two non-optional columns; unlike setIp, it stores ip without cutting it
    // to 100 characters.
    public Visita(Integer id, String fechaHoraSistema, String ip) {
        super();
        this.id = id;
        this.fechaHoraSistema = fechaHoraSistema;
        this.ip = ip;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getFecha() {
        return fecha;
    }

    // Delegates parsing to DateOperations.getDayOfWeek and returns 0 when that call throws for any
    // reason, including a null or unreadable fecha, so 0 is what callers see on failure.
    public int getDiaSemana() {
        try {
            return DateOperations.getDayOfWeek(fecha);
        } catch (Exception e) {
        }
        return 0;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHoraPgmada() {
        return horaPgmada;
    }

    // Inserts a colon into a four-character time, so 0930 becomes 09:30; null or any other length
    // returns null rather than the raw value.
    public String getBeautyHoraPgmada() {
        if (horaPgmada != null && horaPgmada.length() == 4)
            return horaPgmada.substring(0, 2) + ":" + horaPgmada.substring(2, 4);
        return null;
    }

    // Formatting is left entirely to Formatter.hour_HHmm, which receives the raw value, null
    // included.
    public String getHoraPgmadaFmt() {
        return Formatter.hour_HHmm(horaPgmada);
    }

    public void setHoraPgmada(String horaPgmada) {
        this.horaPgmada = horaPgmada;
    }

    public String getHoraIngreso() {
        return horaIngreso;
    }

    public void setHoraIngreso(String horaIngreso) {
        this.horaIngreso = horaIngreso;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getFechaHoraSistema() {
        return fechaHoraSistema;
    }

    public void setFechaHoraSistema(String fechaHoraSistema) {
        this.fechaHoraSistema = fechaHoraSistema;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        // Keeps at most the first 100 characters, so a 120-character value is stored as its first
        // 100; null passes through unchanged.
        this.ip = ip != null && ip.length() > 100 ? ip.substring(0, 100) : ip;
    }

    public Referencia getTipoVehiculo() {
        return tipoVehiculo;
    }

    public void setTipoVehiculo(Referencia tipoVehiculo) {
        this.tipoVehiculo = tipoVehiculo;
    }

    public Referencia getLugar() {
        return lugar;
    }

    public void setLugar(Referencia lugar) {
        this.lugar = lugar;
    }

    public Persona getEmpleado() {
        return empleado;
    }

    public void setEmpleado(Persona empleado) {
        this.empleado = empleado;
    }

    public Persona getVisitante() {
        return visitante;
    }

    public void setVisitante(Persona visitante) {
        this.visitante = visitante;
    }

    public FechaEvento getFechaEvento() {
        return fechaEvento;
    }

    public void setFechaEvento(FechaEvento fechaEvento) {
        this.fechaEvento = fechaEvento;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public Referencia getTipoVisitante() {
        return tipoVisitante;
    }

    public void setTipoVisitante(Referencia tipoVisitante) {
        this.tipoVisitante = tipoVisitante;
    }

    @Override
    public int hashCode() {
        // Depends only on id, so every unsaved instance hashes to 0 and the hash changes once the
        // database assigns an id; an instance put in a hash-based set or map before persisting
        // cannot be found there afterwards.
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // Rejects null and any object that is not a Visita or a subclass of it.
        if (!(object instanceof Visita)) return false;
        Visita other = (Visita) object;
        // True when both ids are null or both are equal: ids 5 and 5 give true, null and 5 give
        // false, null and null give true, so two distinct unsaved visits compare equal.
        return !((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)));
    }

    @Override
    public String toString() {
        // Shows only the id, so every unsaved instance prints id=null.
        return "com.cynonia.inncontrol.beans.Visita[ id=" + id + " ]";
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getTarjeta() {
        return tarjeta;
    }

    public void setTarjeta(String tarjeta) {
        this.tarjeta = tarjeta;
    }

    public Referencia getMarcaVehiculo() {
        return marcaVehiculo;
    }

    public void setMarcaVehiculo(Referencia marcaVehiculo) {
        this.marcaVehiculo = marcaVehiculo;
    }

    public Referencia getColorVehiculo() {
        return colorVehiculo;
    }

    public void setColorVehiculo(Referencia colorVehiculo) {
        this.colorVehiculo = colorVehiculo;
    }

    public Persona getVigilante() {
        return vigilante;
    }

    public void setVigilante(Persona vigilante) {
        this.vigilante = vigilante;
    }

    public String getFechaSalida() {
        return fechaSalida;
    }

    public void setFechaSalida(String fechaSalida) {
        this.fechaSalida = fechaSalida;
    }

    public String getHoraSalida() {
        return horaSalida;
    }

    public void setHoraSalida(String horaSalida) {
        this.horaSalida = horaSalida;
    }

    public String getFecha_arl() {
        return fecha_arl;
    }

    public void setFecha_arl(String fecha_arl) {
        this.fecha_arl = fecha_arl;
    }

    public String getFecha_eps() {
        return fecha_eps;
    }

    public void setFecha_eps(String fecha_eps) {
        this.fecha_eps = fecha_eps;
    }

    public String getIpSalida() {
        return ipSalida;
    }

    public void setIpSalida(String ipSalida) {
        // Same 100-character cut as setIp, applied to the exit address.
        this.ipSalida = ipSalida != null && ipSalida.length() > 100 ? ipSalida.substring(0, 100) : ipSalida;
    }

    public Collection<EquipoVisita> getEquiposVisitaCollection() {
        return equiposVisitaCollection;
    }

    public void setEquiposVisitaCollection(Collection<EquipoVisita> equiposVisitaCollection) {
        this.equiposVisitaCollection = equiposVisitaCollection;
    }

    // Overwrites people, place, vehicle type, plate, ip, visitor type, fecha_arl, fecha_eps, arl,
    // eps and company with those of visAux, leaving id, day, times, card, event date and exit
    // fields as they were; ip goes through setIp and is therefore cut to 100 characters.
    public void copyExistAgendado(Visita visAux) {
        setVisitante(visAux.getVisitante());
        setEmpleado(visAux.getEmpleado());
        setLugar(visAux.getLugar());
        setTipoVehiculo(visAux.getTipoVehiculo());
        setPlaca(visAux.getPlaca());
        setIp(visAux.getIp());
        setTipoVisitante(visAux.getTipoVisitante());
        setFecha_arl(visAux.getFecha_arl());
        setFecha_eps(visAux.getFecha_eps());
        setArl(visAux.getArl());
        setEps(visAux.getEps());
        setEmpresa(visAux.getEmpresa());
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getArl() {
        return arl;
    }

    public void setArl(String arl) {
        this.arl = arl;
    }

    public String getEps() {
        return eps;
    }

    public void setEps(String eps) {
        this.eps = eps;
    }

    public Collection<Herramienta> getHerramientasCollection() {
        return herramientasCollection;
    }

    public void setHerramientasCollection(Collection<Herramienta> herramientasCollection) {
        this.herramientasCollection = herramientasCollection;
    }

    public Integer getGrupoPuertas() {
        return grupoPuertas;
    }

    public void setGrupoPuertas(Integer grupoPuertas) {
        this.grupoPuertas = grupoPuertas;
    }

    public Boolean getMudanza() {
        // Reports null as false while the field itself stays null until set, so callers never
        // receive null here.
        return mudanza != null ? mudanza : false;
    }

    public void setMudanza(Boolean mudanza) {
        this.mudanza = mudanza;
    }

    public String getDeposito() {
        return deposito;
    }

    public void setDeposito(String deposito) {
        this.deposito = deposito;
    }

    public Integer getMudado() {
        return mudado;
    }

    public void setMudado(Integer mudado) {
        this.mudado = mudado;
    }

    public Vivienda getVivienda() {
        return vivienda;
    }

    public void setVivienda(Vivienda vivienda) {
        this.vivienda = vivienda;
    }

    public Boolean getEnConsentimiento() {
        // Reports null as false, matching what the setter stores.
        return enConsentimiento != null ? enConsentimiento : false;
    }

    public void setEnConsentimiento(Boolean enConsentimiento) {
        this.enConsentimiento = enConsentimiento != null ? enConsentimiento : false;
    }

    public Factura getFactura() {
        return factura;
    }

    public void setFactura(Factura factura) {
        this.factura = factura;
    }

    public Integer getPersonaGratuidad() {
        return personaGratuidad;
    }

    public void setPersonaGratuidad(Integer personaGratuidad) {
        this.personaGratuidad = personaGratuidad;
    }

    public Boolean getEnGratuidad() {
        // Reports null as false; the setter stores null as given.
        return enGratuidad != null ? enGratuidad : false;
    }

    public void setEnGratuidad(Boolean enGratuidad) {
        this.enGratuidad = enGratuidad;
    }

    public String getAccessValidation() {
        return accessValidation;
    }

    public void setAccessValidation(String accessValidation) {
        this.accessValidation = accessValidation;
    }

    public Date getAccessDate() {
        return accessDate;
    }

    public void setAccessDate(Date accessDate) {
        this.accessDate = accessDate;
    }

    public Integer getIdSede() {
        return idSede;
    }

    public void setIdSede(Integer idSede) {
        this.idSede = idSede;
    }

    public Boolean getAuthorized() {
        // Reports null as false, so an unset column reads as not authorized.
        return authorized != null ? authorized : false;
    }

    public void setAuthorized(Boolean authorized) {
        this.authorized = authorized;
    }

    public String getAuthorizedDesc() {
        return authorizedDesc;
    }

    public void setAuthorizedDesc(String authorizedDesc) {
        this.authorizedDesc = authorizedDesc;
    }

    public Boolean getAgendaExterno() {
        // Reports null as false; the setter stores null as given.
        return agendaExterno != null ? agendaExterno : false;
    }

    public void setAgendaExterno(Boolean agendaExterno) {
        this.agendaExterno = agendaExterno;
    }

    public String getLocker() {
        return locker;
    }

    public void setLocker(String locker) {
        this.locker = locker;
    }

    public String getVestier() {
        return vestier;
    }

    public void setVestier(String vestier) {
        this.vestier = vestier;
    }

    public String getFechaSoat() {
        return fechaSoat;
    }

    public void setFechaSoat(String fechaSoat) {
        this.fechaSoat = fechaSoat;
    }

    public String getFechaSst() {
        return fechaSst;
    }

    public void setFechaSst(String fechaSst) {
        this.fechaSst = fechaSst;
    }
}
