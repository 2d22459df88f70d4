/*
 * Holds one row of the sm_document_version table as a SuperVO, keyed by pk_version and tied to a
 * file record through pk_file. Each row carries a version number, the stored path, the byte
 * length, the creator and the creation time of one file version. The string constants name the
 * columns for queries; dr starts at 0 and every other field starts null.
 */
package fendetor.pub.dc.vo;

import nc.vo.pub.SuperVO;
import nc.vo.pub.lang.UFDateTime;

public class FileVersionVO extends SuperVO {

	/**
	 * Primary key value; getPKFieldName reports the column name held by PK_VERSION.
	 */
	private String pk_version;

	/**
	 * Key of the file record this version belongs to; several versions can hold the same value.
	 */
	private String pk_file;

	private Integer versionno;
	private java.lang.String realpath;
	/**
	 * Stored as a Long, so a length above Integer.MAX_VALUE still fits; it stays null until set.
	 */
	private java.lang.Long filelength;
	private String creator;
	private nc.vo.pub.lang.UFDateTime createtime;
	private String filename;
	/**
	 * Starts at 0 on every new object; like ts, it has no column-name constant below.
	 */
	private Integer dr = 0;
	private nc.vo.pub.lang.UFDateTime ts;

	/**
	 * Column-name constants for the named columns; their values match the field names one to one.
	 */
	public final static String PK_VERSION = "pk_version";
	public final static String VERSIONNO = "versionno";
	public final static String REALPATH = "realpath";
	public final static String FILELENGTH = "filelength";
	public final static String CREATOR = "creator";
	public final static String CREATETIME = "createtime";
	public final static String FILENAME = "filename";
	public final static String PK_FILE = "pk_file";

	/**
	 * 获取pk_version属性值
	 */
	public String getPk_version() {
		return pk_version;
	}

	/**
	 * 设置pk_version属性值
	 * 
	 * @param newPk_version
	 *            java.lang.String
	 */
	public void setPk_version(String newPk_version) {
		this.pk_version = newPk_version;
	}

	/**
	 * 获取versionno属性值
	 */
	public Integer getVersionno() {
		return versionno;
	}

	/**
	 * 设置versionno属性值
	 * 
	 * @param newVersionno
	 *            java.lang.Integer
	 */
	public void setVersionno(Integer newVersionno) {
		this.versionno = newVersionno;
	}

	/**
	 * 获取realpath属性值
	 */
	public java.lang.String getRealpath() {
		return realpath;
	}

	/**
	 * 设置realpath属性值
	 * 
	 * @param newRealpath
	 *            java.lang.String
	 */
	public void setRealpath(java.lang.String newRealpath) {
		this.realpath = newRealpath;
	}

	/**
	 * 获取filelength属性值
	 */
	public java.lang.Long getFilelength() {
		return filelength;
	}

	/**
	 * 设置filelength属性值
	 * 
	 * @param newFilelength
	 *            java.lang.Long
	 */
	public void setFilelength(java.lang.Long newFilelength) {
		this.filelength = newFilelength;
	}

	/**
	 * 获取creator属性值创建人
	 */
	public String getCreator() {
		return creator;
	}

	/**
	 * 设置creator属性值创建人
	 * 
	 * @param newCreator
	 *            java.lang.String
	 */
	public void setCreator(String newCreator) {
		this.creator = newCreator;
	}

	/**
	 * 获取dr属性值
	 */
	public Integer getDr() {
		return dr;
	}

	/**
	 * 设置dr属性值
	 * 
	 * @param newDr
	 *            java.lang.Integer
	 */
	public void setDr(Integer newDr) {
		this.dr = newDr;
	}

	/**
	 * 获取ts属性值
	 */
	public nc.vo.pub.lang.UFDateTime getTs() {
		return ts;
	}

	/**
	 * 设置ts属性值
	 * 
	 * @param newTs
	 *            nc.vo.pub.lang.UFDateTime
	 */
	public void setTs(nc.vo.pub.lang.UFDateTime newTs) {
		this.ts = newTs;
	}

	/**
	 * Returns null, so no column, pk_file included, is reported as a parent-key field.
	 */
	public String getParentPKFieldName() {
		return null;
	}

	@Override
	public String getPKFieldName() {
		return PK_VERSION;
	}

	@Override
	public String getTableName() {
		// Table name paired with getPKFieldName to identify where and how this row is keyed.
		return "sm_document_version";
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public UFDateTime getCreatetime() {
		return createtime;
	}

	public void setCreatetime(UFDateTime createtime) {
		this.createtime = createtime;
	}

	public String getPk_file() {
		return pk_file;
	}

	public void setPk_file(String pk_file) {
		this.pk_file = pk_file;
	}

}
