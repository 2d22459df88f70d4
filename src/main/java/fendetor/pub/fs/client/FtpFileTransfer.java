/*
 * Stores and reads file content on an FTP server, while file metadata lives on a separate server
 * reached over HTTP. Most metadata calls follow one pattern: POST a serialized map holding the
 * current user, the arguments and an integer operation code, then read back one filtered
 * serialized object, rethrowing it if it is an exception. Content moves through a FtpClient
 * obtained from UfsHostURI.connectFTP, and the working directory is changed before each read,
 * write or delete because file names are passed relative to it. Several metadata entries can point
 * at one stored file, so update and remove check the reference count before replacing or deleting
 * the physical file.
 */
package fendetor.pub.fs.client;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.vo.ml.NCLangRes4VoTransl;

import fendetor.pub.fs.domain.basic.FileBody;
import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.domain.basic.FileRelatedInfo;
import fendetor.pub.fs.domain.basic.FileVersion;
import fendetor.pub.fs.domain.ext.FileStorageExtPackage;
import fendetor.pub.fs.domain.ext.IFileStorageExt;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.prop.service.FsPropertyReader;
import fendetor.pub.fs.storage.policy.IFileStoragePolicy;
import fendetor.pub.fs.util.FileStorageUtil;
import fendetor.pub.fs.util.FsLogger;

import org.apache.commons.lang3.ArrayUtils;

import sun.net.ftp.FtpClient;
import sun.net.ftp.FtpProtocolException;

/**
 * 文件传输类，用于操作FTP服务器上的文件,继承自AbstractFileTranfer
 * 
 * 用法：初始化，必须要有bucket名称，其他字段可为空。然后调用文件上传、下载、更新、删除操作。
 * 
 *
 */
public class FtpFileTransfer extends AbstractFileTranfer {

	/**
	 * Set only by the three-argument constructor and returned by the getters; the other
	 * constructors leave both null.
	 */
	private String host;
	private String port;

	/**
	 * 初始化一个传输类用于文件操作，需要先调setBucket()方法用于指定对特定的命名空间的文件进行操作。
	 */
	FtpFileTransfer() {
	}

	/**
	 * 初始化一个文件传输类用于文件操作,命名空间由bucket参数指定。
	 * 
	 * @param bucket
	 */
	FtpFileTransfer(String bucket) {
		super(bucket);
	}

	/**
	 * 初始化一个文件传输类用于文件操作,传输工具将根据host和port去查找指定服务器上的文件，并对其进行操作。
	 * 
	 * @param host
	 * @param port
	 * @param bucket
	 */
	FtpFileTransfer(String host, String port, String bucket) {
		super(bucket);
		this.host = host;
		this.port = port;
	}

	/**
	 * 获取Hostname
	 * 
	 * @return
	 */
	protected String getHost() {
		return this.host;
	}

	/**
	 * 获取端口
	 * 
	 * @return
	 */
	protected String getPort() {
		return this.port;
	}

	@Override
	public FileHeader upload(String bucket, String path, InputStream in,
			boolean override, int uploadMode, IFileStorageExt... extVos) {
		// The bucket is stored on the instance first, so every branch below reads it back through
		// getBucket.
		setBucket(bucket);
		FileHeader fileHeader = null;
		try {
			// uploadMode 1 sends only extension properties and ignores the stream; 2 replaces the
			// content of an existing path without extension properties; any other value does a
			// full upload, the only branch that uses override.
			switch (uploadMode) {
			case 1:
				fileHeader = updateExtVos(getBucket(), path, extVos);
				break;
			case 2:
				fileHeader = updateFile(getBucket(), path, in);
				break;
			default:
				fileHeader = uploadFile(getBucket(), path, in, override, extVos);
			}
			return fileHeader;
		} catch (IOException e) {
			FsLogger.error("upload file to FTP server error.", e);
			throw new FileStorageException(
					nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID(
							"0302001_0", "00302001-1025"));
		} finally {
			// The stream is closed again here; the write paths below already close it, so this
			// call also covers branches that never read it.
			FileStorageUtil.closeInputStream(in);
		}
	}

	@Override
	public FileHeader uploadNewVersionFile(String bucket, String filePath,
			InputStream in) {
		// Delegates to the uap FtpFileTransfer built with this instance's current bucket, passing
		// the bucket argument on to its method.
		return new uap.pub.fs.client.FtpFileTransfer(getBucket()).uploadNewVersionFile(bucket, filePath, in);
	}

