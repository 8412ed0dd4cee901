-- Esquema de la base INNCPU en H2 (modo MSSQLServer), que hace las veces de SQL Server.
-- Solo crea lo que falta, asi que puede correr en cada conexion.
create table if not exists acceso_horario (hor_id smallint identity not null, hor_activo bit, hor_day int not null, hor_h1 float not null, hor_h2 float not null, prf_id smallint not null, primary key (hor_id));
create table if not exists acceso_lector (prf_id smallint not null, lec_id int not null, primary key (prf_id, lec_id));
create table if not exists acceso_perfil (prf_id smallint identity not null, prf_antipass bit, prf_bypass bit, prf_bypasstime smallint, prf_last_update datetime2, prf_nombre varchar(255) not null, primary key (prf_id));
create table if not exists accesos (acc_id int identity not null, acc_fecha date, acc_hora time, acc_tipo varchar(255), acc_uid bigint, per_id int, lec_id int, primary key (acc_id));
create table if not exists acudiente_estudiante (per_id_acudiente int not null, per_id_estudiante int not null, reg_date_synchro datetime2, has_restrict bit, reg_last_update datetime2, result_sync bit, ref_id_relation int, primary key (per_id_acudiente, per_id_estudiante));
create table if not exists autorizado_estudiante (per_id_autorizado int not null, per_id_estudiante int not null, aut_from date, aut_date_synchro datetime2, aut_till date, aut_last_update datetime2, aut_placa varchar(255), result_sync bit, aut_temporal bit, primary key (per_id_autorizado, per_id_estudiante));
create table if not exists bloques (blo_id int identity not null, ure_id int, primary key (blo_id));
create table if not exists clubes (clb_id int identity not null, primary key (clb_id));
create table if not exists clubes_personas (clb_id int not null, per_id int not null, primary key (clb_id, per_id));
create table if not exists columnas_sincronizacion (col_id int identity not null, col_trans_exte bit, col_from varchar(255) not null, col_orden int not null, col_pk int not null, col_to varchar(255) not null, col_transformacion varchar(255) not null, tab_id int not null, primary key (col_id));
create table if not exists contratistas (per_id int not null, cont_arl_ext varchar(255), arl_file varbinary(max), con_cod_aportes varchar(255), con_contacto varchar(255), cont_eps_ext varchar(255), fecha_arl varchar(255) not null, fechahora_sistema varchar(255) not null, con_contacto_tel varchar(255), arl int not null, empresa int, eps int not null, primary key (per_id));
create table if not exists controladores (con_id int identity not null, con_contador_celdas int, con_en_parking bit, con_ip varchar(255), con_nombre varchar(255), con_port int, primary key (con_id));
create table if not exists empleados (per_id int not null, emp_cargo varchar(255), emp_estado varchar(255), emp_fecha_fin varchar(255), emp_fecha_inicio varchar(255), emp_door_group int, last_update datetime2, result_sync bit, date_syncro datetime2, emp_uid bigint, prf_id smallint, uor_id int, primary key (per_id));
create table if not exists empresas (empr_id int identity not null, empr_nombre varchar(255), primary key (empr_id));
create table if not exists equipos_visita (eqv_id int identity not null, vis_id int, primary key (eqv_id));
create table if not exists estacion_lector (est_id int not null, lec_id int not null);
create table if not exists estaciones (est_id int not null, est_base varchar(255), est_descripcion varchar(255), est_fecha_res_fin varchar(255), est_fecha_res varchar(255), est_reportes bit, est_has_magistro bit, est_ip varchar(255) not null, est_ip_sede varchar(255), est_mac varchar(255), est_nombre varchar(255) not null, est_nro_fac varchar(255), est_porteria bit, est_prefijo varchar(255), est_res_desde varchar(255), est_res_hasta varchar(255), est_res_dian varchar(255), est_rtsp_cam0 varchar(255), est_rtsp_cam1 varchar(255), ref_id_sede int, primary key (est_id));
create table if not exists estudiantes (per_id int not null, date_syncro datetime2, est_vig_fin varchar(255), est_force_group int, est_group varchar(255), est_door_group int, est_vig_init varchar(255), last_update datetime2, result_sync bit, ref_id_school int, primary key (per_id));
create table if not exists eventos (eve_id int identity not null, eve_autorizado bit, primary key (eve_id));
create table if not exists facturas (fac_id int identity not null, fac_cliente varchar(255), fac_cliente_doc varchar(255), fac_concepto varchar(255), fac_efectivo varchar(255), fac_fecha datetime2, ref_id_medio int, fac_nula bit, fac_numero varchar(255), fac_prefijo varchar(255), fac_remision bit, fac_resolucion varchar(255), fac_usuario varchar(255), fac_valor varchar(255), ses_id int, primary key (fac_id));
create table if not exists facturas_tarifas (fac_id int not null, tar_id int not null, tar_aturiza int, quantity int not null, primary key (fac_id, tar_id));
create table if not exists fechas_evento (fev_id int identity not null, eve_id int, primary key (fev_id));
create table if not exists fotos (fot_id int identity not null, fot_fechahorasistema datetime2, fot_imagen varbinary(max), per_id int, primary key (fot_id));
create table if not exists fotos_hd (fot_id int identity not null, fot_data varbinary(max), fot_fecha datetime2, per_id int, primary key (fot_id));
create table if not exists fotos_min (fot_id int identity not null, fot_data varbinary(max), fot_fecha datetime2, per_id int, primary key (fot_id));
create table if not exists herramientas (her_id int identity not null, vis_id int, primary key (her_id));
create table if not exists items_factura (itf_id int identity not null, itf_cantidad int, itf_descuento varchar(255), itf_descuento_desc varchar(255), itf_impuesto varchar(255), itf_nombre varchar(255), itf_valor varchar(255), itf_valor_impuesto varchar(255), fac_id int, primary key (itf_id));
create table if not exists lectores (lec_id int identity not null, lec_chanel int, lec_nombre varchar(255), lec_tipo int, per_id_vigilante int, con_id int, primary key (lec_id));
create table if not exists llaves (id_llaves bigint identity not null, descripcion varchar(255), lla_entrega_doc varchar(255), lla_recibe_doc varchar(255), fecha_entrega datetime2, fecha_reclama datetime2, lla_entrega varchar(255) not null, lla_recibe varchar(255) not null, lla_usu_2 varchar(255), lla_usu_1 varchar(255) not null, primary key (id_llaves));
create table if not exists llaves_estaciones (llave_id int identity not null, est_id int, primary key (llave_id));
create table if not exists llaves_porterias (id int identity not null, lla_persona_doc varchar(255), fecha_entrega datetime2, fecha_prestamo datetime2, lla_persona varchar(255) not null, lla_presta varchar(255) not null, lla_recibe varchar(255), llave_id int not null, primary key (id));
create table if not exists logs_controllers (log_id int identity not null, con_chanel int, log_dcto varchar(255), log_fecha datetime2, log_info varbinary(max), log_persona varchar(255), log_type varchar(255), log_type_dcto varchar(255), con_id int, primary key (log_id));
create table if not exists maestros (mae_id int identity not null, mae_codigo varchar(255) not null, primary key (mae_id));
create table if not exists mensajes (men_id int identity not null, men_color varchar(255), men_fecha datetime2, men_nombre varchar(255), men_valor varchar(255), primary key (men_id));
create table if not exists monitor (monId smallint not null, monName varchar(255), monUUID varchar(36), primary key (monId));
create table if not exists monitorCamara (camId int not null, monId smallint not null, startHour time not null, endHour time, primary key (camId, monId, startHour));
create table if not exists movimientos (mov_id int identity not null, mov_fecha datetime2, lec_id int, tic_id int, vis_id int, primary key (mov_id));
create table if not exists nodeseados (nod_id int identity not null, nod_estado bit, per_id int, primary key (nod_id));
create table if not exists parametros (par_id int identity not null, par_nombre varchar(255) not null, par_valor varchar(255), primary key (par_id));
create table if not exists permisos_contratista (id int identity not null, vis_id int, estado int, per_fecha varchar(255), per_image varbinary(max), perm_file_ext varchar(255), ref_id_permiso int not null, per_id int, primary key (id));
create table if not exists personas (per_id int identity not null, per_apellidos varchar(255) not null, per_gratuidad_cant int, per_celular varchar(255), per_cod_interno varchar(255), per_gratuidad_desc varchar(255), per_email varchar(255), per_en_destino bit, per_en_gratuidad bit, per_fecha_nacimiento varchar(255), per_genero varchar(255), per_nombres varchar(255) not null, per_nrodcto varchar(255), per_saldo numeric(19,2), per_telefono varchar(255), per_tipo_vis varchar(255), per_visitante bit, ref_id_tipodcto int, ref_id_tiporesi int, per_rh int, tur_id int, viv_id int, primary key (per_id));
create table if not exists placa_empleado (per_id_empleado int not null, placa varchar(255) not null, primary key (per_id_empleado, placa));
create table if not exists placa_estudiante (per_id_estudiante int not null, placa varchar(255) not null, date_from date, date_synchro datetime2, date_till date, last_update datetime2, temporal bit, primary key (per_id_estudiante, placa));
create table if not exists placas (placa varchar(255) not null, primary key (placa));
create table if not exists printing (prn_id int identity not null, prn_date datetime2, prn_file varbinary(max), prn_height varchar(255), prn_ip varchar(255), prn_paginas int, prn_width varchar(255), primary key (prn_id));
create table if not exists referencias (ref_id int identity not null, ref_codigo_alterno varchar(255), ref_nombre varchar(255) not null, mae_id int not null, primary key (ref_id));
create table if not exists ronda (ronId int identity not null, rutId int, primary key (ronId));
create table if not exists rondaPersona (perId int not null, ronId int not null, primary key (perId, ronId));
create table if not exists ronPunto (punId int identity not null, punNombre varchar(255), punIsSuspen bit, primary key (punId));
create table if not exists ronPuntoRuta (punId int not null, rutId int not null, orden smallint, primary key (punId, rutId));
create table if not exists servicio_controlador (ser_id int not null, con_id int not null);
create table if not exists servicios (ser_id int identity not null, ser_codigo varchar(255), primary key (ser_id));
create table if not exists sesiones (ses_id int identity not null, ses_base varchar(255), ses_caja varchar(255), ses_caja_out varchar(255), ses_fecha_fin datetime2, ses_fecha_inicio datetime2, ses_resolucion varchar(255), ses_usuario varchar(255), est_id int, primary key (ses_id));
create table if not exists sincronizaciones (snc_id int identity not null, primary key (snc_id));
create table if not exists sincronizaciones_realizadas (snr_id int identity not null, snr_actualizados int, snr_errados int, snr_fecha_hora_final varchar(255), snr_fecha_hora_inicio varchar(255) not null, snr_ingresados int, snr_ip varchar(255) not null, snr_tipo varchar(255) not null, snc_id int, primary key (snr_id));
create table if not exists system_conf (sc_id int identity not null, sc_enable bit not null, sc_name varchar(255) not null, primary key (sc_id));
create table if not exists SyTurnos (id int not null, primary key (id));
create table if not exists tablas_sincronizacion (tab_id int identity not null, tab_after_from varchar(255) not null, tab_after_to varchar(255) not null, tab_before_from varchar(255) not null, tab_before_to varchar(255) not null, connection_from varchar(255), tab_from varchar(255) not null, tab_orden int not null, tab_pk_from varchar(255) not null, tab_to varchar(255) not null, tab_where varchar(255) not null, snc_id int, primary key (tab_id));
create table if not exists temporales (per_id int not null, tem_tarjeta varchar(255), primary key (per_id));
create table if not exists tickets (tic_id int identity not null, tic_caducidad date, tic_cantidad int, tic_cod_servicio varchar(255), tic_contador int, tic_fecha datetime2, tic_fecha_uso datetime2, tic_uid varchar(255), itf_id int, primary key (tic_id));
create table if not exists unidades_residenciales (ure_id int identity not null, primary key (ure_id));
create table if not exists usuarios (per_id int not null, usu_clave varchar(255), usu_permisos varchar(255), usu_usuario varchar(255), primary key (per_id));
create table if not exists visitas (vis_id int identity not null, vis_acc_date datetime2, vis_acc_validation varchar(255), vis_prog_extern bit, arl varchar(255), vis_authorized bit, vis_authorized_desc varchar(255), fecha datetime2, vis_mud_deposito varchar(255), vis_empresa varchar(255), vis_en_consentimiento bit, per_en_gratuidad bit, eps varchar(255), vis_fecha varchar(255), vis_fechahorasistema varchar(255) not null, vis_fecha_salida varchar(255), vis_soat varchar(255), vis_sst varchar(255), vis_fecha_arl varchar(255), vis_fecha_eps varchar(255), vis_grupo_puertas int, vis_hora_ingreso varchar(255), vis_hora_pgmada varchar(255), vis_hora_salida varchar(255), ref_id_sede int, vis_ip varchar(255) not null, vis_ip_salida varchar(255), vis_locker varchar(255), vis_id_mudado int, vis_is_mudanza bit, vis_observaciones varchar(255), per_id_gratuidad int, vis_placa varchar(255), vis_tarjeta varchar(255), vis_vestier varchar(255), ref_id_color_vehiculo int, per_id_empleado int, fac_id int, fev_id int, ref_id_lugar int, ref_id_marca_vehiculo int, ref_id_tipo_vehiculo int, ref_id_tipo_visitante int, per_id_vigilante int, per_id_visitante int not null, viv_id int, primary key (vis_id));
create table if not exists viviendas (viv_id int identity not null, blo_id int, primary key (viv_id));
create table if not exists web_services (ws_id smallint not null, ws_codigo varchar(255) not null, primary key (ws_id));
create table if not exists ws_ejecutados (wse_id int identity not null, wse_conflictos int, wse_fecha datetime2, wse_nombre varchar(255), wse_sincronizados int, wse_tipo smallint, primary key (wse_id));
create table if not exists ws_logs (wse_id int not null, wsl_data varbinary(max), primary key (wse_id));
create table if not exists ws_parametros (wsp_id int identity not null, wsp_nombre varchar(255) not null, wsp_valor varchar(255), ws_id smallint not null, primary key (wsp_id));

