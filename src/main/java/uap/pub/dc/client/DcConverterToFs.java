/*
 * Migrates documents from the document center into file storage. Callers list candidate file rows
 * from a named metadata data source, optionally bounded by timestamp and paged, then pass each row
 * to converToFs. converToFs loads every version row of that file, downloads each one through the
 * current server into a temporary file and hands it to a transfer implementation. The singleton
 * registers its store-type-to-class map at construction, and it creates the transfer object lazily
 * on the first migration from the configured store type. Helpers also place and write text log
 * files under the NC home.
 */
package uap.pub.dc.client;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nc.bs.dao.DAOException;
import nc.bs.framework.common.RuntimeEnv;
import nc.vo.pub.lang.UFDateTime;

import org.apache.commons.lang3.StringUtils;

import fendetor.pub.dc.dao.DocumentCenterDao;
import fendetor.pub.dc.fileSystem.IServer;
import uap.pub.dc.transfer.FtpDcTransfer;
import fendetor.pub.dc.transfer.IDcTransfer;
import fendetor.pub.dc.transfer.RestDcTransfer;
import fendetor.pub.dc.util.NCServer;
import fendetor.pub.dc.vo.FileVersionVO;
import fendetor.pub.dc.vo.NCFileVO;
import uap.pub.fs.console.FileStorageConfig;
import fendetor.pub.fs.exception.FileStorageException;
import uap.pub.fs.util.FileStorageUtil;
import fendetor.pub.fs.util.FsLogger;

/**
 * 文档中心控制器
 */
public class DcConverterToFs {
	/**
	 * Single shared instance, built by getInstance.
	 */
	private static DcConverterToFs instance = null;
	/**
	 * Created on the first call to getDCTransfer and reused afterwards, so the configured store
	 * type is read once for this instance.
	 */
	private IDcTransfer dcTransfer = null;
	/**
	 * Maps a configured store type to a transfer class name. Only "ftp" is registered, so any
	 * other type, including the default "disk", falls back to RestDcTransfer.
	 */
	private Map<String, String> dcTransferMap = new HashMap<String, String>();

	private DcConverterToFs() {
		this.initDcTransfer();
	}

	public static DcConverterToFs getInstance() {
		// The first check avoids taking the lock once the instance exists. The second check,
		// inside the lock, stops two threads that both saw null from each building an instance.
		if (instance == null) {
			synchronized (DcConverterToFs.class) {
				if (instance == null) {
					instance = new DcConverterToFs();
				}
			}
		}
		return instance;
	}

	/**
	 * 获取单据列表
	 * 
	 * @param dcDsName_Meta
	 */
	public void fetchNCFileVOs(String dcDsName_Meta) {
		// Delegates with no time bounds, so the only filter is the exclusion of paths already
		// recorded under module 'documentroot'.
		this.fetchNCFileVOs(dcDsName_Meta, null, null);
	}

	/**
	 * 获取单据列表
	 * 
	 * @param dcDsName_Meta
	 * @param beginTime
	 * @param endTime
	 * @return
	 */
	public List<NCFileVO> fetchNCFileVOs(String dcDsName_Meta, UFDateTime beginTime, UFDateTime endTime) {
		// A new DAO bound to the metadata data source is built on every call. DAO failures are
		// logged and rethrown as the unchecked FileStorageException.
		DocumentCenterDao dao = new DocumentCenterDao(dcDsName_Meta);
		try {
			String whereSql = this.generateTsSql(beginTime, endTime);
			return dao.getFileVOsByCondition(whereSql);
		} catch (DAOException e) {
			FsLogger.error("fetch document column table error[DB ERROR]：", e);
			throw new FileStorageException("[Fetch Row Error:]", e);
		}
	}

