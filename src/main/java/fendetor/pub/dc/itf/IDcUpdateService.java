/*
 * Declares update and row-count operations against a named data source, each able to raise a
 * DAOException.
 */
package fendetor.pub.dc.itf;

import nc.bs.dao.DAOException;

/**
 * @description
 *  文档中心数据存储 更新服务接口
 */
public interface IDcUpdateService {

	public String update(String dsname, String value, int type) throws DAOException;
	
	public int getTotalRowCount(String dsname) throws DAOException;
	
	public int getUpdatedCount(String dsname) throws DAOException;
}
