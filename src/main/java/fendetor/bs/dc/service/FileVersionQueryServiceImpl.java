/*
 * Reads document-center version rows from a data source named on each call, either by primary key
 * or by a where condition from the caller. Whole-SQL queries are rejected with
 * FileStorageException.
 */
package fendetor.bs.dc.service;

import java.util.Collection;

import nc.bs.dao.BaseDAO;
import nc.jdbc.framework.SQLParameter;
import nc.vo.pub.BusinessException;

import fendetor.pub.dc.dao.DocumentCenterDao;
import fendetor.pub.dc.itf.IFileVersionQueryService;
import fendetor.pub.dc.vo.FileVersionVO;
import fendetor.pub.fs.exception.FileStorageException;

/**
 * 文档中心文件版本查询（sm_document_version）
 */
public class FileVersionQueryServiceImpl implements IFileVersionQueryService {

	@Override
	public FileVersionVO queryByPK(String versionpk, String dsname) throws BusinessException {
		SQLParameter param = new SQLParameter();
		param.addParam(versionpk);
		@SuppressWarnings("unchecked")
		Collection<FileVersionVO> versions = new BaseDAO(dsname).retrieveByClause(FileVersionVO.class,
				"pk_version = ?", param);
		// Returns the first matching row, or null when no row has that pk; the pk is bound as a
		// parameter.
		return versions.isEmpty() ? null : versions.iterator().next();
	}

	@Override
	public FileVersionVO[] queryByCondition(String condition, String dsname) throws BusinessException {
		// The condition string goes to DocumentCenterDao unchanged, and the returned list is
		// copied into an array.
		return new DocumentCenterDao(dsname).getVersionVOsByCondition(condition).toArray(new FileVersionVO[0]);
	}

	@Override
	public FileVersionVO[] queryByAllSQL(String sql, String dsname) throws BusinessException {
		// 无调用方，不提供按整条SQL查询
		throw new FileStorageException("queryByAllSQL is not supported");
	}
}
