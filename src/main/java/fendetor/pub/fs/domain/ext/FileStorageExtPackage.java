/*
 * Flattens an extension object into a serializable snapshot: its class name, table name, key
 * column, and parallel arrays of column names, types and values. The copied arrays carry no
 * reference to the source object. FileStorageMappingVO.transform2Ext turns a package back into a
 * live extension object.
 */
package fendetor.pub.fs.domain.ext;

/**
 * 扩展属性字段包
 */
public class FileStorageExtPackage implements IFileStorageExt {
	private static final long serialVersionUID = 1L;

	/** 扩展信息VO类名 */
	private String extClassNmae;
	/** 表名 */
	private String tableName;
	/** 主键名 */
	private String primaryKey = "fld_id";
	/** 字段数组 */
	private String[] columnsName;
	/** 字段类型数组 */
	private String[] columnsType;
	/** 字段值数组 */
	private Object[] columnsValue;

	/**
	 * 切断ext与外部引用
	 *
	 * @param ext
	 */
	public FileStorageExtPackage(IFileStorageExt ext) {
		// All names and types come from FileStorageMappingMeta, so the table gets the tb_ prefix
		// and the columns get the fld_ prefix.
		FileStorageMappingMeta meta = new FileStorageMappingMeta(ext);
		this.extClassNmae = ext.getClass().getName();
		this.tableName = meta.getTableName();
		this.primaryKey = meta.getPrimaryKey();
		this.columnsName = meta.getColumns();
		this.columnsType = meta.getColumnTypes();
		// Values are read in attribute order, the same order used to build the column names, so
		// columnsValue[i] belongs to columnsName[i].
		this.columnsValue = new FileStorageMappingVO().getExtColumnValue(ext, meta.getAttributes());
	}

	/**
	 * 构造方法
	 */
	public FileStorageExtPackage(String extClassNmae) {
		// This constructor and the no-arg one keep the default key "fld_id" and leave the arrays
		// null. There is no setter for primaryKey.
		this.extClassNmae = extClassNmae;
	}

	public FileStorageExtPackage() {
	}

	public String getExtClassNmae() {
		return extClassNmae;
	}

	public void setExtClassNmae(String extClassNmae) {
		this.extClassNmae = extClassNmae;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public String[] getColumnsName() {
		return columnsName;
	}

	public void setColumnsName(String[] columnsName) {
		this.columnsName = columnsName;
	}

	public String[] getColumnsType() {
		return columnsType;
	}

	public void setColumnsType(String[] columnsType) {
		this.columnsType = columnsType;
	}

	public Object[] getColumnsValue() {
		return columnsValue;
	}

	public void setColumnsValue(Object[] columnsValue) {
		this.columnsValue = columnsValue;
	}
}