-- Tablas que solo lee el SQL nativo (Soyal, rondas, PDA, EINAR).
create table if not exists unidades_organizacionales (uor_id int identity not null, uor_nombre varchar(255), primary key (uor_id));
create table if not exists SyNodes (id_nodo int not null, nodo varchar(255), primary key (id_nodo));
create table if not exists SyDoors (id int not null, name varchar(255), id_nodo int, ref_id_sede int, primary key (id));
create table if not exists SyDatalog (id int identity not null, id_door int, per_id int, resultType varchar(255), date_time datetime2, cardUID varchar(255), OP varchar(10), logDate varchar(10), logTime varchar(10), primary key (id));
create table if not exists ronRuta (rutId int identity not null, rutNombre varchar(255), empr_id int, primary key (rutId));
create table if not exists ronLog (logId int identity not null, perId int, ronId int, primary key (logId));
create table if not exists ronPuntoRegistro (logId int identity not null, logDate datetime2, logIdRonda int, punId int, logLongitude float, logLatitude float, logAnotation varchar(255), primary key (logId));
create table if not exists pda (pdaId int identity not null, pdaName varchar(255), pdaDescription varchar(255), primary key (pdaId));
create table if not exists pda_sos (sosId int identity not null, sosDate datetime2, pdaId int, perId int, perIdUsuario int, primary key (sosId));
create table if not exists einar (camId int identity not null, camName varchar(255), camIp varchar(255), camType int, primary key (camId));
create table if not exists einar_log (logId int identity not null, logPlate varchar(20), logDate datetime2, camId int, primary key (logId));

