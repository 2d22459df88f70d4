-- The file storage tables in the shape of an older release, before the install and upgrade hooks
-- (FSDBAdjust, FSDBDataUpdate) bring them up to nchome/ierp/sql/schema.sql. DbUpdateHooksTest
-- applies this to the database of data source ufs_upgrade; it drops what it creates first.
drop table if exists bap_fs_header;
drop table if exists bap_fs_body;
drop table if exists tb_uw_lfwfile;
drop table if exists tb_docfile;

-- name still 200 wide
create table bap_fs_header (
	guid varchar(50) not null primary key,
	name varchar(200),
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

-- no version, cryptoflag, compressflag, secretkey
create table bap_fs_body (
	guid varchar(50) not null primary key,
	headId varchar(50),
	filetype varchar(50),
	storePath varchar(1000),
	fileSize bigint
);

-- ext table of BaFileStoreExt, no ts and dr
create table tb_uw_lfwfile (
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
	fld_ext5 varchar(100)
);

-- ext table of DocumentFileExt, ts but no dr
create table tb_docfile (
	fld_id varchar(50) not null primary key,
	fld_pk_category varchar(100),
	ts char(19)
);

-- a file stored with the old ext class name, whose header says version 2 while its only body is
-- version 1 (the body has no version column yet: it gets the default 1)
insert into bap_fs_header (guid, name, module, path, creator, createtime, fileVersion, fileSize, ext_tableName, ext_Type)
	values ('h1', 'report.txt', 'default', 'default/report.txt', 'u1', '2015-03-02 10:00:00', 2, 5,
		'tb_uw_lfwfile@@@TB_DOCFILE', 'uap.pub.bap.fs.domain.ext.BaFileStoreExt');
insert into bap_fs_body (guid, headId, filetype, storePath, fileSize)
	values ('b1', 'h1', 'txt', 'default/report.txt', 5);
insert into tb_uw_lfwfile (fld_id, fld_pk_billtype) values ('h1', 'bt1');
