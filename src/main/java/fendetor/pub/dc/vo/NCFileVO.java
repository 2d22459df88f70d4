package fendetor.pub.dc.vo;

import nc.vo.pub.SuperVO;
import nc.vo.pub.lang.UFDateTime;

/**
 * Value object for one document-center file in sm_document_file. Its versions are the
 * FileVersionVO rows with the same pk_file.
 */
public class NCFileVO extends SuperVO {

	private String pk_file;
	private String pk_category;
	private String filename;
	private String description;
	private String keyword;
	private String pk_billitem;
	private String pk_billtype;
	private String subject;
	private String sysid;
	private String def1;
	private String def2;
	private String def3;
	private String def4;
	private String def5;
	private String creator;
	private UFDateTime createtime;
	/**
	 * dr starts at 0 so newly built files carry that value when stored.
	 */
	private Integer dr = 0;
	private UFDateTime ts;

	public final static String PK_FILE = "pk_file";
	public final static String PK_CATEGORY = "pk_category";
	public final static String FILENAME = "filename";
	public final static String DESCRIPTION = "description";
	public final static String KEYWORD = "keyword";
	public final static String PK_BILLITEM = "pk_billitem";
	public final static String PK_BILLTYPE = "pk_billtype";
	public final static String SUBJECT = "subject";
	public final static String SYSID = "sysid";
	public final static String DEF1 = "def1";
	public final static String DEF2 = "def2";
	public final static String DEF3 = "def3";
	public final static String DEF4 = "def4";
	public final static String DEF5 = "def5";
	public final static String CREATOR = "creator";
	public final static String CREATETIME = "createtime";

	/**
	 * 获取pk_file属性值主键
	 */
	public String getPk_file() {
		return pk_file;
	}

	/**
	 * 设置pk_file属性值主键
	 * 
	 * @param newPk_file
	 *            java.lang.String
	 */
	public void setPk_file(String newPk_file) {
		this.pk_file = newPk_file;
	}

	/**
	 * 获取pk_category属性值所属目录
	 */
	public String getPk_category() {
		return pk_category;
	}

	/**
	 * 设置pk_category属性值所属目录
	 * 
	 * @param newPk_category
	 *            java.lang.String
	 */
	public void setPk_category(String newPk_category) {
		this.pk_category = newPk_category;
	}

	/**
	 * 获取filename属性值文件名
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * 设置filename属性值文件名
	 * 
	 * @param newFilename
	 *            java.lang.String
	 */
	public void setFilename(String newFilename) {
		this.filename = newFilename;
	}

	/**
	 * 获取description属性值描述
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 设置description属性值描述
	 * 
	 * @param newDescription
	 *            java.lang.String
	 */
	public void setDescription(String newDescription) {
		this.description = newDescription;
	}

	/**
	 * 获取keyword属性值关键字
	 */
	public String getKeyword() {
		return keyword;
	}

	/**
	 * 设置keyword属性值关键字
	 * 
	 * @param newKeyword
	 *            java.lang.String
	 */
	public void setKeyword(String newKeyword) {
		this.keyword = newKeyword;
	}

	/**
	 * 获取pk_billitem属性值单据项
	 */
	public String getPk_billitem() {
		return pk_billitem;
	}

	/**
	 * 设置pk_billitem属性值单据项
	 * 
	 * @param newPk_billitem
	 *            java.lang.String
	 */
	public void setPk_billitem(String newPk_billitem) {
		this.pk_billitem = newPk_billitem;
	}

	/**
	 * 获取pk_billtype属性值单据类型
	 */
	public String getPk_billtype() {
		return pk_billtype;
	}

	/**
	 * 设置pk_billtype属性值单据类型
	 * 
	 * @param newPk_billtype
	 *            java.lang.String
	 */
	public void setPk_billtype(String newPk_billtype) {
		this.pk_billtype = newPk_billtype;
	}

	/**
	 * 获取subject属性值主题
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * 设置subject属性值主题
	 * 
	 * @param newSubject
	 *            java.lang.String
	 */
	public void setSubject(String newSubject) {
		this.subject = newSubject;
	}

	/**
	 * 获取sysid属性值系统标识
	 */
	public String getSysid() {
		return sysid;
	}

	/**
	 * 设置sysid属性值系统标识
	 * 
	 * @param newSysid
	 *            java.lang.String
	 */
	public void setSysid(String newSysid) {
		this.sysid = newSysid;
	}

	/**
	 * 获取def1属性值自定义项1
	 */
	public String getDef1() {
		return def1;
	}

	/**
	 * 设置def1属性值自定义项1
	 * 
	 * @param newDef1
	 *            java.lang.String
	 */
	public void setDef1(String newDef1) {
		this.def1 = newDef1;
	}

	/**
	 * 获取def2属性值自定义项2
	 */
	public String getDef2() {
		return def2;
	}

	/**
	 * 设置def2属性值自定义项2
	 * 
	 * @param newDef2
	 *            java.lang.String
	 */
	public void setDef2(String newDef2) {
		this.def2 = newDef2;
	}

	/**
	 * 获取def3属性值自定义项3
	 */
	public String getDef3() {
		return def3;
	}

	/**
	 * 设置def3属性值自定义项3
	 * 
	 * @param newDef3
	 *            java.lang.String
	 */
	public void setDef3(String newDef3) {
		this.def3 = newDef3;
	}

	/**
	 * 获取def4属性值自定义项4
	 */
	public String getDef4() {
		return def4;
	}

	/**
	 * 设置def4属性值自定义项4
	 * 
	 * @param newDef4
	 *            java.lang.String
	 */
	public void setDef4(String newDef4) {
		this.def4 = newDef4;
	}

	/**
	 * 获取def5属性值自定义项5
	 */
	public String getDef5() {
		return def5;
	}

	/**
	 * 设置def5属性值自定义项5
	 * 
	 * @param newDef5
	 *            java.lang.String
	 */
	public void setDef5(String newDef5) {
		this.def5 = newDef5;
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
	 * 获取createtime属性值创建时间
	 */
	public UFDateTime getCreatetime() {
		return createtime;
	}

	/**
	 * 设置createtime属性值创建时间
	 * 
	 * @param newCreatetime
	 *            nc.vo.pub.lang.UFDateTime
	 */
	public void setCreatetime(UFDateTime newCreatetime) {
		this.createtime = newCreatetime;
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
	public UFDateTime getTs() {
		return ts;
	}

	/**
	 * 设置ts属性值
	 * 
	 * @param newTs
	 *            nc.vo.pub.lang.UFDateTime
	 */
	public void setTs(UFDateTime newTs) {
		this.ts = newTs;
	}

	/**
	 * No parent table is declared, so files are saved as standalone rows.
	 */
	public String getParentPKFieldName() {
		return null;
	}

	/**
	 * Must return the name of the pk_file field for SuperVO attribute access.
	 */
	@Override
	public String getPKFieldName() {
		return PK_FILE;
	}

	@Override
	public String getTableName() {
		return "sm_document_file";
	}

}
