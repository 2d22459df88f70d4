/*
 * Holds one row of the sm_document_category table as a SuperVO, keyed by pk_category. The string
 * constants give the column names to use when building conditions or field lists. New objects
 * start with sysid "0" and dr 0; every other field stays null until set.
 */
package fendetor.pub.dc.vo;

import nc.vo.pub.SuperVO;

public class FileCategoryVO extends SuperVO {

	/**
	 * Primary key value; getPKFieldName reports the column name held by PK_CATEOGRY, which is
	 * pk_category.
	 */
	private String pk_category;

	private java.lang.String categoryname;
	/**
	 * Holds another category's key; getParentPKFieldName still returns null, so this column is not
	 * reported as the parent-key field.
	 */
	private java.lang.String pk_parent;
	private String creator;
	private nc.vo.pub.lang.UFDateTime modifytime;
	private java.lang.String pk_group;
	private java.lang.String pk_org;
	/**
	 * Defaults to "0" when the object is created, so a category that is saved without setting it
	 * carries that value.
	 */
	private java.lang.String sysid = "0";
	/**
	 * Starts at 0 on every new object; it has no column-name constant among those below.
	 */
	private Integer dr = 0;
	private nc.vo.pub.lang.UFDateTime ts;

	/**
	 * Column-name constants, one per named column except dr and ts; the key constant keeps the
	 * spelling PK_CATEOGRY while its value is pk_category.
	 */
	public final static String PK_CATEOGRY = "pk_category";
	public final static String CATEGORYNAME = "categoryname";
	public final static String PK_PARENT = "pk_parent";
	public final static String CREATOR = "creator";
	public final static String MODIFYTIME = "modifytime";
	public final static String PK_GROUP = "pk_group";
	public final static String PK_ORG = "pk_org";
	public final static String SYSID = "sysid";

	/**
	 * 获取categoryname属性值
	 */
	public java.lang.String getCategoryname() {
		return categoryname;
	}

	/**
	 * 设置categoryname属性值
	 * 
	 * @param newCategoryname
	 *            java.lang.String
	 */
	public void setCategoryname(java.lang.String newCategoryname) {
		this.categoryname = newCategoryname;
	}

	/**
	 * 获取pk_parent属性值
	 */
	public java.lang.String getPk_parent() {
		return pk_parent;
	}

	/**
	 * 设置pk_parent属性值
	 * 
	 * @param newPk_parent
	 *            java.lang.String
	 */
	public void setPk_parent(java.lang.String newPk_parent) {
		this.pk_parent = newPk_parent;
	}

	/**
	 * 获取creator属性值创建人
	 */
	public String getCreator() {
		return creator;
	}

	/**
	 * 设置creator属性值
	 * 
	 * @param newCreator
	 *            创建人
	 */
	public void setCreator(String newCreator) {
		this.creator = newCreator;
	}

	/**
	 * 获取modifytime属性值
	 */
	public nc.vo.pub.lang.UFDateTime getModifytime() {
		return modifytime;
	}

	/**
	 * 设置modifytime属性值
	 * 
	 * @param newModifytime
	 *            nc.vo.pub.lang.UFDateTime
	 */
	public void setModifytime(nc.vo.pub.lang.UFDateTime newModifytime) {
		this.modifytime = newModifytime;
	}

	/**
	 * 获取pk_group属性值
	 */
	public java.lang.String getPk_group() {
		return pk_group;
	}

	/**
	 * 设置pk_group属性值
	 * 
	 * @param newPk_group
	 *            java.lang.String
	 */
	public void setPk_group(java.lang.String newPk_group) {
		this.pk_group = newPk_group;
	}

	/**
	 * 获取pk_org属性值
	 */
	public java.lang.String getPk_org() {
		return pk_org;
	}

	/**
	 * 设置pk_org属性值
	 * 
	 * @param newPk_org
	 *            java.lang.String
	 */
	public void setPk_org(java.lang.String newPk_org) {
		this.pk_org = newPk_org;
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
	 * Returns null: no column of this table is reported as a parent-key field.
	 */
	public String getParentPKFieldName() {
		return null;
	}

	@Override
	public String getPKFieldName() {
		return PK_CATEOGRY;
	}

	@Override
	public String getTableName() {
		// Table name paired with getPKFieldName to identify where and how this row is keyed.
		return "sm_document_category";
	}

	public String getPk_category() {
		return pk_category;
	}

	public void setPk_category(String pk_category) {
		this.pk_category = pk_category;
	}

	public String getSysid() {
		return sysid;
	}

	public void setSysid(String sysid) {
		this.sysid = sysid;
	}
}
