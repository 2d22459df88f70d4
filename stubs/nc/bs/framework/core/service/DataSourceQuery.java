// Stand-in for the application server's implementation of IDataSourceQuery: returns the data
// source names configured in NCHOME/ierp/bin/datasource.properties (DataSourceRegistry), in file
// order. Registered for NCLocator in the project's META-INF/services.
package nc.bs.framework.core.service;

import nc.jdbc.framework.DataSourceRegistry;

public class DataSourceQuery implements IDataSourceQuery {

	@Override
	public String[] getDataSorceNames() {
		return DataSourceRegistry.getNames();
	}
}