	/**
	 * 分页获取单据列表
	 * 
	 * @param dcDsName_Meta
	 * @param beginTime
	 * @param endTime
	 * @param currPage
	 * @param pageSize
	 * @return
	 */
	public List<NCFileVO> fetchNCFileVOs(String dcDsName_Meta, UFDateTime beginTime, UFDateTime endTime, int currPage,
			int pageSize) {
		DocumentCenterDao dao = new DocumentCenterDao(dcDsName_Meta);
		try {
			String whereSql = this.generateTsSql(beginTime, endTime);
			// currPage and pageSize are passed unchanged to the DAO.
			return dao.getFileVOsByCondition(whereSql, currPage, pageSize);
		} catch (DAOException e) {
			FsLogger.error("fetch document column table error[DB ERROR]", e);
			throw new FileStorageException("[Fetch Row Error:]", e);
		}
	}

	/**
	 * 获取时间段内的数据总条数
	 * 
	 * @param dcDsName_Meta
	 * @param beginTime
	 * @param endTime
	 * @return
	 */
	public int getNCFileVoNum(String dcDsName_Meta, UFDateTime beginTime, UFDateTime endTime) {
		DocumentCenterDao dao = new DocumentCenterDao(dcDsName_Meta);
		String whereSql = this.generateTsSql(beginTime, endTime);
		// Builds the where clause the same way as the fetch methods, so counts and pages use one
		// filter.
		return dao.getRowCount(whereSql);
	}

	/**
	 * 数据迁移
	 * 
	 * @param ncFileVo
	 * @param dcDsName_Meta
	 * @param dcDsName_Store
	 */
	public void converToFs(NCFileVO ncFileVo, String dcDsName_Meta, String dcDsName_Store) {
		DocumentCenterDao dao = new DocumentCenterDao(dcDsName_Meta);
		try {
			String pk_file = ncFileVo.getPk_file();
			String condition = " pk_file='" + pk_file + "' ";
			List<FileVersionVO> versionVoList = dao.getVersionVOsByCondition(condition);
			// A null list migrates nothing. An empty list also migrates nothing, because the loop
			// below does not run.
			if (versionVoList == null) {
				return;
			}
			// 按版本号从小到大拷贝,最新的版本最后存入,成为当前版本
			Collections.sort(versionVoList, new Comparator<FileVersionVO>() {
				@Override
				public int compare(FileVersionVO v1, FileVersionVO v2) {
					return v1.getVersionno().compareTo(v2.getVersionno());
				}
			});
			// Versions are transferred one at a time. A failure in transferFile throws and stops
			// the remaining versions, while the earlier ones stay transferred.
			for (int i = 0; i < versionVoList.size(); i++) {
				this.transferFile(ncFileVo, versionVoList.get(i), dcDsName_Meta, dcDsName_Store);
			}
			return;
		} catch (DAOException e) {
			FsLogger.error("fetch document column table error[DB ERROR]：", e);
			throw new FileStorageException("[Fetch Row Error:]", e);
		}
	}

	/**
	 * 创建日志文件
	 * 
	 * @param prefix
	 * @return
	 * @throws IOException
	 */
	public File createLogFile(String prefix) throws IOException {
		String ncHome = RuntimeEnv.getInstance().getNCHome();
		// Drops one trailing separator so the join below does not double it. For example, "/nc/"
		// becomes "/nc", giving /nc/documentroot/logs/<prefix>.txt.
		if (ncHome.endsWith("/") || ncHome.endsWith("\\")) {
			ncHome = ncHome.substring(0, ncHome.length() - 1);
		}
		String rootFile = ncHome + File.separator + "documentroot" + File.separator + "logs";
		String logFile = prefix + ".txt";
		File file = new File(rootFile, logFile);
		// Only the logs directory is created here. The file itself is not, and only its File
		// handle is returned.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		return file;
	}

