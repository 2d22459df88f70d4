/*
 * Contract for turning a module code and file name into disk or FTP storage paths. The Ncc methods
 * instead place a file at a caller-given target folder and file name.
 */
package fendetor.pub.fs.storage.policy;

/**
 * 文件存储路径策略接口
 */
public interface IFileStoragePolicy {
	
	 public String getNccDiskStorePath(String module, String fileName,
	 String targetPath, String targetFileName);
	 public String getDiskStorePath(String module, String fileName,boolean isCompress);
	 public String getNccFtpStorePath(String module, String fileName,
	 String targetPath, String targetFileName);
	 public String getFtpStorePath(String module, String fileName);
	
	 /**
	  * 根据文件名生成相对路径
	  * @param fileName
	  * @return
	  */
	 public String generateRelativePath(String fileName);
}