-- Registro de visitas del panel: una fila por ingreso y otra por salida de cada visita; sin la
-- columna fecha, la hora completa sale de vis_fecha y vis_hora_ingreso.
create or replace view visita_log as
select v.vis_id * 2 as log_id, v.vis_id, p.per_nombres as log_nombres, p.per_apellidos as log_apellidos, r.ref_nombre as log_tipo_vis,
    v.vis_fecha + ' ' + v.vis_hora_ingreso as log_fecha, coalesce(e.est_nombre, v.vis_ip) as log_estacion, convert(bit, 0) as log_tipo,
    v.per_id_visitante as log_per_id, v.ref_id_sede as log_id_sede,
    coalesce(v.fecha, cast(parsedatetime(v.vis_fecha + ' ' + v.vis_hora_ingreso, 'yyyyMMdd HHmm') as datetime2)) as log_full_time, cast(null as numeric(19,2)) as log_temperatura,
    (select count(*) from equipos_visita q where q.vis_id = v.vis_id) as log_equipos, (select count(*) from herramientas h where h.vis_id = v.vis_id) as log_herramientas
from visitas v inner join personas p on p.per_id = v.per_id_visitante left join referencias r on r.ref_id = v.ref_id_tipo_visitante
    left join estaciones e on e.est_ip = v.vis_ip