	@Override
	public FileHeader update(FileHeader fileHeader, InputStream in,
			IFileStorageExt... extVos) {
		// Checked before the FTP connection is opened, so a null header fails without a session.
		if (fileHeader == null) {
			throw new FileStorageException(
					"the FileHeader argement can not be null!");
		}
		FtpClient ftpClient = UfsHostURI.connectFTP();
		try {
			// isEmptyInputStream receives a BufferedInputStream, which supports mark and reset; an
			// already buffered stream is used as is.
			if (in != null && !(in instanceof BufferedInputStream)) {
				in = new BufferedInputStream(in);
			}
			// An empty body means a metadata-only change: size -1 and a null FileBody are sent,
			// and the stored FTP file is not touched.
			if (FileStorageUtil.isEmptyInputStream(in)) {
				fileHeader.setFileSize(-1);
				fileHeader = this.updateMeta(fileHeader, null, extVos);
			} else {
				// 查询文件引用计数,如果有多个文件共享一个物理存储介质中的文件，就创建一个buckUp文件
				FileRelatedInfo relatedInfo = this.queryRelatedInfo(
						fileHeader.getModule(), fileHeader.getPath(), 0);
				int relatedNum = relatedInfo.getRelatedNum();

				// A count of 1 means this entry is the only user of its stored file, so new
				// content goes under a fresh name in the same directory, metadata is switched to
				// it, then the old file is deleted; any other count takes a new policy path and
				// leaves the shared file for the other entries.
				if (relatedNum == 1) {

					String storePath = relatedInfo.getStorepath();
					String newStorePath = this.createBakFileName(storePath);
					// writeFtpFile leaves the session in the new file's directory, which
					// createBakFileName keeps equal to the old file's directory, so the bare names
					// deleted below resolve there.
					long fileSize = this.writeFtpFile(in, newStorePath,
							ftpClient);
					// 更新FileHeader
					fileHeader.setFileSize(fileSize);
					FileBody fileBody = new FileBody();
					fileBody.setStorePath(newStorePath);
					try {
						fileHeader = this.updateMeta(fileHeader, fileBody,
								extVos);
					} catch (Exception e) {
						// If the metadata switch fails, the newly written file is deleted so no
						// unreferenced copy stays on the server.
						String[] nameAndDir = splitDirAndFile(newStorePath);
						this.deleteFtpFile(nameAndDir[0], ftpClient);
						FsLogger.error("update file on FTP server error.", e);
						throw new FileStorageException(
								nc.vo.ml.NCLangRes4VoTransl.getNCLangRes()
										.getStrByID("0302001_0",
												"00302001-1023"));
					}
					// 删除原始文件
					String[] nameAndDir = splitDirAndFile(storePath);
					// The original is removed only after the metadata update succeeded, so an
					// earlier failure leaves the previous content in place.
					this.deleteFtpFile(nameAndDir[0], ftpClient);
					return fileHeader;
				} else {
					// The new path comes from the storage policy for the module and header name
					// rather than the current store path, and the shared file is never deleted in
					// this branch.
					String storePath = this.getStoragePolicy().getFtpStorePath(
							relatedInfo.getModule(),
							fileHeader.getName());
					long fileSize = this.writeFtpFile(in, storePath, ftpClient);
					fileHeader.setFileSize(fileSize);
					FileBody fileBody = new FileBody();
					fileBody.setStorePath(storePath);
					try {
						fileHeader = this.updateMeta(fileHeader, fileBody,
								extVos);
					} catch (Exception e) {
						// Rollback of the file just written when the metadata update fails.
						String[] nameAndDir = splitDirAndFile(storePath);
						this.deleteFtpFile(nameAndDir[0], ftpClient);
						FsLogger.error("update file on FTP server error.", e);
						throw new FileStorageException(
								nc.vo.ml.NCLangRes4VoTransl.getNCLangRes()
										.getStrByID("0302001_0",
												"00302001-1023"));
					}
					return fileHeader;
				}
			}
			return fileHeader;
		} catch (Exception e) {
			FsLogger.error("update file on FTP server error.", e);
			throw new FileStorageException(
					nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID(
							"0302001_0", "00302001-1023"));
		} finally {
			// The FTP session is released in every outcome, after the input stream is closed.
			FileStorageUtil.closeInputStream(in);
			UfsHostURI.disconnectFTP(ftpClient);
		}
	}

	@Override
	public void download(String filePath, OutputStream out) {
		// Version 0 is the value this class passes for a plain path lookup without a specific
		// version.
		this.downloadFile(filePath, 0, out);
	}
	
	@Override
	public void nccdownload(String filePath, OutputStream out){
		// A path without a leading slash or backslash gets '/' prepended, so 'a/b.txt' in bucket
		// 'docs' becomes the store path 'docs/a/b.txt'.
		if (!(filePath.startsWith("/") || filePath.startsWith("\\"))) {
			filePath = "/" + filePath;
		}
		String storePath = this.getBucket() + filePath;
		// The joined string is used directly as the FTP store path; no metadata lookup is made on
		// this route.
		this.nccdownloadFile(storePath, 0, out);
	}


	@Override
	public void download(String filePath, OutputStream out, long startPosition, long endPosition) {
		// Ranged read of the plain path, again with version 0.
		this.downloadFile(filePath, 0, startPosition,endPosition,out);
	}

	@Override
	public void download(FileVersion fileVersion, OutputStream out) {
		String filePath = fileVersion.getFilePath();
		int version = fileVersion.getVersion();
		// Only versions of 1 and above are accepted by the versioned overloads; the path-only
		// overloads are the ones that pass 0.
		if (version < 1) {
			throw new FileStorageException(
					nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID(
							"0302001_0", "00302001-1016",null,
							new String[] { String.valueOf(version) }));
		}
		this.downloadFile(filePath, version, out);
	}

	@Override
	public void download(FileVersion fileVersion, OutputStream out, long startPosition, long endPosition) {
		String filePath = fileVersion.getFilePath();
		int version = fileVersion.getVersion();
		if (version < 1) {
			throw new FileStorageException(
					nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID(
							"0302001_0", "00302001-1016",null,
							new String[] { String.valueOf(version) }));
		}
		this.downloadFile(filePath, version,startPosition,endPosition, out);
	}

	/*
	 * ************************************************* 私有方法区***
	 * *********************************************** ***************
	 * ***********************************************
	 */
	private void downloadFile(String filePath, int version, OutputStream out) {
		// Resolves the physical store path from the metadata server, then streams that file
		// through downloadFile(OutputStream, String).
		checkPath(filePath);

		FileBody fileBody = this.queryStoreInfo(this.getBucket(), filePath,
				version);
		String storePath = fileBody.getStorePath();

		this.downloadFile(out, storePath);
	}
	
	private void nccdownloadFile(String filePath, int version, OutputStream out) {
		// The given path is streamed as the store path itself; the version argument takes no part
		// in the lookup.
		checkPath(filePath);
		
		this.downloadFile(out, filePath);
	}


