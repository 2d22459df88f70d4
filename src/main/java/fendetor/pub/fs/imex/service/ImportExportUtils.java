/*
 * Static helpers for moving stored files in and out. The fetch methods join header and body
 * metadata rows, filtered by QueryParams and optionally paged for the configured database, and
 * hand the SQL to the metadata service to get FileImExVO arrays. Export and import go straight to
 * the IImExService from FsServiceUtil. The remaining methods create and write log files and scan a
 * directory tree for .xsf import files.
 */
package fendetor.pub.fs.imex.service;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import nc.jdbc.framework.exception.DbException;

import fendetor.pub.fs.domain.basic.QueryParams;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.util.FsDbUtils;
import fendetor.pub.fs.util.FsServiceUtil;

import org.apache.commons.lang3.StringUtils;

import uap.ae.pub.util.DBUtil;
import fendetor.pub.fs.console.FileStorageConfig;

public class ImportExportUtils {

	/**
	 * Configuration keys read through FileStorageConfig; EXPORT_ROOT, falling back to LOG_ROOT,
	 * locates the log folder.
	 */
	public final static String EXPORT_ROOT = "exportLoc";
	public final static String IMPORT_ROOT = "importLoc";
	public final static String LOG_ROOT = "logfileLoc";
	
	private ImportExportUtils(){
	}
	
	/**
	 * Unpaged query with plain column names; the filter built from queryParams is joined with
	 * "and" only when it is non-empty.
	 */
	public static FileImExVO[] fetchExImVOs(QueryParams queryParams) throws DbException {
		StringBuilder sb = new StringBuilder();
		sb.append(
				"select bap_fs_header.guid,bap_fs_header.name,bap_fs_header.module,")
				.append("bap_fs_header.path,bap_fs_header.creator,bap_fs_header.createtime,")
				.append("bap_fs_header.lastModifier,bap_fs_header.lastModifytime,bap_fs_header.fileVersion,")
				.append("bap_fs_header.fileSize,bap_fs_header.ext_tableName,")
				.append("bap_fs_header.ext_Type,bap_fs_header.ext_props, bap_fs_body.guid,")
				.append("bap_fs_body.headid,bap_fs_body.filetype,bap_fs_body.filesize,")
				.append("bap_fs_body.storepath,bap_fs_body.version from bap_fs_header,bap_fs_body ")
				.append(" where bap_fs_header.guid=bap_fs_body.headid ");
		String exCondition = FsDbUtils.generateClauseSql(queryParams,"bap_fs_header",true);
		if(!StringUtils.isEmpty(exCondition)){
			sb.append(" and ").append(exCondition);
		}
		
		IFileMetaImExService imExService = FsServiceUtil.getFileMetaImExService();
		return imExService.fetchExImVOs(sb.toString());
	}
	
