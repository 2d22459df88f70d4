/*
 * Converts between extension objects and their packed form by reflection on declared fields.
 * getExtColumnValue reads field values by attribute name for the package constructor.
 * transform2Ext instantiates the packaged class, maps each stored column name back to an attribute
 * and writes the stored value after coercing it to the field's type. A failure in either direction
 * is logged and rethrown as FileStorageException.
 */
package uap.pub.fs.domain.ext;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import fendetor.pub.fs.domain.ext.FileStorageMappingMeta;
import fendetor.pub.fs.domain.ext.IFileStorageExt;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.util.FsLogger;

/**
 * FileStorageMappingVO
 * 
 * 作用：封装扩展业务对象与FileStorageExtPackage之间的转换方法
 *
 */
public class FileStorageMappingVO {
	/**
	 * 获取扩展属性对应的字段值
	 * 
	 * @param extVo 扩展类
	 * @param columns 扩展类属性对应表字段
	 * @return 字段值数据
	 */
	public Object[] getExtColumnValue(IFileStorageExt extVo, String[] columns) {
		Object[] columnsValue = new Object[columns.length];
		try {
			for (int i = 0; i < columns.length; i++) {
				// getDeclaredField searches only the object's own class, so an attribute declared
				// in a superclass throws, and that exception is wrapped below.
				Field field = extVo.getClass().getDeclaredField(columns[i]);
				field.setAccessible(true);

				columnsValue[i] = field.get(extVo);
			}
		} catch (Exception e) {
			FsLogger.error("Initial Object failure.", e);
			throw new FileStorageException("Initial Object failure", e);
		}
		return columnsValue;
	}
	
	/**
	 * 将数据对象转换为扩展对象。以便业务层返回扩展操作。
	 * 
	 * @param extPackage 扩展对象打包数据
	 * @return IFileStorageExt
	 */
	public IFileStorageExt transform2Ext(FileStorageExtPackage extPackage){
		Object[] columnsValue = extPackage.getColumnsValue();
		String[] columnsName = extPackage.getColumnsName();
		
		try {
			String extPkg = extPackage.getExtClassNmae();
			// 旧包名映射到当前包名
			if (extPkg.equalsIgnoreCase("uap.pub.bap.fs.domain.ext.BaFileStoreExt"))
				extPkg = "fendetor.pub.fs.domain.ext.BaFileStoreExt";
			
			Class<?> clz = Class.forName(extPkg);
			// The class needs an accessible no-argument constructor; this instance supplies the
			// mapping attributes and is the object that gets filled in and returned.
			IFileStorageExt extVO = (IFileStorageExt) clz.newInstance();
			FileStorageMappingMeta meta = new FileStorageMappingMeta(extVO);
			String[] attributes = meta.getAttributes();
			
			Map<String, String> colCombineName = new HashMap<String, String>();
			for (String colName : attributes) {
				// Columns are matched as FLD_ plus the upper-cased attribute: attribute code gives
				// the key FLD_CODE, which matches a stored column fld_code once that column name
				// is also upper-cased.
				colCombineName.put("FLD_" + colName.toUpperCase(), colName);
			}

			for (int i = 0; i < columnsName.length; i++) {
				// A column with no matching attribute makes the lookup return null, and
				// getDeclaredField then throws, which aborts the whole transform.
				Field field = extVO.getClass().getDeclaredField(colCombineName.get(columnsName[i].toUpperCase()));
				field.setAccessible(true);

				Object value = columnsValue[i];
				// Null values are skipped, and so are field types not listed below, so those
				// fields keep their default.
				if (null != value) {
					String fieldType = field.getType().getSimpleName();

					if ("String".equals(fieldType)) {
						field.set(extVO, (String) value);
					} else if ("byte".equalsIgnoreCase(fieldType)) { // Byte
						field.set(extVO, (Byte) value);
					} else if ("Integer".equals(fieldType) || "int".equals(fieldType)) { // Integer
						// 存在Integer直接映射为BigDeciaml
						if (value instanceof Integer) {
							field.set(extVO, (Integer) value);
						} else {
							// Any value that is not an Integer must be a BigDecimal; for example,
							// BigDecimal 42.7 is stored as 42 because intValue drops the fraction.
							field.set(extVO, ((BigDecimal) value).intValue());
						}
					} else if ("short".equalsIgnoreCase(fieldType)) { // Short
						Short shortVal = Short.parseShort(value.toString());
						field.set(extVO, shortVal);
					} else if ("long".equalsIgnoreCase(fieldType)) { // Long
						Long longVal = Long.parseLong(value.toString());
						field.set(extVO, longVal);
					} else if ("Float".equalsIgnoreCase(fieldType)) { // Float
						field.set(extVO, (Float) value);
					} else if ("Double".equalsIgnoreCase(fieldType)) { // Double
						field.set(extVO, (Double) value);
					} else if ("Character".equals(fieldType) || "char".equals(fieldType)) { // Character
						field.set(extVO, (Character) value);
					} else if ("Boolean".equalsIgnoreCase(fieldType)) { // Boolean
						field.set(extVO, (Boolean) value);
					}
				}
			}

			return extVO;
		} catch (Exception e) {
			FsLogger.error("Initial Object failure.", e);
			throw new FileStorageException("Initial Object failure", e);
		}
	}
}
