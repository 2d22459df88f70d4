/*
 * Front end for file storage: each call builds an IFileTransfer by reflection and delegates to it.
 * The transfer class follows the configured store type, defaulting to disk. The client's bucket is
 * used only by overloads without a bucket argument. The URL builders do not touch storage; they
 * join UfsHostURI service addresses with paths and query parameters, and a null or empty bucket
 * becomes default.
 */
package fendetor.pub.fs.client;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import nc.vo.ml.NCLangRes4VoTransl;

import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.domain.ext.IFileStorageExt;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.prop.service.FsPropertyReader;
import fendetor.pub.fs.util.FsLogger;

import org.apache.commons.lang3.StringUtils;

public final class FileStorageClient {

    /**
     * Store-type key to transfer class name: ftp maps to FtpFileTransfer, while disk and default
     * both map to RestFileTransfer.
     */
    private Map<String, String> fileTransferMap;

    /**
     * Bucket for the overloads without a bucket argument; it starts as "default" and changes only
     * through setbucket.
     */
    private String bucket;

    private FileStorageClient() {

        bucket = "default";

        fileTransferMap = new HashMap<String, String>();
        fileTransferMap.put("ftp",
                FtpFileTransfer.class.getName());
        fileTransferMap.put("disk",
                RestFileTransfer.class.getName());
        fileTransferMap.put("default",
                RestFileTransfer.class.getName());
    }

    public void setbucket(String bucket) {
        this.bucket = bucket;
    }

    public String getbucket() {
        return this.bucket;
    }

    /**
     * Builds a fresh client on each call, so a bucket set through setbucket affects only that
     * client object.
     */
    public static FileStorageClient getInstance() {
        return new FileStorageClient();
    }

    public IFileTransfer getFileTransfer() {
        return this.getFileTransfer(this.bucket);
    }

    public IFileTransfer getFileTransfer(String bucket) {
        // The class is chosen from the configured store type, never from the bucket; the bucket
        // only goes to the constructor.
        String clzName = getTransferType();
        IFileTransfer fileTransfer = null;

        try {
            @SuppressWarnings("unchecked")
            Class<IFileTransfer> clz = (Class<IFileTransfer>) Class
                    .forName(clzName);
            // Requires a constructor taking one String; setAccessible allows a non-public one. Any
            // reflection failure, including an exception thrown inside that constructor, becomes a
            // FileStorageException that names the bucket, while the cause is only logged.
            Constructor<IFileTransfer> con = clz
                    .getDeclaredConstructor(String.class);
            con.setAccessible(true);
            fileTransfer = con.newInstance(bucket);
        } catch (Exception e) {
            FsLogger.error("Instantiation IFileTransfer Error.", e);
            throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes()
                    .getStrByID("0302001_0", "00302001-1001",null,new String[] { bucket }));
        }

