/*
 * Resolves a document's version and streams its content into the caller's OutputStream. The pk
 * overload finds the latest version and delegates to the version overload. That overload copies
 * only the filename and real path into a FileVO and lets FileServer do the transfer.
 */
package fendetor.bs.dc.service;

import java.io.OutputStream;
import java.util.Collection;

import nc.bs.dao.BaseDAO;
import nc.jdbc.framework.SQLParameter;
import nc.vo.pub.BusinessException;

import fendetor.pub.dc.fileSystem.FileServer;
import fendetor.pub.dc.fileSystem.FileVO;
import fendetor.pub.dc.itf.INCFileSystem;
import fendetor.pub.dc.vo.FileVersionVO;
import fendetor.pub.fs.exception.FileStorageException;

/**
 * 文档中心文件下载：版本信息取自 sm_document_version，内容从 documentConfig.xml 配置的文件存储视图读取
 */
public class NCFileSystemImpl implements INCFileSystem {

	@Override
	public void doDownload(String filePk, OutputStream out, String dsName, String storeDsName) throws Exception {
		FileVersionVO[] versions = getLatestVersionVOsByFilePKs(dsName, new String[] { filePk });
		// An empty result means no version row exists for the pk; this is reported as
		// FileStorageException rather than as an empty download.
		if (versions.length == 0) {
			throw new FileStorageException("the file (pk_file=" + filePk + ") has no version");
		}
		// Only the first returned row is downloaded.
		doDownload(versions[0], out, dsName, storeDsName);
	}

	@Override
	public void doDownload(FileVersionVO versionVo, OutputStream out, String dsName, String storeDsName)
			throws Exception {
		FileVO fileVO = new FileVO();
		fileVO.setFileName(versionVo.getFilename());
		fileVO.setRealpath(versionVo.getRealpath());
		FileServer.getInstance().doDownload(fileVO, out, dsName, storeDsName);
	}

	@Override
	public FileVersionVO[] getLatestVersionVOsByFilePKs(String dsName, String[] filePkArr) throws BusinessException {
		SQLParameter param = new SQLParameter();
		StringBuilder pks = new StringBuilder();
		for (String pk : filePkArr) {
			// Adds one placeholder per pk, e.g. three pks give "?,?,?", and binds the pks in the
			// same order.
			pks.append(pks.length() == 0 ? "?" : ",?");
			param.addParam(pk);
		}
		// 每个文件取版本号最大的版本
		String condition = "pk_file in (" + pks + ") and versionno = (select max(v.versionno) from "
				+ "sm_document_version v where v.pk_file = sm_document_version.pk_file)";
		@SuppressWarnings("unchecked")
		Collection<FileVersionVO> versions = new BaseDAO(dsName).retrieveByClause(FileVersionVO.class, condition,
				param);
		return versions.toArray(new FileVersionVO[0]);
	}
}
