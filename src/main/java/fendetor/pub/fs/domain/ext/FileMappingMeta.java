/*
 * Builds table-to-object mapping metadata (table name, primary key column, column list and
 * attribute list) for a value object by reflection, for the NC JDBC mapping layer. generateMapping
 * first takes defaults from SuperVO when the object is one, then lets the DBTableName,
 * DBColumnName and DBPrimaryKey annotations override them. getMappingMeta(Class) instantiates the
 * class so those SuperVO values can be read. The two-argument overload narrows the full mapping to
 * chosen attributes. In every result the columns and attributes arrays are parallel: index i in
 * both refers to the same field.
 */
package fendetor.pub.fs.domain.ext;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import nc.jdbc.framework.mapping.AttributeMapping;
import nc.jdbc.framework.mapping.IMappingMeta;
import nc.jdbc.framework.mapping.MappingMetaManager;
import nc.vo.pub.SuperVO;

import fendetor.pub.fs.annotation.DBColumnName;
import fendetor.pub.fs.annotation.DBPrimaryKey;
import fendetor.pub.fs.annotation.DBTableName;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.util.FsLogger;

import org.apache.commons.lang3.ArrayUtils;

public class FileMappingMeta implements IMappingMeta {

	private static final long serialVersionUID = -6522073173416055934L;
	/**
	 * 主键字段
	 */
	private String primaryKey = null;
	/**
	 * 表名
	 */
	private String tableName = null;
	/**
	 * 表字段
	 */
	private String[] columns = null;
	/**
	 * 表字段对应类的属性
	 */
	private String[] attributes = null;
	/**
	 * 类主键属性名
	 */
	private String pkFieldName = null;

	/**
	 * Needs an accessible no-arg constructor because of newInstance. Any failure, including one
	 * thrown inside generateMapping, is logged and rethrown as FileStorageException.
	 */
	public static FileMappingMeta getMappingMeta(Class<? extends Object> voClz) {
		try {
			Object vo = voClz.newInstance();
			return generateMapping(vo);
		} catch (Exception e) {
			FsLogger.error("FileMetaMapping instantiation object error：", e);
			throw new FileStorageException("FileMetaMapping Initial Object failure.", e);
		}
	}

	public static IMappingMeta getMappingMeta(Class<? extends Object> voClz, String[] attributeNames) {
		FileMappingMeta meta0 = getMappingMeta(voClz);

		// A null or empty attribute list returns the full mapping unchanged.
		if (ArrayUtils.isEmpty(attributeNames))
			return meta0;

		FileMappingMeta meta = new FileMappingMeta();
		meta.setTableName(meta0.getTableName());
		meta.setPrimaryKey(meta0.getPrimaryKey());
		meta.setPkFieldName(meta0.getPkFieldName());

		// The AttributeMapping is built from the full mapping and translates each requested
		// attribute into its column. The result keeps the caller's order, so for ["b","a"] the
		// columns come back as [col(b), col(a)].
		AttributeMapping am = MappingMetaManager.getMapingMeta(meta0);

		String[] columns = new String[attributeNames.length];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = am.getColumnName(attributeNames[i]);
		}
		meta.setColumns(columns);
		meta.setAttributes(attributeNames);

		return meta;
	}

	public static FileMappingMeta generateMapping(Object vo) {
		// A null object cannot be reflected on, so it is rejected with IllegalArgumentException.
		if (vo == null)
			throw new IllegalArgumentException();

		FileMappingMeta meta = new FileMappingMeta();
		String pk = null, pkFieldName = null, tableName = null;
		// SuperVO values are only defaults; the annotations read below take precedence over them.
		if (vo instanceof SuperVO) {
			SuperVO svo = (SuperVO) vo;
			pk = svo.getPrimaryKey();
			tableName = svo.getTableName();
			pkFieldName = svo.getPKFieldName();

			// If no primary key value is set, the primary key field name is used in its place as
			// the key column.
			if (pk == null)
				pk = pkFieldName;
		}

		Class<? extends Object> voClz = vo.getClass();

		// table name.
		DBTableName annDBTableName = voClz.getAnnotation(DBTableName.class);
		// A class-level @DBTableName replaces any table name that came from SuperVO.
		if (annDBTableName != null)
			tableName = annDBTableName.value();

		ArrayList<String> cols = new ArrayList<String>(); // 字段
		ArrayList<String> arrs = new ArrayList<String>(); // 属性
		// getDeclaredFields ignores inherited fields and returns them in no guaranteed order. The
		// two lists stay aligned because each loop pass appends to both of them.
		Field[] flds = voClz.getDeclaredFields();
		for (Field fld : flds) {
			// Skipping final and static fields keeps constants such as serialVersionUID out of the
			// column list.
			if (Modifier.isFinal(fld.getModifiers()) || Modifier.isStatic(fld.getModifiers()))
				continue; // 常量,静态值跳过.

			String fldName = fld.getName();
			DBColumnName dbColumnName = fld.getAnnotation(DBColumnName.class);
			String column = fldName;
			if (dbColumnName != null)
				column = dbColumnName.value();

			DBPrimaryKey dbPrimaryKey = fld.getAnnotation(DBPrimaryKey.class);
			// If several fields carry @DBPrimaryKey, the last one seen wins. The key field is
			// still added to the column list below.
			if (dbPrimaryKey != null) {
				pk = column;
				pkFieldName = fldName;
			}

			cols.add(column);
			arrs.add(fldName);
		}
		// With no key field name known, the key column name is reused. For a plain object with no
		// @DBPrimaryKey, both stay null.
		if (pkFieldName == null)
			pkFieldName = pk;

		meta.setPrimaryKey(pk);
		meta.setTableName(tableName);
		meta.setPkFieldName(pkFieldName);
		meta.setColumns(cols.toArray(new String[0]));
		meta.setAttributes(arrs.toArray(new String[0]));

		return meta;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setColumns(String[] columns) {
		this.columns = columns;
	}

	public void setAttributes(String[] attributes) {
		this.attributes = attributes;
	}

	public String getPkFieldName() {
		return pkFieldName;
	}

	public void setPkFieldName(String pkFieldName) {
		this.pkFieldName = pkFieldName;
	}

	/**
	 * 主键字段
	 */
	@Override
	public String getPrimaryKey() {
		return primaryKey;
	}

	/**
	 * 表名
	 */
	@Override
	public String getTableName() {
		return tableName;
	}

	/**
	 * 表字段 返回数组的时候,属性对应字段的顺序需要注意顺序.
	 */
	@Override
	public String[] getColumns() {
		return columns;
	}

	/**
	 * 字段对应属性
	 */
	@Override
	public String[] getAttributes() {
		return attributes;
	}

}
