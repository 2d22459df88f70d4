// Stand-in for the application server's nc.vo.pub.SuperVO: base of the value objects; names the
// table and primary key field (null by default) and reads the primary key value reflectively.
package nc.vo.pub;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class SuperVO implements Serializable {

	private static final long serialVersionUID = 1L;

	public String getPKFieldName() {
		return null;
	}

	public String getTableName() {
		return null;
	}

	/** The value of the property named by getPKFieldName(), or null. */
	public String getPrimaryKey() {
		String name = getPKFieldName();
		if (name == null || name.isEmpty()) {
			return null;
		}
		try {
			for (Method m : getClass().getMethods()) {
				if (m.getParameterCount() == 0 && m.getName().equalsIgnoreCase("get" + name)) {
					Object value = m.invoke(this);
					return value == null ? null : value.toString();
				}
			}
			for (Class<?> c = getClass(); c != null && c != SuperVO.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (f.getName().equalsIgnoreCase(name)) {
						f.setAccessible(true);
						Object value = f.get(this);
						return value == null ? null : value.toString();
					}
				}
			}
		} catch (Exception e) {
			// unreadable key: treat as unset
		}
		return null;
	}
}
