/*
 * A singleton facade that stores files through FileStorageClient under a fixed store name and
 * keeps an NCCFsFileVo record for each stored file through INCCFileService, which is looked up via
 * NCLocator on every call. The path-based public methods first normalize the directory with
 * validatePath and then address the file as directory + "/" + name. An upload inserts a record
 * only when none exists, while a download or delete needs exactly one matching record. Other
 * helpers copy a folder's files below NC home, clear local temp files and create local files or
 * directories.
 */
package fendetor.fs.fileservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.common.RuntimeEnv;
import nc.vo.pub.lang.UFDateTime;

import fendetor.fs.fileservice.vo.NCCFsFileVo;
import fendetor.pub.fs.client.FileStorageClient;
import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.util.FsLogger;

import org.springframework.util.StringUtils;

public final class NCCFileService {
	private NCCFileService() {
		// 为了防止外部实例化，需要构造函数私有化
	}

	/**
	 * The enum holder creates the instance when Singleton is first initialised, and the JVM does
	 * that only once.
	 */
	public static NCCFileService getInstance() {
		return Singleton.INSTANCE.getInstance();
	}

	/**
	 * Every FileStorageClient call passes this store name as its first argument.
	 */
	private String ncccloudfsdir = "ncccloudfs_tmp";

	private enum Singleton {
		INSTANCE;
		private NCCFileService instance;

		private Singleton() {
			instance = new NCCFileService();
		}

		public NCCFileService getInstance() {
			return instance;
		}

	}

	/**
	 * 上传本地文件
	 * 
	 * @param localPath
	 *            本地文件路径
	 * @param localName
	 *            本地文件名
	 * @param targetPath
	 *            上传到云端后的路径设置 格式：/filepath1/filepath2/filepath3 filename
	 * @return 成功后返回云端的文件的上传地址。此地址要存储到文件管理中
	 */
	public String uploadFile(String localPath, String localName, String targetPath) throws Exception {
		// A null or empty argument is logged and rejected before the file system or storage is
		// touched.
		if (StringUtils.isEmpty(targetPath) || StringUtils.isEmpty(localName) || StringUtils.isEmpty(localPath)) {
			FsLogger.error(" param has error!!!  targetPath=" + targetPath + "localName=" + localName + "localPath="
					+ localPath);
			throw new Exception(
					" param has error!!!  targetPath=" + targetPath + "localName=" + localName + "localPath=" + localPath);
		}
		// For example, "a\\b\\" with "x.txt" becomes "/a/b" and the storePath "/a/b/x.txt".
		targetPath = validatePath(targetPath);
		String storePath = targetPath + "/" + localName;
		File tempFile = new File(localPath, localName);
		// A missing local file or a directory yields null, with no upload and no record.
		if (tempFile.exists() && tempFile.isFile()) {
			InputStream inStream = null;
			inStream = new FileInputStream(tempFile);
			FileHeader header;
			try {
				header = FileStorageClient.getInstance().uploadNewVersionFile(ncccloudfsdir, storePath,
						inStream);
			} finally {
				// The stream is closed even when the upload throws.
				inStream.close();
			}

			if (header != null) {
				// When a record already exists for this path and name, nothing is inserted, but
				// the store path is still returned.
				NCCFsFileVo[] filevos = getFileService().queryFtpFileVo(targetPath, localName);
				if (filevos != null && filevos.length > 0) {
				} else {
					// 存云中上传地址
					NCCFsFileVo ftpFileVo = new NCCFsFileVo();
					ftpFileVo.setFilepath(targetPath);
					ftpFileVo.setFilename(localName);
					ftpFileVo.setCreatetime(new UFDateTime().toLocalString());
					getFileService().insertFTPFile(ftpFileVo);
				}
				return storePath;
			}
		}
		return null;
	}

	/**
	 * 上传本地文件
	 * 
	 * @param inputStream
	 *            文件流
	 * @param targetPath
	 *            上传到云端后的路径设置 格式：/filepath1/filepath2/filepath3 filename
	 * @param targetFileName
	 *            文件名
	 * @return 成功后返回云端的文件的上传地址。此地址要存储到文件管理中
	 */
	public String uploadFile(InputStream inputStream, String targetPath, String targetFileName) throws Exception {

		if (StringUtils.isEmpty(targetPath) || StringUtils.isEmpty(targetFileName)) {
			FsLogger.error(" param has empty!!!  targetPath=" + targetPath + "targetFileName=" + targetFileName);
			throw new Exception(
					" param has empty!!!  targetPath=" + targetPath + "targetFileName=" + targetFileName);
		}
		targetPath = validatePath(targetPath);
		String storePath = targetPath + "/" + targetFileName ;
		// This method does not close inputStream; the caller owns it, as uploadToFtp shows.
		FileHeader header = FileStorageClient.getInstance().uploadNewVersionFile(ncccloudfsdir, storePath, inputStream);
		if (header != null) {
			// A record is added only when none exists, so repeated uploads of one path and name
			// leave one record.
			NCCFsFileVo[] filevos = getFileService().queryFtpFileVo(targetPath, targetFileName);
			if (filevos != null && filevos.length > 0) {
				return storePath;
			}

			// 存云中上传地址
			NCCFsFileVo ftpFileVo = new NCCFsFileVo();
			ftpFileVo.setFilepath(targetPath);
			ftpFileVo.setFilename(targetFileName);
			ftpFileVo.setCreatetime(new UFDateTime().toLocalString());
			getFileService().insertFTPFile(ftpFileVo);
			// 存储路径
			return storePath;
		}
		// 上传未返回文件头时返回null
		return null;
	}

