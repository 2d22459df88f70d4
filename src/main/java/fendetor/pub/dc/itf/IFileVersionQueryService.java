/*
 * Declares three ways to load FileVersionVO records from a named data source: by primary key, by a
 * condition string, or by a complete SQL statement.
 */
package fendetor.pub.dc.itf;

import nc.vo.pub.BusinessException;

import fendetor.pub.dc.vo.FileVersionVO;

public interface IFileVersionQueryService {
	// 按主键查询文件版本
	public FileVersionVO queryByPK(String versionpk,String dsname) throws BusinessException;

	// 根据条件，查询文件版本
	public FileVersionVO[] queryByCondition(String condition, String dsname) throws BusinessException;

	// 根据SQL查询文件版本
	public FileVersionVO[] queryByAllSQL(String sql,String dsname) throws BusinessException;
}
