// Stand-in for the application server's nc.jdbc.framework.mapping.AttributeMapping: attribute
// name to column name, paired from a mapping meta's parallel arrays.
package nc.jdbc.framework.mapping;

import java.util.HashMap;
import java.util.Map;

public class AttributeMapping {

	private final Map<String, String> columnByAttribute = new HashMap<String, String>();

	AttributeMapping(String[] attributes, String[] columns) {
		if (attributes == null || columns == null) {
			return;
		}
		for (int i = 0; i < attributes.length && i < columns.length; i++) {
			if (attributes[i] != null) {
				columnByAttribute.put(attributes[i], columns[i]);
			}
		}
	}

	/** The column paired with the attribute (exact name first, then ignoring case), or null. */
	public String getColumnName(String attributeName) {
		if (attributeName == null) {
			return null;
		}
		String column = columnByAttribute.get(attributeName);
		if (column == null) {
			for (Map.Entry<String, String> e : columnByAttribute.entrySet()) {
				if (e.getKey().equalsIgnoreCase(attributeName)) {
					return e.getValue();
				}
			}
		}
		return column;
	}
}
