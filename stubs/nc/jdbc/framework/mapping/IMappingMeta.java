// Stand-in for the application server's nc.jdbc.framework.mapping.IMappingMeta: how a value
// object maps onto a table (primary key column, table, and parallel column/attribute arrays).
package nc.jdbc.framework.mapping;

import java.io.Serializable;

public interface IMappingMeta extends Serializable {

	String getPrimaryKey();

	String getTableName();

	String[] getColumns();

	String[] getAttributes();
}
