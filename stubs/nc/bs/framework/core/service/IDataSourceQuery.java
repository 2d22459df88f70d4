// Stand-in for the application server's nc.bs.framework.core.service.IDataSourceQuery: the
// service that names the configured data sources. The project provides the implementation.
package nc.bs.framework.core.service;

public interface IDataSourceQuery {

	String[] getDataSorceNames();
}
