package fendetor.pub.fs.imex.service;

import nc.jdbc.framework.exception.DbException;

/**
 * 导入导出文件的数据读取
 */
public interface IFileMetaImExService {
	/**
	 * 根据sql查询结果
	 * @param sql
	 * @return
	 * @throws DbException
	 */
	FileImExVO[] fetchExImVOs(String sql) throws DbException;
	
	/**
	 * 纯粹的数据插入操作
	 * @param imExVO
	 * @throws DbException
	 */
	void importExImVos(FileImExVO imExVO) throws DbException;
}
