/*
 * Reads file, category and version records through BaseDAO, building a fresh BaseDAO for each
 * query bound to the data source name given at construction, or the default one when that name is
 * empty. Condition queries fall back to full retrieval when the condition is empty. Paging and row
 * counts are computed in memory from the full matching list, not in SQL.
 */
package fendetor.pub.dc.dao;

import java.util.ArrayList;
import java.util.List;

import nc.bs.dao.BaseDAO;
import nc.bs.dao.DAOException;

import fendetor.pub.dc.vo.FileCategoryVO;
import fendetor.pub.dc.vo.FileVersionVO;
import fendetor.pub.dc.vo.NCFileVO;
import fendetor.pub.fs.exception.FileStorageException;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 文档中心Dao层操作
 */
public class DocumentCenterDao{
	
	public static final String DOCUMENT_FILE = "sm_document_file";
	public static final String DOCUMENT_CATEGORY = "sm_document_category ";
	public static final String DOCUMENT_VERSION = "sm_document_version";
	
	/**
	 * May be null or empty; getBaseDao then uses BaseDAO's no-argument constructor.
	 */
	private String dsName = null;
	
	public DocumentCenterDao(String dsName) {
		this.dsName = dsName;
	}
	
	/**
	 * @return 获取所有文件信息 
	 * @throws DAOException
	 */
	@SuppressWarnings("unchecked")
	public List<NCFileVO> getAllFileVOs() throws DAOException {
		BaseDAO dao = this.getBaseDao();
		return (List<NCFileVO>) dao.retrieveAll(NCFileVO.class);
	}

	/**
	 * @param condition
	 * @return 根据条件获取文件
	 * @throws DAOException
	 */
	@SuppressWarnings("unchecked")
	public List<NCFileVO> getFileVOsByCondition(String condition) throws DAOException {
		// A null or empty condition means no filter, so every file row is returned.
		if (StringUtils.isEmpty(condition))
			return this.getAllFileVOs();

		BaseDAO dao = this.getBaseDao();
		return (List<NCFileVO>) dao.retrieveByClause(NCFileVO.class, condition);
	}

	/**
	 * 分页获取文件
	 * 
	 * @param condition
	 * @param currPage 页号,从1开始
	 * @param pageSize 每页条数
	 * @throws DAOException
	 */
	public List<NCFileVO> getFileVOsByCondition(String condition, int currPage, int pageSize) throws DAOException {
		// Loads every matching row first and slices afterwards, so each page still reads the whole
		// result from the database.
		List<NCFileVO> all = this.getFileVOsByCondition(condition);
		// Page numbers below 1 are treated as page 1, and the start is clamped to the list size so
		// a page past the end gives an empty list. Example: 25 rows, currPage 3, pageSize 10 gives
		// from 20 and end 25, so five rows.
		int from = Math.min(all.size(), Math.max(currPage - 1, 0) * pageSize);
		// Copied into a new ArrayList so the caller gets its own list rather than a subList view
		// backed by the full result.
		return new ArrayList<NCFileVO>(all.subList(from, Math.min(all.size(), from + pageSize)));
	}

	/**
	 * @param condition
	 * @return 符合条件的文件数
	 */
	public int getRowCount(String condition) {
		try {
			// Counts by loading every matching row; the checked DAOException is rewrapped so this
			// method can declare no throws clause.
			return this.getFileVOsByCondition(condition).size();
		} catch (DAOException e) {
			throw new FileStorageException(e.getMessage(), e);
		}
	}

	/**
	 * @return 获取所有类型
	 * @throws DAOException
	 */
	@SuppressWarnings("unchecked")
	public List<FileCategoryVO> getAllCategoryVOs() throws DAOException {
		BaseDAO dao = this.getBaseDao();
		return (List<FileCategoryVO>) dao.retrieveAll(FileCategoryVO.class);
	}
	
	/**
	 * @return 获取所有版本
	 * @throws DAOException
	 */
	@SuppressWarnings("unchecked")
	public List<FileVersionVO> getAllVersionVOs() throws DAOException {
		BaseDAO dao = this.getBaseDao();
		return (List<FileVersionVO>) dao.retrieveAll(FileVersionVO.class);
	}

	/**
	 * @param condition
	 * @return 根据条件获取版本信息
	 * @throws DAOException
	 */
	@SuppressWarnings("unchecked")
	public List<FileVersionVO> getVersionVOsByCondition(String condition) throws DAOException {
		// Same empty-condition fallback as for files: no filter, all version rows.
		if (StringUtils.isEmpty(condition))
			return this.getAllVersionVOs();

		BaseDAO dao = this.getBaseDao();
		return (List<FileVersionVO>) dao.retrieveByClause(FileVersionVO.class,
				condition);
	}
	
	/**
	 * Builds a new BaseDAO on each call; nothing is cached between queries.
	 */
	private BaseDAO getBaseDao() {
		BaseDAO dao = null;
		if (StringUtils.isEmpty(this.dsName))
			dao = new BaseDAO();
		else
			dao = new BaseDAO(this.dsName);
		return dao;
	}
}
