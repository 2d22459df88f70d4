/*
 * Provides static helpers for file-storage import and export. Metadata queries join bap_fs_header
 * to bap_fs_body, append the condition that FsDbUtils builds from QueryParams, and pass the SQL to
 * the metadata import/export service. Results can be paged to suit the database type of the
 * configured datasource. File transfer is delegated to IImExService, and the other methods resolve
 * the export directory, create and write log files, count matching body rows and collect .xsf
 * files under a directory.
 */
package uap.pub.fs.imex.service;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import nc.jdbc.framework.exception.DbException;

import org.apache.commons.lang3.StringUtils;

import uap.ae.pub.util.DBUtil;
import fendetor.pub.fs.console.FileStorageConfig;
import fendetor.pub.fs.console.IConfiguration;
import fendetor.pub.fs.domain.basic.QueryParams;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.imex.service.FileImExVO;
import fendetor.pub.fs.imex.service.IFileMetaImExService;
import fendetor.pub.fs.imex.service.IImExService;
import fendetor.pub.fs.util.FsDbUtils;
import fendetor.pub.fs.util.FsServiceUtil;

public class ImportExportUtils {
	public static final String EXPORT_ROOT = "exportLoc";
	public static final String IMPORT_ROOT = "importLoc";
	public static final String LOG_ROOT = "logfileLoc";
	
	private ImportExportUtils() {
		
	}
	
	public static FileImExVO[] fetchExImVOs(QueryParams queryParams) throws DbException {
		StringBuilder sb = new StringBuilder();
		sb.append("select bap_fs_header.guid,bap_fs_header.name,bap_fs_header.module,")
			.append("bap_fs_header.path,bap_fs_header.creator,bap_fs_header.createtime,")
			.append("bap_fs_header.lastModifier,bap_fs_header.lastModifytime,bap_fs_header.fileVersion,")
			.append("bap_fs_header.fileSize,bap_fs_header.ext_tableName,")
			.append("bap_fs_header.ext_Type,bap_fs_header.ext_props, bap_fs_body.guid,")
			.append("bap_fs_body.headid,bap_fs_body.filetype,bap_fs_body.filesize,")
			.append("bap_fs_body.storepath,bap_fs_body.version from bap_fs_header,bap_fs_body ")
			.append(" where bap_fs_header.guid=bap_fs_body.headid ");
		
		// An empty condition leaves the join unfiltered, so every header-body pair is fetched.
		String exCondition = FsDbUtils.generateClauseSql(queryParams, "bap_fs_header", true);
		if (!StringUtils.isEmpty(exCondition)) {
			sb.append(" and ").append(exCondition);
		}
		
		IFileMetaImExService imExService = FsServiceUtil.getFileMetaImExService();
		return imExService.fetchExImVOs(sb.toString());
	}
	public static FileImExVO[] fetchExImVOs(QueryParams queryParams, int pageIndex, int pageSize)  throws DbException {
		StringBuilder sb = new StringBuilder();
		// Both tables have guid and filesize columns, so these are aliased as hguid, bguid,
		// hfilesize and bfilesize to keep the result columns distinct. This query also selects the
		// compressflag, cryptoflag and secretkey columns, which the unpaged query does not.
		sb.append("select bap_fs_header.guid hguid,name,module,")
			.append("path,creator,createtime,")
			.append("lastModifier,lastModifytime,fileVersion,")
			.append("bap_fs_header.fileSize hfilesize,ext_tableName,")
			.append("ext_Type,ext_props, bap_fs_body.guid bguid,")
			.append("headid,filetype,bap_fs_body.filesize bfilesize,")
			.append("storepath,version,compressflag,cryptoflag,secretkey from bap_fs_header,bap_fs_body ")
			.append(" where bap_fs_header.guid=bap_fs_body.headid ");

		String exCondition = FsDbUtils.generateClauseSql(queryParams, "bap_fs_header", true);
		if (!StringUtils.isEmpty(exCondition)) {
			sb.append(" and ").append(exCondition);
		}
		
		String dsName = FileStorageConfig.initConfig().getUFSDsName();
		// Paging SQL depends on the database dialect, so the type of the configured datasource is
		// looked up first.
		int dBType = DBUtil.getDBType(dsName);
		String pagedSQL = null;
		// A page index or page size below 1 turns paging off and returns all matching rows.
		if (pageIndex < 1 || pageSize < 1) {
			pagedSQL = sb.toString();
		} else {
			// Page numbers start at 1 and the row range is inclusive: page 3 with a page size of
			// 20 gives rows 41 to 60.
			int fromIndex = pageSize * (pageIndex - 1) + 1;
			int toIndex = pageSize * pageIndex;
			pagedSQL = DBUtil.genPageSQL(sb.toString(), dBType, fromIndex, toIndex);
		}

		IFileMetaImExService imExService = FsServiceUtil.getFileMetaImExService();
		return imExService.fetchExImVOs(pagedSQL);
	}
	
