/*
 * Moves field values between an extension object and its flat package by reflection.
 * getExtColumnValue reads declared fields by name into an array. transform2Ext instantiates the
 * named class, matches package columns back to attributes, and converts each non-null value to the
 * field's type.
 */
package fendetor.pub.fs.domain.ext;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.util.FsLogger;

public class FileStorageMappingVO {
	/**
	 * 获取扩展信息字段属性值
	 *
	 * @param extVo
	 * @param columns
	 * @return
	 */
	public Object[] getExtColumnValue(IFileStorageExt extVo, String[] columns) {
		Object[] columnsValue = new Object[columns.length];
		try {
			for (int i = 0; i < columns.length; i++) {
				// Only fields declared on the object's own class are found. Any name not declared
				// there ends in FileStorageException.
				Field field = extVo.getClass().getDeclaredField(columns[i]);
				field.setAccessible(true);
				columnsValue[i] = field.get(extVo);
			}
			return columnsValue;
		} catch (Exception e) {
			FsLogger.error("Initial Object failure.", e);
			throw new FileStorageException("Initial Object failure", e);
		}
	}

	/**
	 * 转换成扩展信息
	 *
	 * @param extPackage
	 * @return
	 */

	public IFileStorageExt transform2Ext(FileStorageExtPackage extPackage) {
		Object[] columnsValue = extPackage.getColumnsValue();
		String[] columnsName = extPackage.getColumnsName();

		try {
			String extPkg = extPackage.getExtClassNmae();
			// The comparison ignores letter case. The class is then loaded by name and needs a
			// no-arg constructor.
			if (extPkg.equalsIgnoreCase("uap.pub.bap.fs.domain.ext.BaFileStoreExt")) {
				extPkg = "fendetor.pub.fs.domain.ext.BaFileStoreExt";
			}
			Class<?> clz = Class.forName(extPkg);
			IFileStorageExt extVO = (IFileStorageExt) clz.newInstance();

			FileStorageMappingMeta meta = new FileStorageMappingMeta(extVO);
			String[] attributeNames = meta.getAttributes();

			// Keys are built as "FLD_" plus the upper-cased attribute, so column names match
			// case-insensitively. For example, "fld_ext1" or "FLD_EXT1" both give key FLD_EXT1,
			// which maps to attribute "ext1".
			Map<String, String> colCombineName = new HashMap<String, String>();
			for (String colName : attributeNames) {
				colCombineName.put("FLD_" + colName.toUpperCase(), colName);
			}
			for (int i = 0; i < columnsName.length; i++) {
				// A column with no matching attribute makes get return null. getDeclaredField then
				// throws, and the exception is wrapped as FileStorageException.
				Field field = extVO.getClass().getDeclaredField(colCombineName.get(columnsName[i].toUpperCase()));
				field.setAccessible(true);
				Object value = columnsValue[i];

				// A null value leaves the field at the default set by its constructor.
				if (null == value) {
					continue;
				} else {
					// The branch is chosen by the field type's simple name. Casting branches need
					// a value of exactly that boxed type, otherwise a ClassCastException is
					// wrapped below.
					String fieldType = field.getType().getSimpleName();

					if ("String".equals(fieldType)) {
						field.set(extVO, (String) value);
					} else if ("byte".equalsIgnoreCase(fieldType)) {
						field.set(extVO, (Byte) value);
					} else if ("Integer".equals(fieldType) || "int".equals(fieldType)) {
						if (value instanceof Integer) {
							field.set(extVO, value);
						} else {
							// A value that is not an Integer must be a BigDecimal, and intValue
							// drops its fraction: 12.7 becomes 12.
							BigDecimal integerVal = (BigDecimal) value;
							field.set(extVO, integerVal.intValue());
						}

					} else if ("short".equalsIgnoreCase(fieldType)) {
						// Short and long values are parsed from text. A BigDecimal 12 gives "12"
						// and parses to 12, while "12.0" throws NumberFormatException.
						Short shortVal = Short.parseShort(value.toString());
						field.set(extVO, shortVal);
					} else if ("long".equalsIgnoreCase(fieldType)) {
						Long longVal = Long.parseLong(value.toString());
						field.set(extVO, longVal);
					} else if ("Float".equalsIgnoreCase(fieldType)) {
						field.set(extVO, (Float) value);
					} else if ("Double".equalsIgnoreCase(fieldType)) {
						field.set(extVO, (Double) value);
					} else if ("Character".equals(fieldType) || "char".equals(fieldType)) {
						field.set(extVO, (Character) value);
					} else if ("Boolean".equalsIgnoreCase(fieldType)) {
						field.set(extVO, (Boolean) value);
					} else {
						// Field types not listed above, such as dates, are skipped silently and
						// keep their default.
						continue;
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