	/**
	 * 下载文件
	 * 
	 * @param targetPath
	 *            文件地址
	 * @param targetFileName
	 *            文件名
	 * @param outputStream
	 *            文件流
	 * @return true 成功，false失败
	 */
	public boolean downloadFile(String targetPath, String targetFileName, OutputStream outputStream) throws Exception {
		if (StringUtils.isEmpty(targetPath) || StringUtils.isEmpty(targetFileName)) {
			FsLogger.error(" param has empty!!!  targetPath=" + targetPath + "targetFileName=" + targetFileName);
			throw new Exception(
					" param has empty!!!  targetPath=" + targetPath + "targetFileName=" + targetFileName);
		}
		targetPath = validatePath(targetPath);
		NCCFsFileVo[] filevos = getFileService().queryFtpFileVo(targetPath, targetFileName);

		// With zero or several records, false is returned without reading storage; true means only
		// that the download call returned without throwing.
		if (filevos != null && filevos.length == 1) {
			String storeFilePath = targetPath + "/" + targetFileName;
			FileStorageClient.getInstance().nccdownloadByFilePath(ncccloudfsdir, storeFilePath, outputStream);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 删除文件
	 * 
	 * @param targetPath
	 *            文件地址
	 * @param targetFileName
	 *            文件名
	 * @return true 成功，false失败
	 */
	public boolean deleteFile(String targetPath, String targetFileName) throws Exception {
		if (StringUtils.isEmpty(targetPath) || StringUtils.isEmpty(targetFileName)) {
			FsLogger.error(" param has empty!!!  targetPath=" + targetPath + "targetFileName=" + targetFileName);
			throw new Exception(
					" param has empty!!!  targetPath=" + targetPath + "targetFileName=" + targetFileName);
		}
		targetPath = validatePath(targetPath);

		NCCFsFileVo[] filevos = getFileService().queryFtpFileVo(targetPath, targetFileName);
		if (filevos != null && filevos.length == 1) {
			String storeFilePath = targetPath + "/" + targetFileName;
			// The record is removed only after storage reports the delete; otherwise false is
			// returned and the record is kept.
			boolean flag = FileStorageClient.getInstance().nccdeleteFile(ncccloudfsdir, storeFilePath);
			if (flag) {
				// 云盘删除成功，删除数据库中数据
				return getFileService().deleteFilebyPathAndName(targetPath, targetFileName);
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * 按照文件目录查询文件
	 * 
	 * @param filepath
	 *            文件目录
	 * @return 该目录下的文件
	 */
	public NCCFsFileVo[] queryFilesByPath(String filepath) throws Exception {

		if (StringUtils.isEmpty(filepath)) {
			FsLogger.error(" param has empty!!!  filepath=" + filepath);
			throw new Exception(" param has empty!!!  filepath=" + filepath);
		}
		filepath = validatePath(filepath);
		return getFileService().queryFtpFileVo(filepath);

	}

	private INCCFileService getFileService() {
		return NCLocator.getInstance().lookup(INCCFileService.class);
	}
	
	/**
	 * Copies every file recorded under filePath to the same relative path under NC home. It
	 * returns "" when all succeed, otherwise the last error message, so an early failure can be
	 * masked by a later one.
	 */
	public String downloadFile(String filePath,String fileName)
	{
	    String message = "";
        NCCFsFileVo[] fileVOs;
        try
        {
            // A null filePath throws inside this try, so it yields the folder message as well;
            // "docs\\a" is queried as "/docs/a".
            fileVOs = NCCFileService.getInstance().queryFilesByPath(
                    "/" + filePath.replace("\\", "/"));
        }
        catch (Exception e1)
        {
            message = "文件夹不存在";
            return message;
        }

        if (fileVOs == null || fileVOs.length == 0)
        {
            message = "文件夹不存在";
            return message;
        }
        for(NCCFsFileVo file : fileVOs)
        {
            String ncHome = RuntimeEnv.getInstance().getNCHome();
            // For example, NC home "/nchome", path "/docs/a" and name "x.txt" give
            // "/nchome/docs/a/x.txt".
            File fileDownload = new File(ncHome + file.getFilepath() + File.separator + file.getFilename());
            // A record whose path or name resolves outside NC home, for example through "..", is
            // skipped with a message, and the loop goes on with the next file.
            if (!isInsideDir(new File(String.valueOf(ncHome)), fileDownload))
            {
                message = "文件路径不合法";
                FsLogger.error(message + ": " + file.getFilepath() + "/" + file.getFilename());
                continue;
            }
            // The parent directories must exist before FileOutputStream can create the file.
            fileDownload.getParentFile().mkdirs();
            OutputStream outputStream = null;
            try
            {
                outputStream = new FileOutputStream(fileDownload);
                NCCFileService.getInstance().downloadFile(file.getFilepath(), file.getFilename(), outputStream);
            }
            catch (Exception e)
            {

                FsLogger.error(e.getMessage());
                message = e.getMessage();
            }
            finally
            {
                try
                {
                    if (outputStream != null)
                    {
                        // Each stream is flushed and closed here, even when its download threw.
                        outputStream.flush();
                        outputStream.close();
                    }
                }
                catch (IOException e)
                {
                    FsLogger.error(e.getMessage());
                    message = e.getMessage();
                }
            }
        }
        return message ;
	}
	
	/**
	 * Canonical paths resolve "." and ".." segments before the prefix test, and the appended
	 * separator keeps a sibling such as "/nchome2" from matching "/nchome"; an IOException counts
	 * as outside.
	 */
	private boolean isInsideDir(File baseDir, File target)
	{
	    try
	    {
	        String basePath = baseDir.getCanonicalPath();
	        String targetPath = target.getCanonicalPath();
	        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
	        return targetPath.startsWith(prefix);
	    }
	    catch (IOException e)
	    {
	        FsLogger.error(e.getMessage());
	        return false;
	    }
	}

	/**
	 * Deletes the given file if present, then always removes the whole NCCUnloadFileTemp tree
	 * under NC home, including the folder itself.
	 */
	public void deleteTempFile(String fileNameWithPath)
    {
        File file = new File(fileNameWithPath);
        if (file.exists())
        {
            file.delete();
        }
        String filePath = RuntimeEnv.getInstance().getNCHome() + File.separator + "NCCUnloadFileTemp" ;
        deleteSubFile(filePath);
    }
	
	/**
	 * Children are deleted before their directory, because File.delete does not remove a non-empty
	 * directory.
	 */
	public void deleteSubFile(String fileNameWithPath)
    {
        File fileSub = new File(fileNameWithPath);
        if (fileSub.exists())
        {
            if (fileSub.isDirectory() )
            {
                if(fileSub.list().length>0)
                {
                    for(String filePath:fileSub.list())
                    {
                        deleteSubFile(fileNameWithPath + File.separator + filePath);
                    }
                }
            }
            fileSub.delete();
        }
    }
	/**
	 * 用于读取本地以流形式写入云端方法
	 * @param fullPath 本地路径
	 * @param filePath 目的路径
	 * @param fileName 文件名
	 * @return 文件上传成功与否的标志
	 */
    public boolean uploadToFtp(String fullPath , String filePath , String fileName) throws Exception
    {
        File file = new File(fullPath);
        InputStream inStream = new FileInputStream(file);

        String result;
        try {
            // Backslashes become slashes here, and uploadFile normalizes the path further.
            result = NCCFileService.getInstance().uploadFile(inStream, filePath.replace("\\", "/"), fileName);
        } finally {
            inStream.close();
        }
        // The stream uploader returns null when the upload gives no header.
        return result != null ? true : false;

    }
    
    /**
     * 用于判读此path底相关文件嫩否存在
     */
    public void judeFileExists(File file) {
    	// Creates missing parent directories first. A name that contains a "." after its first
    	// character becomes an empty file, and any other name becomes a directory.
    	File fileRoot = new File(file.getParent());
        if(!fileRoot.exists()) {
        	fileRoot.mkdirs();
        }
        
        if (!file.exists()) {
            try {
                // For example, "a.txt" becomes a file, while ".cfg" (dot at index 0) and "logs"
                // become directories.
                if (file.getName().indexOf(".") > 0)  {
                    file.createNewFile();
                } else {
                    file.mkdir();
                }
            } catch (IOException e)
            {
            	// The IOException is only logged, so the caller gets no signal.
            	FsLogger.error(e.getMessage());
            }

        }
    }
	/**
	 * 验证路劲是否合乎标准
	 */
	private String validatePath(String targetPath) {
		// Spaces are stripped only when the path had backslashes: "a b\\c" becomes "ab/c", but "a
		// b/c" keeps its space.
		if (targetPath.contains("\\")) {
			targetPath = targetPath.replaceAll("\\\\", "/").replace(" ", "");
		}
		if (targetPath.contains("//")) {
			targetPath = replacePath(targetPath);
		}

		// After collapsing, one leading slash is ensured and one trailing slash dropped: "x//y/"
		// becomes "/x/y", and "/" becomes "".
		if (!targetPath.startsWith("/")) {
			targetPath = "/" + targetPath;
		}

		if (targetPath.endsWith("/")) {
			targetPath = targetPath.substring(0, targetPath.length() - 1);
		}
		return targetPath;
	}

	/**
	 * 递归替换targetetPath 中‘//’
	 */
	private String replacePath(String path) {
		// One replace pass turns "///" into "//", so the method recurses until no double slash
		// remains.
		if (path.contains("//")) {
			path = path.replace("//", "/");
			path = replacePath(path);
		}
		return path;
	}

}
