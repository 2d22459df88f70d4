/*
 * Derives storage names from an extension object. The table is "tb_" plus the extension's table
 * name, each column is "fld_" plus an attribute name, and the key is always "fld_id". Every getter
 * recomputes its result from the held object on each call.
 */
package fendetor.pub.fs.domain.ext;

import nc.jdbc.framework.mapping.IMappingMeta;

import fendetor.pub.fs.util.FileStorageUtil;

public class FileStorageMappingMeta implements IMappingMeta {
	private static final long serialVersionUID = 1L;

	private static final String PREFIX_FIELD = "fld_";

	private static final String PREFIX_TABLE = "tb_";

	/** 字段id */
	private static final String FIELD_ID = "fld_id";

	private IFileStorageExt ext;

	public FileStorageMappingMeta(IFileStorageExt ext) {
		this.ext = ext;
	}

	public String getPrimaryKey() {
		return FIELD_ID;
	}

	public String getTableName() {
		return PREFIX_TABLE + FileStorageUtil.getExtTable(ext);
	}

	public String[] getAttributes() {
		return FileStorageUtil.getExtAttr(ext);
	}

	/**
	 * Each column is the matching attribute with a prefix, for example attribute "ext1" becomes
	 * column "fld_ext1", keeping the same order and length as getAttributes.
	 */
	public String[] getColumns() {
		String[] attributes = getAttributes();
		int length = attributes.length;
		String[] columns = new String[length];

		for (int i = 0; i < length; i++) {
			columns[i] = PREFIX_FIELD + attributes[i];
		}
		return columns;
	}

	public String[] getColumnTypes() {
		return FileStorageUtil.getExtAttrType(ext);
	}

}
