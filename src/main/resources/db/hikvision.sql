-- Esquema de la base HIKVISION en H2 (modo MSSQLServer), que hace las veces de SQL Server.
-- Solo crea lo que falta, asi que puede correr en cada conexion.
create table if not exists controllers (con_id int identity not null, con_active bit, con_facial bit, con_ip varchar(255), con_nombre varchar(255), con_password varchar(255), con_puerto int, con_usuario varchar(255), ref_id_sede int, primary key (con_id));
create table if not exists doors (door_id int identity not null, door_name varchar(255), door_numero int, con_id int, primary key (door_id));
create table if not exists doors_groups (door_id int not null, grp_id int not null, rplan int, primary key (door_id, grp_id));
create table if not exists grupos (grp_id int identity not null, grp_nombre varchar(255), primary key (grp_id));
create table if not exists parametros (par_id int identity not null, par_nombre varchar(255), par_valor varchar(255), primary key (par_id));

-- Tablas de eventos que escriben los equipos Hikvision y solo lee el SQL nativo.
create table if not exists dwMinorEvents (dwMinor int not null, dwDesc varchar(255), primary key (dwMinor));
create table if not exists eventos (eve_id int identity not null, eve_fecha datetime2, door_id int, eve_card varchar(255), eve_dw_major int, eve_dw_minor int, eve_diff_time bigint, eve_op_type varchar(20), eve_temperature float, primary key (eve_id));
create table if not exists anpr (anpr_id int identity not null, anpr_name varchar(255), anpr_ip varchar(255), anpr_tipo int, primary key (anpr_id));
create table if not exists eventos_placas (eve_id int identity not null, eve_placa varchar(20), eve_time datetime2, anpr_id int, eve_open bit, eve_open_desc varchar(255), primary key (eve_id));

-- FACE_PATH: carpeta donde SmileasyThread escribe la foto que envia; data (en la carpeta de arranque) ya existe: alli crea H2 las bases.
insert into parametros (par_nombre, par_valor) select * from (values ('FACE_PATH', 'data')) where not exists (select 1 from parametros);