	public static void exportFile(FileImExVO imExVO) throws Exception {
		IImExService service = FsServiceUtil.getIImExService();
		service.exportFile(imExVO);
	}
	
	public static void importFile(String importFile) throws Exception {
		IImExService service = FsServiceUtil.getIImExService();
		service.importFile(importFile);
	}
	
	/**
	 * 导出目录:控制台导出时写入的 ufs.config.imex.directory,${NCHOME} 代表 NC home
	 */
	public static String getExportRoot() {
		String root = FileStorageConfig.initConfigByChanged().getString(IConfiguration.KEY_IMEX_DIRECTORY);
		// A null configured value stays null, which sends createLogFile to its fallback.
		return StringUtils.replace(root, "${NCHOME}", FileStorageConfig.getNcHome());
	}

	public static File createLogFile(String prefix) throws IOException {
		String rootError = getExportRoot();
		File errorLog = null;
		// When no export directory is configured, logs go under the logfileLoc setting instead.
		if (StringUtils.isEmpty(rootError)) {
			rootError = FileStorageConfig.initConfig().getString(LOG_ROOT);
		}
		// Only the directories are created here; the file itself appears on the first write. For
		// the prefix error, the path is the root followed by /aefslogs/error.txt.
		errorLog = new File(new File(rootError + "/aefslogs"), prefix + ".txt");
		if (!errorLog.getParentFile().exists()) {
			errorLog.getParentFile().mkdirs();
		}
		
		return errorLog;
	}
	
	public static void writeErrorMsg(File logFile, String msg, boolean append) throws IOException {
		if (!logFile.getParentFile().exists()) {
			logFile.getParentFile().mkdirs();
		}
		BufferedWriter writer = null;
		try {
			// With append set to false, the file is truncated first; each message is written
			// followed by a line separator, in the platform default charset.
			writer = new BufferedWriter(new FileWriter(logFile, append));
			writer.write(msg);
			writer.newLine();
			writer.flush();
		} finally {
			if (writer != null) {
				// A failure while closing is swallowed so that it cannot replace an exception
				// thrown by the write.
				try {
					writer.close();
				} catch (IOException ioe) {
					//ignore
				}
			}
		}
	}
	
	/**
	 * 获取导出文件条数
	 * 
	 * @param queryParams 查询条件
	 * @return 符合条件的文件体记录数
	 */
	public static int getExportRowCount(QueryParams queryParams) {
		StringBuilder sb = new StringBuilder();
		// This counts body rows, not headers, so a header with several bodies is counted once for
		// each body.
		sb.append("select bap_fs_body.* from bap_fs_header,bap_fs_body")
			.append(" where bap_fs_header.guid=bap_fs_body.headid ");
		String exCondition = FsDbUtils.generateClauseSql(queryParams, "bap_fs_header", true);
		if (!StringUtils.isEmpty(exCondition)) {
			sb.append(" and ").append(exCondition);
		}
		
		String dsName = FileStorageConfig.initConfig().getUFSDsName();
		return FsDbUtils.getFileStorageService().getRowCount(dsName, sb.toString());
	}
	
	public static void iterImportFile(String imRootPath, List<String> result) throws IOException {
		iterFile(new File(imRootPath), result);
	}
	
	private static void iterFile(File rootFile, List<String> result) throws IOException {
		// A missing root returns quietly and leaves result unchanged, while an existing plain file
		// is rejected.
		if (!rootFile.exists()) {
			return;
		} else {
			if (!rootFile.isDirectory()) {
				throw new FileStorageException("Please choose a directory instead of file!");
			} else {
				File[] subFiles = rootFile.listFiles();
				for (File subFile : subFiles) {
					if (subFile.isDirectory()) {
						iterFile(subFile, result);
					} else {
						// Canonical paths are collected, and the .xsf match is case-sensitive, so
						// a file ending in .XSF is skipped.
						String canonicalPath = subFile.getCanonicalPath();
						if (canonicalPath.endsWith(".xsf")) {
							result.add(canonicalPath);
						}
					}
				}
			}
		}
	}
	
	private static boolean isNull(String attr) {
		return StringUtils.isEmpty(attr) || "null".equals(attr.toLowerCase());
	}
}