where v.vis_hora_ingreso is not null
union all
select v.vis_id * 2 + 1, v.vis_id, p.per_nombres, p.per_apellidos, r.ref_nombre, v.vis_fecha_salida + ' ' + v.vis_hora_salida,
    coalesce(e.est_nombre, v.vis_ip_salida), convert(bit, 1), v.per_id_visitante, v.ref_id_sede,
    coalesce(v.fecha, cast(parsedatetime(v.vis_fecha + ' ' + v.vis_hora_ingreso, 'yyyyMMdd HHmm') as datetime2)), cast(null as numeric(19,2)),
    (select count(*) from equipos_visita q where q.vis_id = v.vis_id), (select count(*) from herramientas h where h.vis_id = v.vis_id)
from visitas v inner join personas p on p.per_id = v.per_id_visitante left join referencias r on r.ref_id = v.ref_id_tipo_visitante
    left join estaciones e on e.est_ip = v.vis_ip_salida
where v.vis_fecha_salida is not null;

-- TRY_CONVERT(date, texto, 112) de SQL Server, que H2 no tiene (H2StatementInspector pasa el tipo como texto).
create alias if not exists TRY_CONVERT as 'java.sql.Date tryConvert(String type, String value, int style) {
    try { return new java.sql.Date(new java.text.SimpleDateFormat("yyyyMMdd").parse(value).getTime()); } catch (Exception e) { return null; } }';