	private void downloadFile(String filePath, int version, long startPosition, long endPosition,OutputStream out) {
		checkPath(filePath);
		
		// An end of 0 or less means up to the end of the file, so start greater than end is
		// rejected only for a positive end: start 50 with end 20 fails, start 50 with end 0
		// passes.
		if(startPosition > endPosition && endPosition > 0){
			throw new FileStorageException("endPosition must be larger than startPosition!");
		}

		InputStream in = null;
		InputStream skipIn = null;
		// Opened before the try so the finally block can disconnect it on every outcome inside the
		// try.
		FtpClient ftpClient = UfsHostURI.connectFTP();
		try {
			FileBody fileBody = this.queryStoreInfo(this.getBucket(), filePath,
					version);
			String storePath = fileBody.getStorePath();
			
			// Clamping: for a 100-byte file, an end of 0, a negative end or any end of 100 or more
			// becomes 99, the index of the last byte.
			if (endPosition >= fileBody.getFileSize() || endPosition <= 0) {
				endPosition = fileBody.getFileSize() - 1;
			} 
			
			// 生成ftp请求
			String[] nameAndDir = splitDirAndFile(storePath);
			String fileName = nameAndDir[0];
			String storeDir = nameAndDir[1];
			this.changeDirectory(storeDir, ftpClient);
			// The restart offset must be set before getFileStream, so the server begins the
			// transfer at startPosition instead of byte 0.
			ftpClient.setRestartOffset(startPosition);
			in = ftpClient.getFileStream(fileName);
			// The stream already starts at startPosition, so skipInputStream is called with 0 and
			// endPosition - startPosition; with start 10 and a clamped end of 99 the second
			// argument is 89.
			skipIn = FileStorageUtil.skipInputStream(0,
					endPosition - startPosition, in);
			
			byte[] buf = new byte[1024];
			int len = -1;
			while ((len = skipIn.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// 清空缓存
			out.flush();
		} catch (Exception e) {
			FsLogger.error("download file from FTP server error.", e);
			throw new FileStorageException(
					nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID(
							"0302001_0", "00302001-1017"));
		} finally {
			// The caller's output stream is closed here as well, so it cannot be written to after
			// this method returns.
			closeInputStream(in);
			closeOutputStream(out);
			closeInputStream(skipIn);
			UfsHostURI.disconnectFTP(ftpClient);
		}
	}

	
	private void downloadFile(OutputStream out, String storePath) {
		// readFtpFile closes the output stream itself; the finally block closes it once more and
		// releases the FTP session.
		FtpClient ftpClient = UfsHostURI.connectFTP();
		try {

			this.readFtpFile(storePath, ftpClient, out);
		} catch (Exception e) {
			FsLogger.error("download file form FTP server error.", e);
			throw new FileStorageException(
					nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID(
							"0302001_0", "00302001-1017", null,
							new String[] { storePath }));

		} finally {
			closeOutputStream(out);

			UfsHostURI.disconnectFTP(ftpClient);

		}
	}

	@Override
	public void remove(String filePath) {
		// No versions means nothing is stored under the path, so nothing is deleted.
		FileVersion[] fileVersions = this.queryVersions(filePath);
		if (ArrayUtils.isEmpty(fileVersions)) {
			return;
		}
		// Finds the highest version number; with versions 1, 2 and 3, version 3 is kept out of the
		// numbered removals.
		FileVersion maxVersion = fileVersions[0];
		for (FileVersion fileVersion : fileVersions) {
			if (maxVersion.getVersion() < fileVersion.getVersion()) {
				maxVersion = fileVersion;
			}
		}
		// Every version whose number differs from the highest is removed by number; duplicates of
		// the highest number are skipped as well.
		for (FileVersion fileVersion : fileVersions) {
			if (fileVersion.getVersion() != maxVersion.getVersion()) {
				int currVersion = fileVersion.getVersion();
				this.remove(filePath,currVersion);
			}
		}
		// The highest version is not removed by its own number but through version 0, the lookup
		// this class uses for the plain path.
		this.remove(filePath, 0);
	}

	@Override
	public void remove(FileVersion fileVersion) {
		String filePath = fileVersion.getFilePath();
		int version = fileVersion.getVersion();
		if (version < 1) {
			throw new FileStorageException(
					nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID(
							"0302001_0", "00302001-1016", null,
							new String[] { String.valueOf(version) }));
		}
		this.remove(filePath, version);
	}
	
	private void remove(String filePath, int version){
		// Reference info is read before the metadata is deleted, so the count still includes this
		// entry.
		FileRelatedInfo relatedInfo = this.queryRelatedInfo(this.getBucket(),
				filePath, version);
		// A null answer means the path or version is unknown, and the removal is a silent no-op.
		if (relatedInfo == null) {
			// 不存在的文件不作处理
			return;
		}
		try {
			// 删除数据库元数据
			this.deleteMeta(filePath, version);

		} catch (Exception e) {
			FsLogger.error(
					"delete ftp file metadata error. filePath=" + filePath
							+ " and version=" + version, e);
			throw new FileStorageException(
					nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID(
							"0302001_0", "00302001-1019", null,
							new String[] { filePath }));
		}
		// 查看是否有其他文件引用本存储路径
		int count = relatedInfo.getRelatedNum();
		// A count of 1 means this entry was the only reference, so the physical file goes too;
		// with a larger count the other entries still use it and only metadata is deleted.
		if (count == 1) {
			// 删除ftp上的存储文件
			FtpClient ftpClient = UfsHostURI.connectFTP();
			try {
				String storePath = relatedInfo.getStorepath();
				String[] nameAndDir = this.splitDirAndFile(storePath);
				// deleteFtpFile takes a bare file name, so the session must first move into the
				// file's directory.
				this.changeDirectory(nameAndDir[1], ftpClient);
				this.deleteFtpFile(nameAndDir[0], ftpClient);
			} finally {
				// Released even when the change of directory or the delete throws.
				UfsHostURI.disconnectFTP(ftpClient);
			}
		}
	}

	
	@Override
	public FileHeader copy(String filePath, String newfileName,
			IFileStorageExt... extVos) {
		checkPath(filePath);
		// The copy target bucket is the module of the first header found, so this overload copies
		// within the file's own bucket; no headers means an unknown path and the copy fails.
		FileHeader[] queryHeader = this.queryHeader(filePath);
		if (ArrayUtils.isEmpty(queryHeader)) {
			FsLogger.error("delete file form FTP server error.");
			throw new FileStorageException(
					nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID(
							"0302001_0", "00302001-1028", null,
							new String[] { filePath }));
		}
		String oldBucket = queryHeader[0].getModule();

		return this.copy(filePath, oldBucket, newfileName, extVos);
	}
	
	

	@Override
	public FileHeader copy(String filePath,String newBucket, String newfileName,
			IFileStorageExt... extVos) {
		checkPath(filePath);

		// Only metadata is copied: the new entry receives the existing store path, so both entries
		// share one FTP file, and that sharing is what the reference count in update and remove
		// accounts for.
		FileBody fileBody = this.queryStoreInfo(this.getBucket(), filePath, 0);
		// 引用文件名称为空时,服务端沿用原文件名称
		String copyStorePath = fileBody.getStorePath();
		try {
			// 更新数据库元数据
			return this.copyMeta(filePath,newBucket, newfileName,
					copyStorePath, extVos);
		} catch (Exception e) {
			FsLogger.error("copy file on FTP server error.", e);
			throw new FileStorageException(
					nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID(
							"0302001_0", "00302001-1020", null,
							new String[] { filePath }));
		}
	}

	@Override
	public boolean exist(String filePath) {
		// Two checks must pass: the metadata server must answer true for operation code 11, and
		// the stored file must then appear in an FTP name listing; either negative answer returns
		// false.
		checkPath(filePath);

		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		FtpClient ftpClient = null;
		try {
			// 创建http连接
			conn = this.getConnection();
			// post提交
			conn.setRequestMethod("POST");
			// 将表单数据写入到服务器端
			oos = new ObjectOutputStream(conn.getOutputStream());
			Map<String, Object> infoMap = new HashMap<String, Object>();

			// Every metadata request carries the current user id from InvocationInfoProxy under
			// 'curruser'.
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			infoMap.put("fileName", filePath);
			infoMap.put("operated", 11);
			oos.writeObject(infoMap);
			oos.flush();
			// 读取服务器的响应结果
			ois = new ObjectInputStream(conn.getInputStream());
			// The filter must be installed before the first readObject call, so it limits which
			// classes the response may deserialize.
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			// A server-side exception arrives as the response object; rethrowing it sends it to
			// the generic catch below, which logs it and throws the localized error.
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
			Boolean isExist = (Boolean) obj;
			if (!isExist)
				return false;
			// 判断该文件在ftp服务器上是否存在
			ftpClient = UfsHostURI.connectFTP();
			FileBody fileBody = this.queryStoreInfo(this.getBucket(), filePath, 0);
			String storePath = fileBody.getStorePath();
			String[] nameAndDir = splitDirAndFile(storePath);
			this.changeDirectory(nameAndDir[1], ftpClient);
			return this.existFtpFile(nameAndDir[0], ftpClient);
		} catch (ConnectException ce) {
			FsLogger.error(this.DealConnException(ce));
			throw new FileStorageException(this.DealConnException(ce));
		} catch (FileNotFoundException e) {
			FsLogger.error(this.getDeployErrorMsg(), e);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e) {
			FsLogger.error("verify the file exists error.", e);
			// Connection and deploy failures get their own messages above; everything else is
			// logged together with whatever printBadInfo reports about the HTTP connection.
			this.printBadInfo(conn);
			throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl
					.getNCLangRes().getStrByID("0302001_0", "00302001-1022"));
		} finally {
			closeOutputStream(oos);
			closeInputStream(ois);
			this.closeConnection(conn);
			UfsHostURI.disconnectFTP(ftpClient);
		}
	}

	/*
	 * ************************************************* 私有方法区***
	 * *********************************************** ***************
	 * ***********************************************
	 */
	private FileHeader uploadFile(String bucket, String entryName,
			InputStream in, boolean override, IFileStorageExt... extVos)
			throws IOException {
		// 上传FTP文件并保存元数据(覆盖上传时替换原文件),由uap的FTP传输类完成
		return new uap.pub.fs.client.FtpFileTransfer(bucket).upload(bucket, entryName, in, override, 0, extVos);
	}

	private FileHeader updateFile(String bucket, String filePath, InputStream in) {
		checkPath(filePath);
		// 查询文件引用计数,如果有多个文件共享一个物理存储介质中的文件，就创建一个buckUp文件
		FileRelatedInfo relatedInfo = this.queryRelatedInfo(bucket, filePath, 0);
		// Same reference-count scheme as update, but the header is built here from the bucket,
		// path and written size, and no extension properties are sent.
		int refNum = relatedInfo.getRelatedNum();
		FtpClient ftpClient = UfsHostURI.connectFTP();
		try {
			if (refNum == 1) {
				String storePath = relatedInfo.getStorepath();
				String newStorePath = this.createBakFileName(storePath);
				long fileSize = this.writeFtpFile(in, newStorePath, ftpClient);
				FileHeader fileHeader = new FileHeader();

				fileHeader.setModule(bucket);
				fileHeader.setPath(filePath);
				fileHeader.setFileSize(fileSize);
				// The name is the literal 'invalid.invalid', not taken from any argument.
				fileHeader.setName("invalid.invalid");

				FileBody fileBody = new FileBody();
				fileBody.setStorePath(newStorePath);
				try {
					fileHeader = this.updateMeta(fileHeader, fileBody);
				} catch (Exception e) {
					// The session is still in the new file's directory after writeFtpFile, so the
					// bare name removes the file just written.
					String[] nameAndDir = splitDirAndFile(newStorePath);
					this.deleteFtpFile(nameAndDir[0], ftpClient);
					FsLogger.error("update file on FTP server error.", e);
					throw new FileStorageException(
							nc.vo.ml.NCLangRes4VoTransl.getNCLangRes()
									.getStrByID("0302001_0", "00302001-1023"));
				}
				// 删除原始文件
				String[] nameAndDir = splitDirAndFile(storePath);
				this.deleteFtpFile(nameAndDir[0], ftpClient);
				return fileHeader;
			} else {
				// With no header supplied, the new path is built from the module and file name in
				// the reference info.
				String storePath = this.getStoragePolicy().getFtpStorePath(
						relatedInfo.getModule(), relatedInfo.getFileName());
				long fileSize = this.writeFtpFile(in, storePath, ftpClient);
				FileHeader fileHeader = new FileHeader();
				fileHeader.setModule(bucket);
				fileHeader.setPath(filePath);
				fileHeader.setFileSize(fileSize);
				fileHeader.setName("invalid.invalid");
				FileBody fileBody = new FileBody();
				fileBody.setStorePath(storePath);
				try {
					fileHeader = this.updateMeta(fileHeader, fileBody);
				} catch (Exception e) {
					String[] nameAndDir = splitDirAndFile(storePath);
					this.deleteFtpFile(nameAndDir[0], ftpClient);
					FsLogger.error("update file on FTP server error.", e);
					throw new FileStorageException(
							nc.vo.ml.NCLangRes4VoTransl.getNCLangRes()
									.getStrByID("0302001_0", "00302001-1023"));
				}
				return fileHeader;
			}
		} catch (Exception e) {
			FsLogger.error("update file on FTP server error.", e);
			throw new FileStorageException(
					nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID(
							"0302001_0", "00302001-1023"));
		} finally {
			// Closes the stream and the FTP session on every outcome of the try.
			FileStorageUtil.closeInputStream(in);
			UfsHostURI.disconnectFTP(ftpClient);
		}
	}

	private FileHeader updateExtVos(String bucket, String filePath,
			IFileStorageExt... extVos) {
		// Changes only extension properties, sent as wrapped packages with operation code 1; no
		// FTP connection is involved.
		checkPath(filePath);

		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;

		try {
			// 创建http连接
			conn = this.getConnection();
			// post提交
			conn.setRequestMethod("POST");
			// 将表单数据写入到服务器端
			oos = new ObjectOutputStream(conn.getOutputStream());
			FileStorageExtPackage[] fileExtPackage = this
					.wrapStorageExt(extVos);
			Map<String, Object> infoMap = new HashMap<String, Object>();

			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			infoMap.put("fileName", filePath);
			infoMap.put("extProps", fileExtPackage);
			infoMap.put("operated", 1);
			oos.writeObject(infoMap);
			oos.flush();
			// 读取服务器的响应结果
			ois = new ObjectInputStream(conn.getInputStream());
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
			return (FileHeader) obj;
		} catch (ConnectException ce) {
			FsLogger.error(this.DealConnException(ce));
			throw new FileStorageException(this.DealConnException(ce));
		} catch (FileNotFoundException e) {
			FsLogger.error(this.getDeployErrorMsg(), e);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e) {
			FsLogger.error("updte file ext data error.", e);
			this.printBadInfo(conn);
			throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl
					.getNCLangRes().getStrByID("0302001_0", "00302001-1023"));
		} finally {
			closeOutputStream(oos);
			closeInputStream(ois);
			this.closeConnection(conn);
		}
	}