	/**
	 * 将异常写入到文件中
	 * 
	 * @param logFile
	 * @param msg
	 * @param append
	 * @throws IOException
	 */
	public static void writeErrorMsg(File logFile, String msg, boolean append) throws IOException {
		// Parent directories are created so FileWriter can open the file. With append false any
		// earlier content is replaced; with true the message is added as a new last line.
		if (!logFile.getParentFile().exists()) {
			logFile.getParentFile().mkdirs();
		}
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(logFile, append));
			writer.write(msg);
			writer.newLine();
			writer.flush();
		} finally {
			// Errors from close are ignored so they do not replace an exception thrown by the
			// write.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					;
				}
			}
		}
	}

	// ===============private method=============

	/**
	 * 构造时间SQL
	 * 
	 * @param beginTs
	 * @param endTs
	 * @return
	 */
	private String generateTsSql(UFDateTime beginTs, UFDateTime endTs) {
		// With no bounds, the clause only excludes pk_file values present as path in bap_fs_header
		// with module 'documentroot'.
		if (beginTs == null && endTs == null) {
			return " pk_file not in "
					+ "(select path from bap_fs_header where module='documentroot') ";
		}
		// Begin is exclusive and end is inclusive. With only begin B the result is " ts>'B' and
		// pk_file not in (...)"; with both it is " ts>'B' and ts<='E' and pk_file not in (...)".
		// Times are embedded as their toString text inside quotes.
		StringBuilder sb = new StringBuilder(" ");
		boolean needAnd = false;
		if (beginTs != null) {
			sb.append("ts>'").append(beginTs.toString()).append("'");
			needAnd = true;
		}
		if (endTs != null) {
			if (needAnd)
				sb.append(" and ");
			sb.append("ts<='").append(endTs.toString()).append("'");
		}
		sb.append(
				" and pk_file not in (select path from bap_fs_header where module='documentroot')");
		return sb.toString();
	}

	/**
	 * 将文档从文档中心迁移到文件服务中
	 * 
	 * @param ncFileVo
	 * @param versionVo
	 * @param dcDsName_Meta
	 * @param dcDsName_Store
	 */
	private void transferFile(NCFileVO ncFileVo, FileVersionVO versionVo, String dcDsName_Meta,
			String dcDsName_Store) {
		File tmpFile = null;
		OutputStream out = null;
		InputStream in = null;
		try {
			IDcTransfer transfer = this.getDCTransfer();
			// Each version is written in full to a local temp file first, and the transfer then
			// reads it back as a stream.
			tmpFile = FileStorageUtil.createTmpFile("dc2fc", "tmp");
			out = new FileOutputStream(tmpFile);
			getCurrentServer().doDownload(versionVo, out, dcDsName_Meta, dcDsName_Store);
			in = new FileInputStream(tmpFile);
			transfer.transferFile(ncFileVo, versionVo, in);
		} catch (Exception e) {
			FsLogger.error("transform file from dc tp uapfs error. " + e.getMessage(), e);
			throw new FileStorageException("transform file from dc tp uapfs error.", e);
		} finally {
			// Streams are closed and the temp file is deleted on both success and failure.
			FileStorageUtil.closeOutputStream(out);
			FileStorageUtil.closeInputStream(in);
			FileStorageUtil.deleteFile(tmpFile);
		}
	}

	private void initDcTransfer() {
		this.dcTransferMap.put("ftp", FtpDcTransfer.class.getName());
	}

	private String getTransferType() {
		// A missing store type becomes "disk". Since only "ftp" is mapped, every other value
		// resolves to RestDcTransfer.
		String storeType = FileStorageConfig.initConfig().getString("ufs.config.base.storetype");
		if (StringUtils.isEmpty(storeType)) {
			storeType = "disk";
		}
		String clzName = dcTransferMap.get(storeType);
		if (StringUtils.isEmpty(clzName)) {
			clzName = RestDcTransfer.class.getName();
		}
		return clzName;
	}

	private IDcTransfer getDCTransfer() {
		if (this.dcTransfer == null) {
			String clzName = this.getTransferType();
			IDcTransfer fileTransfer = null;
			try {
				// The resolved class needs a public no-argument constructor and must implement
				// IDcTransfer.
				@SuppressWarnings("unchecked")
				Class<IDcTransfer> clz = (Class<IDcTransfer>) Class.forName(clzName);
				fileTransfer = clz.newInstance();
			} catch (Exception e) {
				// Only the message of the caught exception is kept, not the exception itself.
				throw new FileStorageException("init dcTransfer error:" + e.getMessage());
			}
			this.dcTransfer = fileTransfer;
		}
		return this.dcTransfer;
	}

	/**
	 * The NCServer singleton performs the version downloads.
	 */
	public static IServer getCurrentServer() {
		return NCServer.getInstance();
	}
}