-- Filas que necesita el programa; cada tabla se llena solo si esta vacia.
insert into parametros (par_nombre, par_valor) select * from (values
    ('INIT_CONFIG', 'False'), ('organization', 'InnControl'), ('org_tiden', 'NIT'), ('org_identity', '900000000-1'),
    ('org_mail', 'contacto@localhost'), ('org_address', 'Calle 1 # 2-3'), ('org_telefono', '6010000000'), ('PANEL_LIVE', ''),
    ('SMTP_HOST', '127.0.0.1'), ('SMTP_PORT', '3025'), ('SMTP_SENDER', 'inncontrol@localhost'),
    ('SMTP_SENDER_PASS', 'DbzZlSmxlBPbUD5Wzhqgkg=='), ('SMTP_RECEIVER', 'seguridad@localhost'),
    ('MAIL_NODESEADO_ASUNTO', 'Alerta de ingreso'), ('MAIL_NODESEADO_CONTENIDO', 'Intento de ingreso de <n>, documento <d>.'),
    ('HKSERVICE_ADDR', '127.0.0.1')
) where not exists (select 1 from parametros);
insert into parametros (par_nombre, par_valor) select 'INFO_FACTURA', 'Gracias por su compra' where not exists (select 1 from parametros where par_nombre = 'INFO_FACTURA');

insert into system_conf (sc_name, sc_enable) select n, 0 from (values
    ('ANTIPASS_VISITAS'), ('AUTO_IN_REG'), ('COVID19'), ('EMPCONTROL'), ('HIKVISION'), ('HKANPR'), ('HK_AUTO_REG'), ('HK_CONT_INFO'),
    ('MULTISEDE'), ('PRINT_CREDENTIALS'), ('PRINT_STICKERS'), ('RECAUDO'), ('REC_FACELECTRONIC'), ('RONDAS'), ('SCHOOLS'), ('SOYAL_INN'),
    ('UPDATE_KEY'), ('USE_PANEL_VISITANTES'), ('USE_PDA'), ('USE_REGLER'), ('EINAR')
) v(n) where not exists (select 1 from system_conf);

