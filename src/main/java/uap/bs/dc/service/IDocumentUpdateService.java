package uap.bs.dc.service;

import java.util.List;
import java.util.Map;

import nc.jdbc.framework.exception.DbException;

import fendetor.pub.fs.domain.basic.FileBody;
import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.domain.ext.IFileStorageExt;

/**
 * 文档修改时要使用的接口
 *
 *
 */
public interface IDocumentUpdateService {
	
	/**
	 * 插入文件数据
	 * @param fileHeaderVOs
	 * @param fileBodyVOs
	 * @throws DbException
	 */
	public void insertFileVOList(List<FileHeader> fileHeaderVOs, List<FileBody> fileBodyVOs) throws DbException;
	
	/**
	 * 插入文件数据
	 * @param fileHeaderVOs
	 * @param fileBodyVOs
	 * @param policyform2ext
	 * @throws DbException
	 */
	public void insertFileVOList(List<FileHeader> fileHeaderVOs, List<FileBody> fileBodyVOs,
			Map<String, IFileStorageExt[]> policyform2ext) throws DbException;
	
	/**
	 * 插入文件数据
	 * @throws DbException 
	 */
	public void insertFileVO(FileHeader fileHeaderVO, FileBody fileBodyVO,
			IFileStorageExt ext) throws DbException;
}
