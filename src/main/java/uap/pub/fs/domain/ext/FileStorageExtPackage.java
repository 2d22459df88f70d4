/*
 * Packs an IFileStorageExt object into plain data so that FileStorageMappingVO.transform2Ext can
 * rebuild an instance of the same class later. The package holds the object's class name, its
 * table name, primary key, column names and column types from FileStorageMappingMeta, and its
 * field values read by reflection.
 */
package uap.pub.fs.domain.ext;

import fendetor.pub.fs.domain.ext.FileStorageMappingMeta;
import fendetor.pub.fs.domain.ext.IFileStorageExt;

/**
 * FileStorageExtPackage
 * 
 * 作用：扩展对象打包类，记录扩展对象的类型、表名、主键、字段名称、字段类型和字段值，可由FileStorageMappingVO还原为原扩展类型对象。
 *
 */
public class FileStorageExtPackage implements IFileStorageExt{
	private static final long serialVersionUID = 1L;
	
	private String extClassNmae;		//扩展元数据类型
	
	private String tableName;			//扩展数据所在的表名称
	/**
	 * The value fld_id is kept only by the no-argument and class-name constructors; the copying
	 * constructor replaces it with the meta value, and there is no setter for it.
	 */
	private String primaryKey = "fld_id";		//扩展数据表主键
	
	private String[] columnsName;		//扩展数据表字段名称集
	private String[] columnsType;		//扩展数据表字段类型集
	private Object[] columnsValue;		//扩展数据表字段值集
	
	public FileStorageExtPackage(IFileStorageExt ext) {
		FileStorageMappingMeta meta = new FileStorageMappingMeta(ext);
		this.extClassNmae = ext.getClass().getName();
		this.tableName = meta.getTableName();
		this.primaryKey = meta.getPrimaryKey();
		this.columnsName = meta.getColumns();
		this.columnsType = meta.getColumnTypes();
		FileStorageMappingVO metaVO = new FileStorageMappingVO();
		// Values are read in meta.getAttributes() order, and transform2Ext pairs columnsName[i]
		// with columnsValue[i], so the two arrays must stay index-aligned.
		this.columnsValue = metaVO.getExtColumnValue(ext, meta.getAttributes());
	}
	
	/**
	 * Only the class name is set here; transform2Ext cannot run until the column name and value
	 * arrays are set.
	 */
	public FileStorageExtPackage(String extClassNmae) {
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
