-- PostgreSQL schema of the file storage service (applied by .ci/db; safe to apply twice)

-- file headers: one row a stored file
create table if not exists bap_fs_header (
	guid varchar(50) not null primary key,
	name varchar(1000),
	module varchar(100),
	path varchar(1000),
	creator varchar(100),
	createtime char(19),
	lastModifier varchar(100),
	lastModifytime char(19),
	fileVersion integer,
	fileSize bigint,
	ext_tableName varchar(500),
	ext_Type varchar(500),
	ext_props varchar(1000)
);

-- file bodies: one row a version of a file
create table if not exists bap_fs_body (
	guid varchar(50) not null primary key,
	headId varchar(50),
	filetype varchar(50),
	storePath varchar(1000),
	cryptoFlag smallint default 0,
	compressFlag smallint default 0,
	secretKey bytea,
	fileSize bigint,
	version integer default 1
);

-- modules (buckets)
create table if not exists bap_fs_module (
	code varchar(100) not null primary key,
	note varchar(500),
	cryptoFlag smallint default 0,
	compressFlag smallint default 0,
	presetFlag smallint default 0,
	aclFlag smallint default 0,
	privateKey varchar(4000),
	publicKey varchar(4000),
	createtime char(19),
	lastModifytime char(19)
);
insert into bap_fs_module (code, note, presetFlag, createtime, lastModifytime)
	select 'default', 'default module', 1, to_char(current_timestamp, 'yyyy-mm-dd hh24:mi:ss'), to_char(current_timestamp, 'yyyy-mm-dd hh24:mi:ss')
	where not exists (select 1 from bap_fs_module where code = 'default');

-- access log of the file service (RequestInfo)
create table if not exists bap_fs_log (
	client varchar(100),
	requestUser varchar(100),
	operType varchar(20),
	requestURL varchar(2000),
	content varchar(2000),
	startTime char(19),
	endTime char(19)
);

-- ext props of BaFileStoreExt
create table if not exists tb_uw_lfwfile (
	fld_id varchar(50) not null primary key,
	fld_pk_billtype varchar(100),
	fld_pk_billitem varchar(100),
	fld_pk_group varchar(100),
	fld_category varchar(100),
	fld_createstatus varchar(100),
	fld_ext1 varchar(100),
	fld_ext2 varchar(100),
	fld_ext3 varchar(100),
	fld_ext4 varchar(100),
	fld_ext5 varchar(100),
	ts char(19) default to_char(current_timestamp, 'yyyy-mm-dd hh24:mi:ss'),
	dr smallint default 0
);

-- database file store view of the document center
create table if not exists sm_filestoreview (
	pk varchar(50) not null primary key,
	filepath varchar(1000),
	fcreatetime bigint,
	flastmodify bigint,
	flength bigint,
	isfolder char(1),
	filedata bytea
);

-- document center
create table if not exists sm_document_category (
	pk_category varchar(50) not null primary key,
	categoryname varchar(300),
	pk_parent varchar(50),
	creator varchar(100),
	modifytime char(19),
	pk_group varchar(50),
	pk_org varchar(50),
	sysid varchar(50),
	dr smallint default 0,
	ts char(19)
);

create table if not exists sm_document_version (
	pk_version varchar(50) not null primary key,
	pk_file varchar(50),
	versionno integer,
	realpath varchar(1000),
	filelength bigint,
	creator varchar(100),
	createtime char(19),
	filename varchar(1000),
	dr smallint default 0,
	ts char(19)
);

create table if not exists sm_document_file (
	pk_file varchar(50) not null primary key,
	filename varchar(1000),
	dr smallint default 0,
	ts char(19)
);

-- ext props of DocumentFileExt
create table if not exists tb_docfile (
	fld_id varchar(50) not null primary key,
	fld_pk_category varchar(100),
	fld_description varchar(100),
	fld_keyword varchar(100),
	fld_pk_billitem varchar(100),
	fld_pk_billtype varchar(100),
	fld_subject varchar(100),
	fld_sysid varchar(100),
	fld_def1 varchar(100),
	fld_def2 varchar(100),
	fld_def3 varchar(100),
	fld_def4 varchar(100),
	fld_def5 varchar(100),
	ts char(19) default to_char(current_timestamp, 'yyyy-mm-dd hh24:mi:ss'),
	dr smallint default 0
);

-- records of NCCFileService (NCCFsFileVo): one row a file kept under a folder and name
create table if not exists bap_fs_nccfile (
	pk varchar(50) not null primary key,
	filepath varchar(1000),
	filename varchar(1000),
	createtime char(19)
);