insert into maestros (mae_codigo) select * from (values ('TIPOSVISITANTES'), ('TIPOSDCTO'), ('RH'), ('ARL'), ('EPS'))
where not exists (select 1 from maestros);

insert into referencias (ref_nombre, ref_codigo_alterno, mae_id) select v.n, v.c, m.mae_id from (values
    ('Visitante', 'VIS', 'TIPOSVISITANTES'), ('Contratista', 'CON', 'TIPOSVISITANTES'), ('Empleado', 'EMP', 'TIPOSVISITANTES'),
    ('Estudiante', 'EST', 'TIPOSVISITANTES'), ('Acudiente', 'ACU', 'TIPOSVISITANTES'), ('Autorizado', 'AUT', 'TIPOSVISITANTES'),
    ('Cédula de Ciudadanía', 'CC', 'TIPOSDCTO'), ('Tarjeta de Identidad', 'TI', 'TIPOSDCTO'), ('Cédula de Extranjería', 'CE', 'TIPOSDCTO'),
    ('Pasaporte', 'PA', 'TIPOSDCTO'), ('O+', 'O+', 'RH'), ('O-', 'O-', 'RH'), ('A+', 'A+', 'RH'), ('A-', 'A-', 'RH'), ('B+', 'B+', 'RH'),
    ('B-', 'B-', 'RH'), ('AB+', 'AB+', 'RH'), ('AB-', 'AB-', 'RH'), ('Positiva', 'POS', 'ARL'), ('Sura', 'SUR', 'ARL'),
    ('Sanitas', 'SAN', 'EPS'), ('Nueva EPS', 'NEP', 'EPS')
) v(n, c, m) inner join maestros m on m.mae_codigo = v.m where not exists (select 1 from referencias) order by m.mae_id;

-- Usuario para ingresar: admin, clave admin123 (guardada con Encrypter).
insert into personas (per_nombres, per_apellidos, per_nrodcto, ref_id_tipodcto)
select 'Administrador', 'InnControl', '1', ref_id from referencias where ref_codigo_alterno = 'CC' and not exists (select 1 from personas);
insert into usuarios (per_id, usu_usuario, usu_clave, usu_permisos)
select per_id, 'admin', 'fVzNJh1X4YRKIzEkLn4BKQ==', 'LOGIN' from personas where per_nrodcto = '1' and not exists (select 1 from usuarios);

-- Servicios web externos; sus URLs apuntan al WebServicesStub de esta maquina (README).
insert into web_services (ws_id, ws_codigo) select * from (values (1, 'SMILEASY'), (2, 'SPORTILLA'), (3, 'COLMEDICOS'), (4, 'APORTES_LINEA'))
where not exists (select 1 from web_services);
insert into ws_parametros (ws_id, wsp_nombre, wsp_valor) select * from (values
    (1, 'URL_TOKEN', 'https://localhost:8443/smileasy/token'), (1, 'URL_DATA', 'https://localhost:8443/smileasy/data'),
    (1, 'URL_UPDATE_REG', 'https://localhost:8443/smileasy/update'), (1, 'URL_GET_IMAGE', 'https://localhost:8443/smileasy/image'),
    (1, 'USER', 'smileasy'), (1, 'PASSWORD', 'Sm1leasy'), (1, 'DOOR_GROUP', '1'), (1, 'SINCRO_IMAGE', 'true'),
    (2, 'URL_TOKEN', 'https://localhost:8443/sportilla/login'), (2, 'URL_QUERY', 'https://localhost:8443/sportilla/data'),
    (2, 'EMAIL', 'club@localhost'), (2, 'PASSWORD', 'Sp0rtilla'),
    (3, 'URL', 'https://localhost:8443/colmedicos/certificacion?documento='), (3, 'TOKEN', 'c0lm3d1c0s'),
    (4, 'URL', 'https://localhost:8443/aportes/reporte'), (4, 'USER', 'aportes'), (4, 'PASSWORD', 'Ap0rtes')
) where not exists (select 1 from ws_parametros);
insert into parametros (par_nombre, par_valor) select 'PHOTO_PATH', 'data/photos' where not exists (select 1 from parametros where par_nombre = 'PHOTO_PATH');
