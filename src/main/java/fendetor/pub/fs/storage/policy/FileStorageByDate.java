/*
 * Builds storage paths that file each upload under year/month/day/module folders with a name of
 * the form time_hash.ext. Disk paths put the configured root directory in front, normalized to
 * forward slashes. FTP paths put a leading slash in front instead. Both go through
 * generatePathByModule, which picks the date folder and module and then calls generateRelativePath
 * for the file name. getNccDiskStorePath skips that naming and joins root, module, a caller-given
 * target folder and target file name.
 */
package fendetor.pub.fs.storage.policy;

import nc.vo.ml.NCLangRes4VoTransl;
import nc.vo.pub.lang.UFDateTime;

import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.util.FileStorageUtil;

import org.apache.commons.lang3.StringUtils;

import uap.ae.pub.util.MD5Utils;
import uap.ae.pub.util.StringUtil;
import fendetor.pub.fs.console.FileStorageConfig;

public class FileStorageByDate implements IFileStoragePolicy {

	@Override
	public String getDiskStorePath(String module, String fileName,
			boolean isCompress) {
		// The root directory is required; an empty or unset value stops path building with an
		// exception.
		String rootPath = FileStorageConfig.initConfig().getString(
				"ufs.config.disk.directory");
		if (StringUtil.isEmpty(rootPath)) {
			throw new FileStorageException("Plaese config file store path on disk.");
		}
		// The trailing separator is added before backslashes are normalized, so "D:\store" becomes
		// "D:\store/" and then "D:/store/".
		if (!rootPath.endsWith("/") && !rootPath.endsWith("\\")) {
			rootPath = rootPath + "/";
		}
		// 将所有的反斜杠替换成斜杠
		rootPath = rootPath.replaceAll("\\\\", "/");
		return rootPath
				+ generatePathByModule(module, fileName, isCompress);
	}

	@Override
	public String getFtpStorePath(String module, String fileName) {
		// ftp不允许中括号，故替换掉
		fileName = fileName.replace("[", "(");
		fileName = fileName.replace("]", ")");
		return "/" + generatePathByModule(module, fileName, false);
	}

	/**
	 * 按照 年/月/日/系统code/时间_文件名MD5 生成路径
	 * 
	 * @param module
	 * @param fileName
	 * @param isCompress
	 * @return
	 */
	private String generatePathByModule(String module, String fileName,
			boolean isCompress) {
		if (StringUtils.isEmpty(module)) {
			module = "default"; // 默认系统编码
		}

		if (StringUtils.isEmpty(fileName)) {
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes()
					.getStrByID("0302001_0", "00302001-0016"));
		}

		// The date is read at call time, so the same file stored on different days gets different
		// folders. Its parts are appended as plain ints with no zero padding.
		UFDateTime date = new UFDateTime();
		int year = date.getYear();
		int month = date.getMonth();
		int day = date.getDay();

		StringBuilder sb = new StringBuilder();
		sb.append(year).append("/").append(month).append("/").append(day)
				.append("/").append(module).append("/");

		if (isCompress) {
			// Everything after the first dot is dropped, so "report.v2.pdf" becomes "report.zip".
			fileName = fileName.split("\\.")[0] + ".zip";
		}

		sb.append(generateRelativePath(fileName));

		return sb.toString();
	}

	@Override
	public String generateRelativePath(String fileName) {
		// The split is at the last dot. For "a.b.txt" the prefix "a.b" is hashed and "txt" is
		// kept, giving something like "<time>_<md5>.txt". With no dot, or a trailing dot, no
		// extension is added.
		int index = fileName.lastIndexOf(".");
		String prefixName;
		String suffixName;
		if (index == -1) {
			prefixName = fileName;
			suffixName = null;
		} else {
			prefixName = fileName.substring(0, index);
			suffixName = fileName.substring(index + 1, fileName.length());
		}
		StringBuilder sb = new StringBuilder();
		sb.append(FileStorageUtil.getCurrTime()).append("_")
				.append(MD5Utils.encrypt(prefixName));
		if (StringUtils.isNotEmpty(suffixName)) {
			sb.append(".").append(suffixName);
		}
		return sb.toString();
	}

	@Override
	public String getNccDiskStorePath(String module, String fileName,
			String targetPath, String targetFileName) {
		String rootPath = FileStorageConfig.initConfig().getString(
				"ufs.config.disk.directory");
		if (StringUtil.isEmpty(rootPath)) {
			throw new FileStorageException("Plaese config file store path on disk.");
		}
		if (!rootPath.endsWith("/") && !rootPath.endsWith("\\")) {
			rootPath = rootPath + "/";
		}
		// targetPath must be non-null. It is forced to start and end with a separator so that
		// module and targetFileName each join with exactly one slash.
		if (!targetPath.endsWith("/") && !targetPath.endsWith("\\")) {
			targetPath = targetPath + "/";
		}
		if (!targetPath.startsWith("/") && !targetPath.startsWith("\\")) {
			targetPath = "/" + targetPath;
		}
		// 将所有的反斜杠替换成斜杠
		rootPath = rootPath.replaceAll("\\\\", "/");
		targetPath = targetPath.replaceAll("\\\\", "/");
		return rootPath + module + targetPath + targetFileName;
	}

	@Override
	public String getNccFtpStorePath(String module, String fileName,
			String targetPath, String targetFileName) {
		return null;
	}

}