        return fileTransfer;
    }

    public IFileTransfer getFileTransfer(String ufsHost, String ufsPort,
            String bucket) {
        // Always RestFileTransfer, whatever store type is configured, built from host, port and
        // bucket through a three-String constructor.
        String clzName = RestFileTransfer.class.getName();
        IFileTransfer fileTransfer = null;

        try {
            @SuppressWarnings("unchecked")
            Class<IFileTransfer> clz = (Class<IFileTransfer>) Class
                    .forName(clzName);
            Constructor<IFileTransfer> con = clz
                    .getDeclaredConstructor(new Class<?>[] { String.class,
                            String.class, String.class });
            con.setAccessible(true);
            fileTransfer = con.newInstance(new Object[] {
                    ufsHost, ufsPort, bucket });
        } catch (Exception e) {
            FsLogger.error("Instantiation IFileTransfer Error.", e);
            throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes()
                    .getStrByID("0302001_0", "00302001-1002", null, new String[] {
                            ufsHost, ufsPort, bucket }));
        }

        return fileTransfer;
    }

	private String getTransferType() {

		// 读取配置的存储方式，未配置时按磁盘存储处理

		String storeType = FsPropertyReader.getInstance().readConf(
				"ufs.config.base.storetype");

		// A missing or empty setting counts as disk, which resolves to RestFileTransfer.
		if (StringUtils.isEmpty(storeType)) {
			storeType = "disk";
		}

		String clzName = this.fileTransferMap.get(storeType);
		// A store type other than ftp, disk or default finds no class name and fails here with a
		// localized message.
		if (StringUtils.isEmpty(clzName)) {
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes()
					.getStrByID("0302001_0", "00302001-1003"));
		}
		return clzName;
	}

    /**
     * Like every operation below, this builds a new transfer object through reflection before
     * delegating; nothing is cached between calls.
     */
    public FileHeader uploadFile(String bucket, String fileName,
            InputStream inStream, boolean override, IFileStorageExt... fileExt) {
        // Upload passes mode 0. updateFile passes 2, and updateExtProps passes 1 with a null
        // stream. Both of these also pass override true.
        return this.getFileTransfer(bucket).upload(bucket, fileName, inStream,
                override, 0, fileExt);
    }

    public FileHeader uploadFile(String fileName, InputStream inStream,
            boolean override, IFileStorageExt... fileExt) {
        return this.getFileTransfer().upload(fileName, inStream, override,
                0, fileExt);
    }

    public FileHeader uploadNewVersionFile(String bucket, String filePath,
            InputStream inStream) {
        return this.getFileTransfer(bucket).uploadNewVersionFile(bucket,
                filePath, inStream);
    }

    public void deleteFile(String bucket, String filePath) {
        this.getFileTransfer(bucket).remove(filePath);
    }

    public void deleteFile(String filePath) {
        this.getFileTransfer().remove(filePath);
    }

    public void downloadByFilePath(String bucket, String filePath,
            OutputStream outStream) {
        this.getFileTransfer(bucket).download(filePath, outStream);
    }

    public void downloadByFilePath(String filePath, OutputStream outStream) {
        this.getFileTransfer().download(filePath, outStream);
    }

    public void downloadByFilePath(String bucket, String filePath,
            OutputStream outStream, long startPosition, long endPosition) {
        this.getFileTransfer(bucket).download(filePath, outStream, startPosition,
                endPosition);
    }

    public void downloadByFilePath(String filePath, OutputStream outStream,
            long startPosition, long endPosition) {
        this.getFileTransfer().download(filePath, outStream, startPosition,
                endPosition);
    }

    public String getFileName(String bucket, String filePath) {
        FileHeader[] fileHeader = this.getFileTransfer(bucket).queryHeader(new String[] {
                filePath });
        // Only the first header is read; an empty result array throws
        // ArrayIndexOutOfBoundsException.
        return fileHeader[0].getName();
    }

    public String getFileName(String filePath) {
        FileHeader[] fileHeader = this.getFileTransfer().queryHeader(new String[] {
                filePath });
        return fileHeader[0].getName();
    }

    public FileHeader updateFile(String bucket, String filePath,
            InputStream inStream) {
        return this.getFileTransfer(bucket).upload(bucket, filePath, inStream, true,
                2);
    }

    public FileHeader updateFile(String filePath, InputStream inStream) {
        return this.getFileTransfer().upload(filePath, inStream, true,
                2);
    }

    public FileHeader updateExtProps(String bucket, String filePath,
            IFileStorageExt... fileExt) {
        // Sends no stream, only the extension properties, with override true and mode 1.
        return this.getFileTransfer(bucket).upload(bucket, filePath, null, true,
                1, fileExt);
    }

    public FileHeader updateExtProps(String filePath, IFileStorageExt... fileExt) {
        return this.getFileTransfer().upload(filePath, null, true,
                1, fileExt);
    }

    @Deprecated
    public String getUploadURL(String bucket) {
        // A null or empty bucket becomes "default" before the service URL is looked up.
        bucket = this.verifyBucket(bucket);
        return UfsHostURI.getServiceURL(bucket, null);
    }

    public String getUploadURL(String bucket, String clientIP) {
        bucket = this.verifyBucket(bucket);
        return UfsHostURI.getServiceURL(bucket, clientIP);
    }

    @Deprecated
    public String getDownloadURL(String bucket, String filePath) {
        return this.getDownloadURL(bucket, filePath, false, null);
    }

    public String getDownloadURL(String bucket, String filePath, String clientIP) {
        return this.getDownloadURL(bucket, filePath, false, clientIP);
    }

    @Deprecated
    public String getViewURL(String bucket, String filePath) {
        return getDownloadURL(bucket, filePath, true, null);
    }

    public String getViewURL(String bucket, String filePath, String clientIP) {
        return getDownloadURL(bucket, filePath, true, clientIP);
    }

    private String getDownloadURL(String bucket, String filePath,
            boolean isView, String clientIP) {
        bucket = this.verifyBucket(bucket);
        // For bucket null and filePath a/b.txt, the bucket becomes default, and the result is that
        // bucket's service URL followed by /a/b.txt?isView=false. getViewURL gives isView=true.
        // filePath is appended as given.
        return new StringBuilder().append(UfsHostURI.getServiceURL(bucket, clientIP)).append("/").append(filePath).append("?").append("isView").append("=").append(isView).toString();
    }

    @Deprecated
    public String getBillURL(String bucket, String billItem) {
        bucket = this.verifyBucket(bucket);
        // Result has the form service URL, then ?billitem=, billItem as given, and &isbill=true;
        // the deprecated form passes a null client IP.
        return new StringBuilder().append(UfsHostURI.getServiceURL(bucket, null)).append("?").append("billitem").append("=").append(billItem).append("&").append("isbill").append("=true").toString();
    }

    public String getBillURL(String bucket, String billItem, String clientIP) {
        bucket = this.verifyBucket(bucket);
        return new StringBuilder().append(UfsHostURI.getServiceURL(bucket, clientIP)).append("?").append("billitem").append("=").append(billItem).append("&").append("isbill").append("=true").toString();
    }

    public String getUploadSwfURL(String clientIP) {
        // The fixed path is appended directly after the connection URI, with no separator
        // inserted.
        return new StringBuilder().append(UfsHostURI.getConnURI(clientIP)).append("fs/lfw/uploadify.swf").toString();
    }

    private String verifyBucket(String bucket) {
        return StringUtils.isEmpty(bucket) ? "default"
                : bucket;
    }

    /**
     * NCCloud专用文件下载方法
     * @param bucket
     * @param filePath
     * @param outStream
     */
    public void nccdownloadByFilePath(String bucket, String filePath, OutputStream outStream) {
        this.getFileTransfer(bucket).nccdownload(filePath, outStream);
    }

    /**
     * NCCloud专用文件上传方法
     * @param bucket
     * @param fileName
     * @param inStream
     * @param override
     * @param targetPath
     * @param targetFileName
     * @return
     */
    public FileHeader nccuploadFile(String bucket, String fileName,
            InputStream inStream, boolean override, String targetPath, String targetFileName) {
        // Uses the same mode 0 as uploadFile and also hands the target path and target file name
        // to the transfer's nccupload.
        return this.getFileTransfer(bucket).nccupload(bucket, fileName, inStream,
                override, 0, targetPath,  targetFileName);
    }

    /**
     * NCCloud专用文件删除方法
     * @param bucket
     * @param filePath
     * @return
     */
    public boolean nccdeleteFile(String bucket, String filePath) {
        // Returns whatever boolean the transfer's nccremove reports for the path.
        return this.getFileTransfer(bucket).nccremove(filePath);
    }

}
