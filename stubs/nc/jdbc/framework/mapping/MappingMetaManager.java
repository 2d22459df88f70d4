// Stand-in for the application server's nc.jdbc.framework.mapping.MappingMetaManager: builds the
// attribute-to-column mapping of a mapping meta.
package nc.jdbc.framework.mapping;

public class MappingMetaManager {

	private MappingMetaManager() {
	}

	public static AttributeMapping getMapingMeta(IMappingMeta meta) {
		if (meta == null) {
			return new AttributeMapping(null, null);
		}
		return new AttributeMapping(meta.getAttributes(), meta.getColumns());
	}
}
