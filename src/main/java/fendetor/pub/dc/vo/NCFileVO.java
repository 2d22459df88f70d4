package fendetor.pub.dc.vo;

import nc.vo.pub.SuperVO;
import nc.vo.pub.lang.UFDateTime;

/**
 * Value object for one document-center file in sm_document_file. Its versions are the
 * FileVersionVO rows with the same pk_file.
 */
public class NCFileVO extends SuperVO {

	private String pk_file;
	private String filename;
	/**
	 * dr starts at 0 so newly built files carry that value when stored.
	 */
	private Integer dr = 0;
	private UFDateTime ts;

	public final static String PK_FILE = "pk_file";

	/**
	 * 获取pk_file属性值主键
	 */
	public String getPk_file() {
		return pk_file;
	}

	/**
	 * 设置pk_file属性值主键
	 */
	public void setPk_file(String newPk_file) {
		this.pk_file = newPk_file;
	}

	/**
	 * 设置filename属性值
	 */
	public void setFilename(String newFilename) {
		this.filename = newFilename;
	}

	/**
	 * 设置dr属性值
	 */
	public void setDr(Integer newDr) {
		this.dr = newDr;
	}

	/**
	 * 设置ts属性值
	 */
	public void setTs(UFDateTime newTs) {
		this.ts = newTs;
	}

	/**
	 * Must return the name of the pk_file field for SuperVO attribute access.
	 */
	@Override
	public String getPKFieldName() {
		// pk_file is the key by which the FileVersionVO rows of this file are linked to it.
		return PK_FILE;
	}

	@Override
	public String getTableName() {
		return "sm_document_file";
	}

}
