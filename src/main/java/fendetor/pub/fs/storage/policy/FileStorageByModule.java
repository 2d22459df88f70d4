/*
 * Builds storage paths grouped by module code with no date folders. Disk paths start with the
 * configured root and FTP paths start with "/". Both get their module folder and generated name
 * from generatePathByModule, which calls generateRelativePath. The Ncc methods ignore generated
 * names and place the file at module + target folder + target file name. Disk paths add the root
 * and FTP paths add a leading "/". replaceSeparator turns every backslash into a forward slash.
 */
package fendetor.pub.fs.storage.policy;

import nc.vo.ml.NCLangRes4VoTransl;

import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.util.FileStorageUtil;

import org.apache.commons.lang3.StringUtils;

import uap.ae.pub.util.MD5Utils;
import fendetor.pub.fs.console.FileStorageConfig;

public class FileStorageByModule implements IFileStoragePolicy {

	/**
	 * 获取磁盘文件存储路径
	 * 
	 * @param module
	 * @param fileName
	 * @param isCompress
	 * @return
	 */
	@Override
	public String getDiskStorePath(String module, String fileName,
			boolean isCompress) {
		String rootPath = FileStorageConfig.initConfig().getString(
				"ufs.config.disk.directory");

		// An empty root directory in the configuration stops path building with an exception.
		if (StringUtils.isEmpty(rootPath)) {
			throw new FileStorageException("Plaese config file store path on disk.");
		}
		// Adding the separator before normalizing means a root like "E:\files" ends as
		// "E:/files/".
		if (!rootPath.endsWith("/") && !rootPath.endsWith("\\")) {
			rootPath = rootPath + "/";
		}
		// 将所有的反斜杠替换成斜杠
		rootPath = replaceSeparator(rootPath);
		return rootPath + generatePathByModule(module, fileName, isCompress);
	}

	/**
	 * 获取Ftp远程文件路径
	 * 
	 * @param module
	 * @param fileName
	 * @return
	 */
	@Override
	public String getFtpStorePath(String module, String fileName) {
		// ftp不允许中括号，故替换掉
		fileName = fileName.replace("[", "(");
		fileName = fileName.replace("]", ")");
		return "/" + generatePathByModule(module, fileName, false);
	}

	/**
	 * 按照 系统code/相对路径 生成路径
	 * 
	 * @param module
	 * @param fileName
	 * @param isCompress
	 * @return
	 */
	private String generatePathByModule(String module, String fileName,
			boolean isCompress) {

		// An empty module code is stored under the "default" folder.
		if (StringUtils.isEmpty(module)) {
			module = "default";
		}

		if (StringUtils.isEmpty(fileName)) {
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes()
					.getStrByID("0302001_0", "00302001-0016"));
		}

		StringBuilder sb = new StringBuilder();
		sb.append(module).append("/");
		if (isCompress) {
			// Only the text before the first dot is kept, so "a.tar.gz" becomes "a.zip".
			fileName = fileName.split("\\.")[0] + ".zip";
		}

		sb.append(generateRelativePath(fileName));
		sb.append(fileName);
		return sb.toString();
	}
	
	@Override
	public String generateRelativePath(String fileName) {
		// The name is split at its last dot. The prefix is MD5-hashed behind the current time and
		// the extension is kept when it is non-empty. For "plan.docx" this gives "<time>_<md5 of
		// plan>.docx".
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

		if (StringUtils.isEmpty(rootPath)) {
			throw new FileStorageException("Plaese config file store path on disk.");
		}
		if (!rootPath.endsWith("/") && !rootPath.endsWith("\\")) {
			rootPath = rootPath + "/";
		}
		// targetPath must be non-null. Wrapping it in separators keeps one slash on each side when
		// it is joined with module and targetFileName.
		if (!targetPath.endsWith("/") && !targetPath.endsWith("\\")) {
			targetPath = targetPath + "/";
		}
		if (!targetPath.startsWith("/") && !targetPath.startsWith("\\")) {
			targetPath = "/" + targetPath;
		}
		// 将所有的反斜杠替换成斜杠
		rootPath = replaceSeparator(rootPath);
		targetPath = replaceSeparator(targetPath);
		return rootPath + module + targetPath + targetFileName;	
	}
	
	/**
	 * 获取Ftp远程文件路径
	 * 
	 * @param module
	 * @param fileName
	 * @param targetPath
	 * @param targetFileName
	 * @return
	 */
	@Override
	public String getNccFtpStorePath(String module, String fileName,
			String targetPath, String targetFileName) {
		// ftp不允许中括号，故替换掉
		fileName = fileName.replace("[", "(");
		fileName = fileName.replace("]", ")");
		return "/" + nccgeneratePath(module, fileName, targetPath,
				targetFileName);
	}
	
	/**
	 * fileName is only checked for emptiness and is not part of the result. For module "hr",
	 * targetPath "docs\2" and targetFileName "x.pdf" the steps give "/docs\2/", then "/docs/2/",
	 * and return "hr/docs/2/x.pdf". Callers add the leading slash.
	 */
	private String nccgeneratePath(String module, String fileName,
			String targetPath, String targetFileName) {
		if (StringUtils.isEmpty(fileName)) {
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes()
					.getStrByID("0302001_0", "00302001-0016"));
		}
		if (!targetPath.endsWith("/") && !targetPath.endsWith("\\")) {
			targetPath = targetPath + "/";
		}
		if (!targetPath.startsWith("/") && !targetPath.startsWith("\\")) {
			targetPath = "/" + targetPath;
		}
		targetPath = replaceSeparator(targetPath);

		if (StringUtils.isEmpty(module)) {
			module = "default"; // 默认系统编码
		}
		return module + targetPath + targetFileName;
	}
	
	/**
	 * The regex "\\\\" matches a single backslash, so each one is replaced individually.
	 */
	private String replaceSeparator(String targetPath) {
		// 将所有的反斜杠替换成斜杠
		return targetPath.replaceAll("\\\\", "/");
	}

}