	private FileHeader updateMeta(FileHeader fileHeader, FileBody fileBody,
			IFileStorageExt... exts) {
		// Convenience form that sends operation code 19.
		return this.updateMeta(fileHeader, fileBody, 19, exts);
	}

	private FileHeader updateMeta(FileHeader fileHeader, FileBody fileBody,
			int oper, IFileStorageExt... fileExts) {
		// Checked before any HTTP connection is opened.
		if (fileHeader == null) {
			throw new FileStorageException(
					"the FileHeader argement can not be null!");
		}
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;

		try {
			// 创建http连接
			conn = this.getConnection();
			// post提交
			conn.setRequestMethod("POST");
			// 将表单数据写入到服务器端
			oos = new ObjectOutputStream(conn.getOutputStream());
			FileStorageExtPackage[] fileExtPackage = this
					.wrapStorageExt(fileExts);
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			infoMap.put("fileheader", fileHeader);
			// fileBody may be null, as in update's metadata-only branch.
			infoMap.put("filebody", fileBody);
			infoMap.put("extProps", fileExtPackage);
			infoMap.put("operated", oper);
			oos.writeObject(infoMap);
			oos.flush();
			// 读取服务器的响应结果
			ois = new ObjectInputStream(conn.getInputStream());
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
			return (FileHeader)obj;
		} catch (ConnectException ce) {
			FsLogger.error(this.DealConnException(ce));
			throw new FileStorageException(this.DealConnException(ce));
		} catch (FileNotFoundException e) {
			FsLogger.error(this.getDeployErrorMsg(), e);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e) {
			FsLogger.error("update file meta data error.", e);
			this.printBadInfo(conn);
			throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl
					.getNCLangRes().getStrByID("0302001_0", "00302001-1023"));
		} finally {
			closeOutputStream(oos);
			closeInputStream(ois);
			this.closeConnection(conn);
		}
	}

	/**
	 * Sends operation code 8 with the source path, the target bucket under 'crossBucket', the
	 * optional new name and the store path the copy will share.
	 */
	private FileHeader copyMeta(String filePath,String newBucket, String newfileName,
			String storePath, IFileStorageExt... fileExts) {
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;

		try {
			// 创建http连接
			conn = this.getConnection();
			// post提交
			conn.setRequestMethod("POST");
			// 将表单数据写入到服务器端
			oos = new ObjectOutputStream(conn.getOutputStream());
			FileStorageExtPackage[] fileExtPackage = this
					.wrapStorageExt(fileExts);
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();

			infoMap.put("curruser", userId);
			infoMap.put("newfileName", newfileName);
			infoMap.put("filePath", filePath);
			infoMap.put("extProps", fileExtPackage);
			infoMap.put("crossBucket", newBucket);
			infoMap.put("storePath", storePath);
			infoMap.put("operated", 8);

			oos.writeObject(infoMap);
			oos.flush();
			// 读取服务器的响应结果
			ois = new ObjectInputStream(conn.getInputStream());
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
			return (FileHeader) obj;
		} catch (ConnectException ce) {
			FsLogger.error(this.DealConnException(ce));
			throw new FileStorageException(this.DealConnException(ce));
		} catch (FileNotFoundException e) {
			FsLogger.error(this.getDeployErrorMsg(), e);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e) {

			FsLogger.error("copy file meta data error.", e);
			this.printBadInfo(conn);
			throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl
					.getNCLangRes().getStrByID("0302001_0", "00302001-1020",
							null, new String[] { filePath }));
		} finally {
			closeOutputStream(oos);
			closeInputStream(ois);
			this.closeConnection(conn);

		}
	}

	/**
	 * Asks the metadata server, with operation code 13, for the storage record of a path and
	 * version; the returned FileBody supplies the store path and file size.
	 */
	private FileBody queryStoreInfo(String bucket, String filePath, int versionno) {
		checkPath(filePath);

		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			// 创建http连接
			conn = this.getConnection();
			// post提交
			conn.setRequestMethod("POST");
			// 将表单数据写入到服务器端
			oos = new ObjectOutputStream(conn.getOutputStream());
			Map<String, Object> infoMap = new HashMap<String, Object>();

			String userId = InvocationInfoProxy.getInstance().getUserId();

			infoMap.put("curruser", userId);
			infoMap.put("filePath", filePath);
			infoMap.put("versionno", versionno);
			infoMap.put("operated", 13);
			oos.writeObject(infoMap);
			oos.flush();

			// 读取服务器的响应结果
			ois = new ObjectInputStream(conn.getInputStream());
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
			return (FileBody)obj;
		} catch (ConnectException ce) {
			FsLogger.error(this.DealConnException(ce));
			throw new FileStorageException(this.DealConnException(ce));
		} catch (FileNotFoundException e) {
			FsLogger.error(this.getDeployErrorMsg(), e);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e) {
			FsLogger.error("query file body metadata on FTP server error.", e);
			this.printBadInfo(conn);
			throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl
					.getNCLangRes().getStrByID("0302001_0", "00302001-1030",
							null, new String[] { filePath }));
		} finally {
			closeOutputStream(oos);
			closeInputStream(ois);
			this.closeConnection(conn);

		}
	}

	/**
	 * Asks with operation code 18 for the reference record of a path and version, holding the
	 * store path, module, file name and reference count; remove treats a null result as a missing
	 * file.
	 */
	private FileRelatedInfo queryRelatedInfo(String bucket, String filePath,
			int version) {
		checkPath(filePath);
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			// 创建http连接
			conn = this.getConnection();
			// post提交
			conn.setRequestMethod("POST");
			// 将表单数据写入到服务器端
			oos = new ObjectOutputStream(conn.getOutputStream());
			Map<String, Object> infoMap = new HashMap<String, Object>();

			String userId = InvocationInfoProxy.getInstance().getUserId();

			infoMap.put("curruser", userId);
			infoMap.put("filePath", filePath);
			infoMap.put("versionno", version);
			infoMap.put("operated", 18);
			oos.writeObject(infoMap);
			oos.flush();
			// 读取服务器的响应结果
			ois = new ObjectInputStream(conn.getInputStream());
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}

			return (FileRelatedInfo) obj;
		} catch (ConnectException ce) {
			FsLogger.error(this.DealConnException(ce));
			throw new FileStorageException(this.DealConnException(ce));
		} catch (FileNotFoundException e) {
			FsLogger.error(this.getDeployErrorMsg(), e);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e) {
			FsLogger.error("query file related metadata error.", e);
			this.printBadInfo(conn);
			throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl
					.getNCLangRes().getStrByID("0302001_0", "00302001-1030"));
		} finally {
			closeOutputStream(oos);
			closeInputStream(ois);
			this.closeConnection(conn);

		}
	}

	/**
	 * Keeps the directory and takes a new file name from the policy: 'a/b/x.pdf' becomes 'a/b/'
	 * plus generateRelativePath('x.pdf'), which keeps the new file beside the old one.
	 */
	private String createBakFileName(String storePath) {

		String[] nameAndDir = this.splitDirAndFile(storePath);
		String newFileName = this.getStoragePolicy().generateRelativePath(
				nameAndDir[0]);
		return nameAndDir[1] + newFileName;
	}

	private void deleteMeta(String filePath, int version) {
		HttpURLConnection conn = null;

		try {
			String bucket = this.getBucket();
			// For bucket 'docs', path 'a.txt' and version 2 this yields the RESTful URI for 'docs'
			// followed by '/a.txt?versionno=2'.
			String url = UfsHostURI.getRestfulURI(bucket) + "/" + filePath
					+ "?" + "versionno" + "=" + version;
			// 创建http连接
			conn = this.getConnection(url);

			conn.setRequestMethod("DELETE");
			conn.connect();
			int responseCode = conn.getResponseCode();
			// Any status other than 200 counts as failure, including other 2xx codes such as 204.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				FsLogger.error("delete file metadata error: responsecode="
						+ conn.getResponseCode());
				throw new FileStorageException("delete file metadata error!");
			}
		} catch (ConnectException ce) {
			FsLogger.error(this.DealConnException(ce));
			throw new FileStorageException(this.DealConnException(ce));
		} catch (FileNotFoundException e) {
			FsLogger.error(this.getDeployErrorMsg(), e);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e) {
			FsLogger.error("delete file metadata error.", e);
			this.printBadInfo(conn);
			throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl
					.getNCLangRes().getStrByID("0302001_0", "00302001-1019",
							null, new String[] { filePath }));
		} finally {
			this.closeConnection(conn);

		}
	}

	private IFileStoragePolicy getStoragePolicy() {
		// Resolved once from the 'ufs.config.disk.policy' setting and cached in storageStrategy
		// for later calls.
		if (storageStrategy == null) {
			String storeStrategy = FsPropertyReader
					.getInstance()
					.readConf("ufs.config.disk.policy");
			storageStrategy = FileStorageUtil.getStoragePolicy(storeStrategy);
		}
		return storageStrategy;
	}

	/**
	 * 以/为分隔符，获得文件名和文件目录
	 * 
	 * @param storePath
	 * @return [文件名, 文件目录]
	 */
	private String[] splitDirAndFile(String storePath) {
		// 'a/b/c.txt' gives ['c.txt', 'a/b/']; without a slash lastIndexOf returns -1, so 'c.txt'
		// gives ['c.txt', ''].
		int index = storePath.lastIndexOf("/");
		String fileName = storePath.substring(index + 1);
		String storeDir = storePath.substring(0, index + 1);
		return new String[] { fileName, storeDir };
	}

	

	/**
	 * Lazily filled by getStoragePolicy; null until the first policy lookup.
	 */
	private IFileStoragePolicy storageStrategy;
	/**
	 * 将本地文件通过FTP机制上传到远程服务器上
	 * 
	 * @param inStream
	 *            本地文件的数据流
	 * @param remotePath
	 *            存放在远程服务器上的文件路径
	 * @param ftpClient ftp Client客户端
	 * @return 返回文件在服务器上存储的总字节数
	 */
	public long writeFtpFile(InputStream inStream, String remotePath, FtpClient ftpClient) {



		OutputStream outStream = null;
		// The returned size is counted from bytes read here rather than asked from the server.
		long fileSize = 0;
		try {

			String[] nameAndDir = splitDirAndFile(remotePath);
			String fileName = nameAndDir[0];
			String remoteDir = nameAndDir[1];
			// The target directory is created when missing, and the session stays there after the
			// write, which later relative deletes rely on.
			this.changeDirectory(remoteDir, ftpClient);
			// A null stream uploads an empty file, and the returned size is then 0.
			if (inStream == null) {
				inStream = new ByteArrayInputStream("".getBytes());
			}
			outStream = ftpClient.putFileStream(fileName);
			

			byte[] bytes = new byte[1024];
			int len;
			// A 1024-byte buffer; a 2500-byte stream is written in chunks of 1024, 1024 and 452
			// and reports 2500.
			while ((len = inStream.read(bytes)) != -1) {
				outStream.write(bytes, 0, len);
				fileSize += len;
			}
		} catch (Exception e) {
			FsLogger.error("write ftp file error. " + remotePath, e);
			throw new FileStorageException("write ftp file error.", e);
		} finally {

			// 关闭流
			FileStorageUtil.closeInputStream(inStream);
			// Both streams are closed here, including the caller's input stream.
			FileStorageUtil.closeOutputStream(outStream);

			
		}

		return fileSize;
	}

	private void readFtpFile(String remotePath, FtpClient ftpClient, OutputStream outStream) {
		InputStream inStream=null;
		try{
			// 生成ftp请求
			String[] nameAndDir = splitDirAndFile(remotePath);
			String fileName = nameAndDir[0];
			String remoteDir = nameAndDir[1];
			// Moves into the file's directory, creating it when missing, so getFileStream can use
			// the bare name.
			this.changeDirectory(remoteDir, ftpClient);
			// 拷贝文件数据到输出流
			inStream = ftpClient.getFileStream(fileName);
			byte[] bytes = new byte[1024];
			int len = 0;
			while ((len = inStream.read(bytes)) != -1) {
				outStream.write(bytes, 0, len);
			}
		}catch(Exception e){
			FsLogger.error("read ftp file error. " + remotePath, e);
			throw new FileStorageException("read ftp file error.", e);
		} finally {
			FileStorageUtil.closeInputStream(inStream);
			// The caller's output stream is closed after the copy, on success and on failure.
			FileStorageUtil.closeOutputStream(outStream);
		}
	}

	/**
	 * 删除远程文件上的文件
	 * 
	 * @param fileName
	 *            Ftp上fileName文件名称
	 * @param ftpClient
	 *            ftp Client客户端
	 */
	public void deleteFtpFile(String fileName, FtpClient ftpClient) {
		try {
			// The name is resolved against the current working directory, so callers change into
			// the file's directory first.
			ftpClient.deleteFile(fileName);
		} catch (Exception e) {
			String workingDirectory;
			try {
				// The working directory is added to the error log; if even that query fails, its
				// own error replaces the delete error.
				workingDirectory = ftpClient.getWorkingDirectory();
			} catch (FtpProtocolException | IOException e1) {
				FsLogger.error("get ftp working directory error.", e1);
				throw new FileStorageException("get ftp working directory error.", e1);
			}
			FsLogger.error("delete ftp file error. " + "workingDirectory="
					+ workingDirectory + "fileName=" + fileName, e);
			throw new FileStorageException("delete ftp file error.", e);
		}
	}

	/**
	 * 判断ftp服务器上是否存在该文件
	 * 
	 * @param ftpClient
	 * @param fileName
	 * @return
	 */
	private boolean existFtpFile(String fileName, FtpClient ftpClient) {
		try {
			// A non-empty name listing counts as present; an empty listing or any exception, such
			// as a missing directory, yields false.
			InputStream nameList = ftpClient.nameList(fileName);
			byte[] names = FileStorageUtil.stream2Bytes(nameList);
			if (names.length != 0) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 切换到ftp目录，目录不存在时逐级创建
	 * 
	 * @param remoteDir
	 *            目录路径
	 * @param ftpClient
	 *            ftp Client客户端
	 */
	private void changeDirectory(String remoteDir, FtpClient ftpClient) {
		try {
			// Fast path: one change into the full directory; only its failure leads to creating
			// directories step by step.
			ftpClient.changeDirectory(remoteDir);
		} catch (Exception e1) {
			// 如果不存在，表示文件夹不存在，需要创建，如果创建便是多级文件夹，需要逐级创建
			// 首先判断最初的第一个字符是否是／
			int start = 0;
			int end = 0;
			// A leading '/' is skipped so the first segment does not start empty.
			if (remoteDir.startsWith("/")) {
				start = 1;
			}
			// remoteDir is expected to end with '/', as splitDirAndFile produces, so each segment
			// is bounded by a following slash.
			end = remoteDir.indexOf("/", start);

			do {

				// For '/a/b/' the loop takes 'a' (start 1, end 2), then 'b' (start 3, end 4), and
				// stops when indexOf returns -1; each segment is entered relative to the previous
				// one.
				String subDir = remoteDir.substring(start, end);
				try {
					ftpClient.changeDirectory(subDir);
				} catch (Exception e2) {

					// 先创建再更换目录
					try {
						// A segment that cannot be entered is created and then entered; if either
						// step fails, the localized error naming that segment is thrown.
						ftpClient.makeDirectory(subDir);
						ftpClient.changeDirectory(subDir);

					} catch (Exception e3) {
						FsLogger.error("create directory "+ subDir+" error!", e3);
						throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl
						.getNCLangRes().getStrByID("0302001_0", "00302001-2001",
								null, new String[] { subDir }));
					}
				}

				start = end + 1;
				end = remoteDir.indexOf("/", start);
				// 检查所有目录是否创建完毕
			} while (end > start);
		}

	}
	
	@Override
	public FileHeader nccupload(String bucket, String path, InputStream in,
			boolean override, int uploadMode, String targetPath,
			String targetFileName) {
		// Stores the bucket and reads it back, as in upload; uploadMode takes no part in this
		// route.
		setBucket(bucket);
		try {
			return nccuploadFile(getBucket(), path, in, override,targetPath,targetFileName);
		} catch (IOException e) {
			FsLogger.error("upload file to FTP server error.", e);
			throw new FileStorageException(
					nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID(
							"0302001_0", "00302001-1025"));
		} finally {
			FileStorageUtil.closeInputStream(in);
		}
	}
	private FileHeader nccuploadFile(String bucket, String entryName,
			InputStream in, boolean override,String targetPath,String targetFileName)
			throws IOException {
		// The entry name is passed through validateFileName before it is used in the store path or
		// the header.
		entryName = FileStorageUtil.validateFileName(entryName);
		// The policy builds the store path from the bucket, entry name, target path and target
		// file name.
		String storePath = this.getStoragePolicy().getNccFtpStorePath(bucket,
				entryName,targetPath,targetFileName);
		// 上传Ftp文件
		FtpClient ftpClient = UfsHostURI.connectFTP();
		// The bytes are written before the header is built, with the session left in the target
		// directory.
		long fileSize = this.writeFtpFile(in, storePath, ftpClient);

		try {

			// The header is built locally; no metadata request is sent for this upload.
			FileHeader fileHeader = new FileHeader();
			// The header's path is the physical store path, not the caller's entry path.
			fileHeader.setPath(storePath);
			fileHeader.setName(entryName);
			fileHeader.setFileSize(fileSize);
			fileHeader.setModule(bucket);
			return fileHeader;

		} catch (Exception e) {
			FsLogger.error("upload file to FTP server error.", e);
			throw new FileStorageException(
					nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID(
							"0302001_0", "00302001-1014"));
		} finally {

			FileStorageUtil.closeInputStream(in);
			UfsHostURI.disconnectFTP(ftpClient);
		}

	}


	@Override
	public boolean nccremove(String targetPath) {
		
			FtpClient ftpClient = UfsHostURI.connectFTP();
			try {
				// 生成ftp请求
				String[] nameAndDir = splitDirAndFile(targetPath);
				// The bucket is prepended to the directory part: target '/a/x.txt' in bucket
				// 'docs' changes into 'docs/a/' and deletes 'x.txt'.
				this.changeDirectory(this.getBucket()+nameAndDir[1], ftpClient);
				this.nccdeleteFtpFile(nameAndDir[0], ftpClient);
				// Returns true only on success; a failed delete throws instead of returning false.
				return true;
			} finally {
				UfsHostURI.disconnectFTP(ftpClient);
			}

	}

	public boolean nccdeleteFtpFile(String fileName, FtpClient ftpClient) {
		try {
			// The working directory is logged at debug level before the delete, to show where the
			// bare name will resolve.
			String workingDirectory = ftpClient.getWorkingDirectory();
			FsLogger.debug(workingDirectory);
			ftpClient.deleteFile(fileName);
			return true;
		} catch (Exception e) {
			String workingDirectory;
			try {
				workingDirectory = ftpClient.getWorkingDirectory();
			} catch (FtpProtocolException | IOException e1) {
				FsLogger.error("get ftp working directory error.", e1);
				throw new FileStorageException("get ftp working directory error.", e1);
			}
			FsLogger.error("delete ftp file error. " + "workingDirectory="
					+ workingDirectory + "fileName=" + fileName, e);
			throw new FileStorageException("delete ftp file error.", e);
		}
	}

}