	public static FileImExVO[] fetchExImVOs(QueryParams queryParams,int pageIndex,int pageSize) throws DbException {
		StringBuilder sb = new StringBuilder();
		// Aliases hguid/bguid and hfilesize/bfilesize separate header and body columns that share
		// a name, and this query also reads compressflag, cryptoflag and secretkey, which the
		// unpaged query leaves out.
		sb.append(
				"select bap_fs_header.guid hguid,name,module,")
				.append("path,creator,createtime,")
				.append("lastModifier,lastModifytime,fileVersion,")
				.append("bap_fs_header.fileSize hfilesize,ext_tableName,")
				.append("ext_Type,ext_props, bap_fs_body.guid bguid,")
				.append("headid,filetype,bap_fs_body.filesize bfilesize,")
				.append("storepath,version,compressflag,cryptoflag,secretkey from bap_fs_header,bap_fs_body ")
				.append(" where bap_fs_header.guid=bap_fs_body.headid ");
		String exCondition = FsDbUtils.generateClauseSql(queryParams,"bap_fs_header",true);
		if(!StringUtils.isEmpty(exCondition)){
			sb.append(" and ").append(exCondition);
		}
		FileStorageConfig config = FileStorageConfig.initConfig();
		String dsName = config.getUFSDsName();
		// The database type of the configured storage data source picks the paging SQL dialect.
		int dBType = DBUtil.getDBType(dsName);
		String pagedSQL;
		// Pages are 1-based and inclusive: pageIndex 3 with pageSize 20 gives rows 41 to 60; a
		// zero or negative value for either fetches every row unpaged.
		if(pageIndex>=1 && pageSize>=1){
			int fromIndex = pageSize * (pageIndex-1) + 1;
			int toIndex = pageSize * pageIndex;
			pagedSQL = DBUtil.genPageSQL(sb.toString(), dBType, fromIndex, toIndex);
		}else {
			pagedSQL =sb.toString();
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
	 * 获得记录导出日志的文件，名称由前缀生成
	 * @param prefix 文件名称前缀，建议为当前系统的date.getTime
	 * @return 日志文件
	 */	
	public static File createLogFile(String prefix) throws IOException {
		// Log files sit under the export root in an aefslogs subfolder, named prefix plus ".txt".
		// An empty export root gives way to the log root.
		String rootError = FileStorageConfig.initConfig().getString(EXPORT_ROOT);
		File errorLog = null;
		if (StringUtils.isEmpty(rootError)) {
			rootError = FileStorageConfig.initConfig().getString(LOG_ROOT);
		}
		errorLog = new File(new File(rootError + "/aefslogs"), prefix + ".txt");
		if (!errorLog.getParentFile().exists()) {
			errorLog.getParentFile().mkdirs();
		}
		return errorLog;
	}
	
	
	/**
	 * 写入日志信息
	 * @param logFile 事先建好的日志文件
	 * @param msg	写入的日志信息
	 * @throws IOException	文件流操作异常
	 */
	public static void writeErrorMsg(File logFile,String msg,boolean append) throws IOException {
        // The parent folder is made here as well, so a file not made by createLogFile can still be
        // written.
        if (!logFile.getParentFile().exists()) {
            logFile.getParentFile().mkdirs();
        }
        BufferedWriter writer = null;
        try {
            // With append false the file is truncated first; each call writes msg followed by one
            // line break.
            writer = new BufferedWriter(new FileWriter(logFile,append));
            writer.write(msg);
            writer.newLine();
            writer.flush();
        } finally {
            if (writer != null) {
                // A failing close is ignored, so an exception from write or flush is the one that
                // reaches the caller.
                try {
                    writer.close();
                } catch (IOException e) {}
            }
        }
    }
	
	/**
	 * 遍历一个指定目录下的所有导入文件
	 * 这里应该是以xsf作为结尾的文件
	 * 将所有的文件的物理路径加入到结果集中
	 * @param imRootPath
	 * @param result
	 */
	public static void iterImportFile(String imRootPath,List<String> result) throws IOException{
		iterFile(new File(imRootPath),result);
	}
	
	
	
	/**
	 * Recurses depth first; a missing root is skipped silently, but an existing path that is not a
	 * directory throws FileStorageException.
	 */
	private static void iterFile(File rootFile,List<String> result) throws IOException{
		if(!rootFile.exists())
			return;
		if(! rootFile.isDirectory()){
			throw new FileStorageException("Please choose a directory instead of file!");
		}
		File[] subFiles = rootFile.listFiles();
		String canonicalPath ;
		for(File subFile : subFiles){
			if(subFile.isDirectory()){
				iterFile(subFile,result);
			}else {
				// Canonical paths are collected, so results hold resolved absolute paths and the
				// .xsf check is case sensitive.
				canonicalPath = subFile.getCanonicalPath();
				if(canonicalPath.endsWith(".xsf")){
					result.add(canonicalPath);
				}
			}
		}
	}
	
	private static boolean isNull(String attr){
		return StringUtils.isEmpty(attr) || "null".equals(attr.toLowerCase());
	}
}
