/*
 * A serializable holder for three strings that point to an extension record: its primary key
 * value, its table name and its type.
 */
package fendetor.pub.fs.domain.ext;

import java.io.Serializable;

/**
 * 扩展信息VO
 *
 */
public class FileStoreExtInfo implements Serializable {

	private static final long serialVersionUID = -1693979368389948668L;

	private String extVoPK;
	private String extVoTableName;
	private String extVoType;

	public void setExtVoPK(String extVoPK) {
		this.extVoPK = extVoPK;
	}

	public String getExtVoPK() {
		return extVoPK;
	}

	public void setExtVoTableName(String extVoTableName) {
		this.extVoTableName = extVoTableName;
	}

	public String getExtVoTableName() {
		return extVoTableName;
	}

	public void setExtVoType(String extVoType) {
		this.extVoType = extVoType;
	}

	public String getExtVoType() {
		return extVoType;
	}
}
