/*
 * Stores file content on an FTP server and keeps its metadata in a separate service reached over
 * HTTP. A content upload first streams the bytes to an FTP path chosen by the storage policy. It
 * then posts the header, body or ext data as a serialized HashMap with an operation code and reads
 * back one serialized object; if that metadata step fails, the file just written is deleted again.
 * Several metadata records can point at one stored file, so update and remove read the related
 * count before deleting old content. FTP connections are opened per operation through UfsHostURI
 * and disconnected in finally blocks, and writeFtpFile leaves the client in the target directory,
 * which later delete-by-name calls rely on.
 */
package uap.pub.fs.client;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.vo.ml.NCLangRes4VoTransl;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import sun.net.ftp.FtpClient;
import sun.net.ftp.FtpProtocolException;

import uap.bs.fs.thumb.ThumbnailImageUtils;
import fendetor.pub.fs.domain.basic.FileBody;
import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.domain.basic.FileHeaderAndBody;
import fendetor.pub.fs.domain.basic.FileRelatedInfo;
import fendetor.pub.fs.domain.basic.FileVersion;
import fendetor.pub.fs.domain.basic.ImageThumbnail;
import fendetor.pub.fs.domain.basic.QueryParams;
import fendetor.pub.fs.domain.basic.SerializableBufferedImage;
import fendetor.pub.fs.domain.ext.FileStorageExtPackage;
import fendetor.pub.fs.domain.ext.IFileStorageExt;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.prop.service.FsPropertyReader;
import fendetor.pub.fs.storage.policy.IFileStoragePolicy;
import fendetor.pub.fs.util.FileStorageUtil;
import fendetor.pub.fs.util.FsLogger;

/**
 * FTP-backed implementation of the AbstractFileTranfer contract; it keeps no connection between
 * calls, only host, port and a lazily chosen storage policy.
 */
public class FtpFileTransfer extends AbstractFileTranfer {

	/**
	 * Server host returned by getHost; it stays null when the instance is built with a constructor
	 * that takes no host.
	 */
	private String host;

	/**
	 * Port kept as a string and returned by getPort; null under the same constructors as host.
	 */
	private String port;

	/**
	 * Storage policy cached by getStoragePolicy after the first lookup; it supplies FTP store
	 * paths and renamed file names.
	 */
	private IFileStoragePolicy storageStrategy;

	FtpFileTransfer() {
		super();
	}

	public FtpFileTransfer(String bucket) {
		super(bucket);
	}

	/**
	 * Package-private constructor that also records the host and port that getHost and getPort
	 * return.
	 */
	FtpFileTransfer(String host, String port, String bucket) {
		super(bucket);
		this.host = host;
		this.port = port;
	}

	@Override
	protected String getHost() {
		return this.host;
	}

	@Override
	protected String getPort() {
		return this.port;
	}

	/**
	 * Dispatches on uploadMode: 1 only updates ext data for the file path passed as fileName, 2
	 * replaces the content at that path, and any other value uploads a new file, for example mode
	 * 0 with override true replacing a same-named file in the bucket. The bucket is stored on the
	 * instance first because the helpers read it back through getBucket. The input stream is
	 * closed in finally, even in mode 1, which never reads it.
	 */
	@Override
	public FileHeader upload(String bucket, String fileName, InputStream inStream, boolean override,
			int uploadMode, IFileStorageExt... fileExt) {
		this.setBucket(bucket);
		FileHeader fileHeader = null;
		try {
			switch (uploadMode) {
			case 1:
				fileHeader = this.updateExtVos(this.getBucket(), fileName, fileExt);
				break;
			case 2:
				fileHeader = this.updateFile(this.getBucket(), fileName, inStream);
				break;
			default:
				fileHeader = this.uploadFile(this.getBucket(), fileName, inStream, override, fileExt);
				break;
			}
		} catch (IOException e) {
			// Only IOException is mapped here; FileStorageException thrown by the helpers is
			// unchecked and passes through unchanged.
			FsLogger.error("upload file to FTP server error.", e);
			throw new FileStorageException(
					NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1025")/* 上传FTP文件失败 */);
		} finally {
			FileStorageUtil.closeInputStream(inStream);
		}
		return fileHeader;
	}

	/**
	 * Adds a new version of an existing file. The first header found for filePath supplies module,
	 * name and type, the content is written to FTP, and the version record is posted with
	 * operation code 21 through uploadVersionMeta.
	 */
	@Override
	public FileHeader uploadNewVersionFile(String bucket, String filePath, InputStream inStream) {
		FileHeader fileHeader;

		FileHeader[] fileHeaders = this.queryHeadersWithBucket(filePath);
		// An unknown path fails here, before any FTP connection is opened.
		if (ArrayUtils.isEmpty(fileHeaders)) {
			throw new FileStorageException("the file (pk=" + filePath + ") does not exist!");
		}

		fileHeader = fileHeaders[0];

		FileBody fileBody = new FileBody();
		String fileType = fileHeader.getFileType();
		// The file type is stored upper-cased on the body; a null or empty type leaves it unset.
		if (!StringUtils.isEmpty(fileType)) {
			fileBody.setFiletype(fileType.toUpperCase());
		}
		fileBody.setHeadId(fileHeader.getGuid());

		// The current invocation user becomes both creator and last modifier on the header that is
		// sent.
		String userId = InvocationInfoProxy.getInstance().getUserId();
		(fileHeader).setCreator(userId);
		(fileHeader).setLastModifier(userId);

		String fileName = fileHeader.getName();
		// The new content goes to a path computed from module and name, not to the previous body's
		// store path.
		String storePath = this.getStoragePolicy().getFtpStorePath(fileHeader.getModule(), fileName);

		FtpClient ftpClient = UfsHostURI.connectFTP();
		// writeFtpFile returns the byte count and leaves the client in the store directory, so the
		// rollback below can delete by bare file name.
		long fileSize = this.writeFtpFile(inStream, storePath, ftpClient);
		fileHeader.setFileSize(Long.valueOf(fileSize));
		fileBody.setFileSize(fileSize);
		fileBody.setStorePath(storePath);

		try {
			return this.uploadVersionMeta(fileHeader, fileBody);
		} catch (Exception e) {
			// Metadata failed, so the file just written is removed to avoid a stored file with no
			// record.
			String[] nameAndDir = this.splitDirAndFile(storePath);
			deleteFtpFile(nameAndDir[0], ftpClient);
			FsLogger.error("upload new version file to ftp server error.", e);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1026")/* 保存文件元数据信息失败 */);
		} finally {
			FileStorageUtil.closeInputStream(inStream);
			UfsHostURI.disconnectFTP(ftpClient);
		}
	}

	/**
	 * Replaces the content behind an existing header. An empty stream only updates metadata, with
	 * size -1 and no body. Otherwise the related count decides. With one reference, the new
	 * content is written under a renamed path in the same directory, the metadata is switched, and
	 * only then is the old file deleted. With shared content, a fresh policy path is used and the
	 * old file is kept for the other records. Any failure, including the inner rollbacks, is
	 * logged again by the outer catch and rethrown with the generic update message.
	 */
	@Override
	public FileHeader update(FileHeader fileHeader, InputStream in, IFileStorageExt... extVos) {
		if (fileHeader == null) {
			throw new FileStorageException("the FileHeader argement can not be null!");
		}

		FileBody fileBody;

		FtpClient ftpClient = UfsHostURI.connectFTP();
		try {

			// Non-buffered streams are wrapped before the emptiness check, and that same wrapped
			// stream is the one later written to FTP.
			if (in != null && !(in instanceof BufferedInputStream)) {
				in = new BufferedInputStream(in);
			}

			if (FileStorageUtil.isEmptyInputStream(in)) {
				// 空文件
				fileHeader.setFileSize(-1L);
				// With a null body only the header, with size -1, and the ext data are posted; the
				// FTP connection opened above goes unused.
				fileHeader = this.updateMeta(fileHeader, null, extVos);
				return fileHeader;
			}

			// Version 0 is requested, and the header's module is passed as the bucket argument.
			FileRelatedInfo relatedInfo = this.queryRelatedInfo(fileHeader.getModule(),
					fileHeader.getPath(), 0);

			int relatedNum = relatedInfo.getRelatedNum();

			// A count of 1 means this record is the only one pointing at the stored file, so the
			// file may be replaced and the old one deleted.
			if (relatedNum == 1) {
				String storePath = relatedInfo.getStorepath();
				// Same directory, new name from the policy, so the old content stays readable
				// until the metadata switch succeeds.
				String newStorePath = this.createBakFileName(storePath);
				// 创建新的文件
				long fileSize = this.writeFtpFile(in, newStorePath, ftpClient);
				fileHeader.setFileSize(fileSize);
				fileBody = new FileBody();
				fileBody.setStorePath(newStorePath);
				try {
					// If this fails, only the new file is deleted and the record keeps pointing at
					// the old content.
					fileHeader = this.updateMeta(fileHeader, fileBody, extVos);
				} catch (Exception e) {
					String[] nameAndDir = this.splitDirAndFile(newStorePath);
					deleteFtpFile(nameAndDir[0], ftpClient);
					FsLogger.error("update file on FTP server error.", e);
					throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1023")/* 更新FTP文件失败 */);
				}

				// The old file is deleted only after metadata points at the new one; the client is
				// still in that directory because the renamed file shares it.
				String[] nameAndDir = this.splitDirAndFile(storePath);
				deleteFtpFile(nameAndDir[0], ftpClient);
			} else {
				// 创建新的文件
				String storePath = this.getStoragePolicy().getFtpStorePath(relatedInfo.getModule(),
						fileHeader.getName());
				// Shared content: the old file stays for the other records and the new bytes go to
				// a policy path built from module and name.
				long fileSize = this.writeFtpFile(in, storePath, ftpClient);
				fileHeader.setFileSize(fileSize);
				fileBody = new FileBody();
				fileBody.setStorePath(storePath);
				try {
					fileHeader = this.updateMeta(fileHeader, fileBody, extVos);
				} catch (Exception e) {
					String[] nameAndDir = this.splitDirAndFile(storePath);
					deleteFtpFile(nameAndDir[0], ftpClient);
					FsLogger.error("update file on FTP server error.", e);
					throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1023")/* 更新FTP文件失败 */);
				}
			}
		} catch (Exception e) {
			FsLogger.error("update file on FTP server error.", e);
			throw new FileStorageException(
					NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1023")/* 更新FTP文件失败 */);
		} finally {
			FileStorageUtil.closeInputStream(in);
			UfsHostURI.disconnectFTP(ftpClient);
		}

		return fileHeader;
	}

	/**
	 * Downloads the current content by passing version 0, a value the FileVersion overloads reject
	 * when it comes from a caller.
	 */
	@Override
	public void download(String filePath, OutputStream out) {
		this.downloadFile(filePath, 0, out);
	}

	/**
	 * Ranged download of the current content; bounds are checked and clamped in downloadFile.
	 */
	@Override
	public void download(String filePath, OutputStream out, long startPosition,
			long endPosition) {
		this.downloadFile(filePath, 0, startPosition, endPosition, out);
	}

	@Override
	public void download(FileVersion fileVersion, OutputStream out) {
		String filePath = fileVersion.getFilePath();
		int version = fileVersion.getVersion();
		// Version numbers start at 1; 0 and negative values are rejected before any lookup.
		if (version < 1) {
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1016"
			/* 版本号为{0}，无效的版本号,版本号应从1开始 */, null, new String[] { String.valueOf(version) }));
		}
		this.downloadFile(filePath, version, out);
	}

	@Override
	public void download(FileVersion fileVersion, OutputStream out, long startPosition,
			long endPosition) {
		String filePath = fileVersion.getFilePath();
		int version = fileVersion.getVersion();
		if (version < 1) {
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1016"
			/* 版本号为{0}，无效的版本号,版本号应从1开始 */, null, new String[] { String.valueOf(version) }));
		}
		this.downloadFile(filePath, version, startPosition, endPosition, out);
	}

	/**
	 * Resolves the store path through the metadata service, then hands it to the stream-copy
	 * overload, which opens its own FTP connection.
	 */
	private void downloadFile(String filePath, int version, OutputStream out) {

		// 校验路径是否安全
		this.checkPath(filePath);

		FileBody fileBody = this.queryStoreInfo(this.getBucket(), filePath, version);

		String storePath = fileBody.getStorePath();
		this.downloadFile(out, storePath);
	}

	/**
	 * Streams the byte range from startPosition to endPosition. An endPosition of 0 or less, or at
	 * or past the file size, is clamped to fileSize - 1. Example: size 100, start 10 and end 0
	 * give end 99; the server restarts at offset 10 and 89 is passed as the limit to
	 * skipInputStream.
	 */
	private void downloadFile(String filePath, int version, long startPosition, long endPosition,
			OutputStream out) {

		// 校验路径是否安全
		this.checkPath(filePath);

		// Reversed bounds are rejected only when endPosition is positive; a non-positive end means
		// read to the end of the file.
		if (startPosition > endPosition && endPosition > 0) {
			throw new FileStorageException("endPosition must be larger than startPosition!");
		}

		InputStream in = null;
		InputStream skipIn = null;
		FtpClient ftpClient = UfsHostURI.connectFTP();
		try {
			FileBody fileBody = this.queryStoreInfo(this.getBucket(), filePath, version);
			String storePath = fileBody.getStorePath();
			if (endPosition >= fileBody.getFileSize() || endPosition <= 0) {
				endPosition = fileBody.getFileSize() - 1;
			}

			String[] nameAndDir = this.splitDirAndFile(storePath);

			String fileName = nameAndDir[0];
			String storeDir = nameAndDir[1];

			this.changeDirectory(storeDir, ftpClient);
			// The restart offset makes the server begin sending at startPosition, so the bytes
			// before it are never transferred.
			ftpClient.setRestartOffset(startPosition);
			in = ftpClient.getFileStream(fileName);

			// FTP 已从起始位置读取，只保证不再读取超过结束索引值之后的内容
			skipIn = FileStorageUtil.skipInputStream(0, endPosition - startPosition, in);

			byte[] buf = new byte[1024];
			int len = -1;
			while ((len = skipIn.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
		} catch (Exception e) {
			FsLogger.error("download file from FTP server error.", e);
			throw new FileStorageException(
					NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1017")/* 下载FTP文件失败 */);
		} finally {
			// The caller's output stream is closed here too, so it cannot be written to after this
			// returns.
			this.closeInputStream(in);
			this.closeOutputStream(out);
			this.closeInputStream(skipIn);
			UfsHostURI.disconnectFTP(ftpClient);
		}
	}

	/**
	 * Copies the whole stored file to out, then closes out and disconnects even on failure; errors
	 * are rethrown with the store path as the message argument.
	 */
	private void downloadFile(OutputStream out, String storePath) {
		FtpClient ftpClient = UfsHostURI.connectFTP();
		try {
			this.readFtpFile(storePath, ftpClient, out);
		} catch (Exception e) {
			FsLogger.error("download file form FTP server error.", e);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1017"
					/* 下载FTP文件失败 */, null, new String[] { storePath }));
		} finally {
			this.closeOutputStream(out);
			UfsHostURI.disconnectFTP(ftpClient);
		}
	}

	/**
	 * Removes every version except the highest-numbered one, then removes the current record with
	 * version 0. If no versions are found, nothing is done. Any version whose number equals the
	 * maximum is skipped by the loop.
	 */
	@Override
	public void remove(String filePath) {

		FileVersion[] fileVersions = this.queryVersions(filePath);
		if (ArrayUtils.isEmpty(fileVersions)) {
			return;
		}

		// Linear scan for the highest version number; with equal numbers, the first one found is
		// kept.
		FileVersion maxVersion = fileVersions[0];
		for (FileVersion fileVersion : fileVersions) {
			if (maxVersion.getVersion() < fileVersion.getVersion()) {
				maxVersion = fileVersion;
			}
		}

		for (FileVersion fileVersion : fileVersions) {
			if (fileVersion.getVersion() != maxVersion.getVersion()) {
				// 删除最高版本以外的各版本
				int currVersion = fileVersion.getVersion();
				this.remove(filePath, currVersion);
			}
		}
		// Version 0 covers the current record and, when it is the last reference, its stored file.
		this.remove(filePath, 0);
	}

	/**
	 * Removes one explicit version; the number must be at least 1.
	 */
	@Override
	public void remove(FileVersion fileVersion) {
		String filePath = fileVersion.getFilePath();
		int version = fileVersion.getVersion();
		if (version < 1) {
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1016"
						/* 版本号为{0}，无效的版本号,版本号应从1开始 */, null, new String[] { String.valueOf(version) }));
		}
		this.remove(filePath, version);
	}

	/**
	 * Deletes the metadata first and the stored FTP file afterwards, and the file only when the
	 * related count, read before the metadata delete, is 1. A null related info means nothing is
	 * found, and the method returns without error. If the FTP delete fails, the metadata is
	 * already gone.
	 */
	private void remove(String filePath, int version) {
		// 查询托管文件信息
		FileRelatedInfo relatedInfo = this.queryRelatedInfo(this.getBucket(), filePath, version);
		if (relatedInfo == null) {
			return;
		}

		// 删除表记录
		try {
			this.deleteMeta(filePath, version);
		} catch (Exception e) {
			FsLogger.error(
					"delete ftp file metadata error. filePath=" + filePath + " and version="
							+ version, e);
			throw new FileStorageException(
					NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1019"
						/* 删除{文件"{0}"}元数据失败 */, null, new String[] { filePath }));
		}

		// 删除真实文件
		int count = relatedInfo.getRelatedNum();
		// A count above 1 means other records still point at the stored file, so the file is left
		// in place.
		if (count == 1) {
			FtpClient ftpClient = UfsHostURI.connectFTP();
			try {
				String storePath = relatedInfo.getStorepath();

				String[] nameAndDir = this.splitDirAndFile(storePath);
				// Changes into the store directory first because deleteFtpFile works on a bare
				// name relative to the working directory.
				this.changeDirectory(nameAndDir[1], ftpClient);
				deleteFtpFile(nameAndDir[0], ftpClient);
			} finally {
				UfsHostURI.disconnectFTP(ftpClient);
			}
		}
	}

	/**
	 * Copies into the bucket that the source file's header already belongs to; a missing header
	 * fails with the copy message.
	 */
	@Override
	public FileHeader copy(String filePath, String newFileName, IFileStorageExt... fileExts) {

		// 校验路径是否安全
		this.checkPath(filePath);

		FileHeader[] queryHeader = this.queryHeader(filePath);
		if (ArrayUtils.isEmpty(queryHeader)) {
			FsLogger.error("delete file form FTP server error.");
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1028"
	/* 拷贝@res_{"{0}"}@res_失败 */, null, new String[] { filePath }));
		}
		// The module of the first header found becomes the target bucket.
		String oldBucket = queryHeader[0].getModule();

		return this.copy(filePath, oldBucket, newFileName, fileExts);
	}

	/**
	 * Creates a new metadata record that is given the source's store path; no FTP bytes are
	 * copied, so both records name the same stored file.
	 */
	@Override
	public FileHeader copy(String filePath, String newBucket, String newFileName, IFileStorageExt... fileExts) {

		// 校验路径是否安全
		this.checkPath(filePath);

		FileBody fileBody = this.queryStoreInfo(this.getBucket(), filePath, 0);

		String sourceStorePath = fileBody.getStorePath();

		// Without a new name, one is derived from the stored file name and file type by
		// verifyEntryName.
		if (StringUtils.isEmpty(newFileName)) {
			newFileName = this.verifyEntryName(fileBody.getFiletype(), sourceStorePath);
		}
		String copyStorePath = fileBody.getStorePath();

		try {
			return this.copyMeta(filePath, newBucket, newFileName, copyStorePath, fileExts);
		} catch (Exception e) {
			FsLogger.error("copy file on FTP server error.", e);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1020"
					/* 拷贝@res_{"{0}"}@res_失败 */, null, new String[] { filePath }));
		}

	}

	/**
	 * Two-step check: the metadata service, called with operation 11, must report the path as
	 * existing, and then the stored file must be listed on FTP. A false from the service returns
	 * without opening FTP.
	 */
	@Override
	public boolean exist(String filePath) {

		// 校验路径是否安全
		this.checkPath(filePath);

		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		FtpClient ftpClient = null;
		try {
			conn = this.getWithOutConnect();
			conn.setRequestMethod("POST");
			this.connect(conn);

			oos = new ObjectOutputStream(conn.getOutputStream());
			HashMap<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			infoMap.put("fileName", filePath);
			infoMap.put("operated", 11);
			oos.writeObject(infoMap);
			oos.flush();

			ois = new ObjectInputStream(conn.getInputStream());
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			// The service answers with either a result or an exception object; a returned
			// exception is thrown so the catch blocks below translate it.
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
			boolean isExist = (Boolean) obj;
			if (!isExist) {
				return false;
			}

			// The FTP connection is opened only after the metadata confirms the record.
			ftpClient = UfsHostURI.connectFTP();
			FileBody fileBody = this.queryStoreInfo(this.getBucket(), filePath, 0);

			String storePath = fileBody.getStorePath();
			String[] nameAndDir = this.splitDirAndFile(storePath);
			this.changeDirectory(nameAndDir[1], ftpClient);
			return this.existFtpFile(nameAndDir[0], ftpClient);

		} catch (ConnectException e1) {
			FsLogger.error(this.DealConnException(e1));
			throw new FileStorageException(this.DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(this.getDeployErrorMsg(), e2);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("verify the file exists error.", e3);
			this.printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1022")/* 校验是否存在文件失败 */);
		} finally {
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
			UfsHostURI.disconnectFTP(ftpClient);
		}
	}

	/**
	 * With override, the record with the same name in the bucket is looked up, so its header can
	 * be reused and its old stored file deleted once the new one is recorded. The new content is
	 * written to FTP before the metadata post.
	 */
	private FileHeader uploadFile(final String bucket, String fileName, InputStream inStream,
			boolean override, IFileStorageExt... fileExt) throws IOException {

		// 文件名校验
		fileName = FileStorageUtil.validateFileName(fileName);

		// 覆盖上传时查询原来是否已有记录
		FileHeader existHeader = null;
		String oldStorePath = null;
		// Without override, existHeader and oldStorePath stay null and nothing old is deleted
		// afterwards.
		if (override) {
			QueryParams param = new QueryParams();
			param.setModule(bucket);
			param.setFileNames(new String[] { fileName });
			FileHeaderAndBody[] fileHeaderAndBody = this.queryHeaderAndBody(param);
			if (!ArrayUtils.isEmpty(fileHeaderAndBody)) {
				existHeader = fileHeaderAndBody[0].getFileHeader();
				if (existHeader != null) {
					FileBody fileBody = fileHeaderAndBody[0].getFileBody();
					if (fileBody != null) {
						oldStorePath = fileBody.getStorePath();
					}
				}
			}
		}

		String storePath = this.getStoragePolicy().getFtpStorePath(bucket, fileName);
		FtpClient ftpClient = UfsHostURI.connectFTP();
		// The write happens before the metadata post and leaves the client in the new file's
		// directory.
		long fileSize = this.writeFtpFile(inStream, storePath, ftpClient);

		try {
			return this.uploadMeta(bucket, fileName, override, storePath,
					fileSize, existHeader, fileExt);
		} catch (Exception e) {
			// Clearing oldStorePath keeps the finally block from deleting the previous content
			// when the new upload failed.
			oldStorePath = null;

			String[] nameAndDir = this.splitDirAndFile(storePath);
			// Deletes the new file by name; the working directory is still its directory.
			deleteFtpFile(nameAndDir[0], ftpClient);
			FsLogger.error("upload file to FTP server error.", e);
			throw new FileStorageException(
					NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1014"));
		} finally {

			FileStorageUtil.closeInputStream(inStream);

			// Runs only after a successful override post. It changes into the old file's directory
			// first because the client is still in the new file's directory.
			if (StringUtils.isNotEmpty(oldStorePath)) {
				String[] nameAndDir = this.splitDirAndFile(oldStorePath);
				this.changeDirectory(nameAndDir[1], ftpClient);
				deleteFtpFile(nameAndDir[0], ftpClient);
			}
			UfsHostURI.disconnectFTP(ftpClient);
		}
	}

	/**
	 * Posts a new-file record with operation 14, sending the store path, byte count, override flag
	 * as a string and any existing header; the returned object is the saved FileHeader.
	 * ConnectException and FileNotFoundException from the HTTP exchange get their own messages.
	 * Anything else, including an exception returned by the service, becomes the generic
	 * save-metadata failure.
	 */
	private FileHeader uploadMeta(String bucket, String fileName, boolean override,
			String storePath, long fileSize, FileHeader existHeader, IFileStorageExt... fileExt) {
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = this.getWithOutConnect();
			conn.setRequestMethod("POST");
			this.connect(conn);

			oos = new ObjectOutputStream(conn.getOutputStream());
			FileStorageExtPackage[] fileExtPackage = this.wrapStorageExt(fileExt);
			HashMap<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			infoMap.put("fileName", fileName);
			infoMap.put("extProps", fileExtPackage);
			infoMap.put("override", String.valueOf(override));
			infoMap.put("fileSize", fileSize);
			infoMap.put("storePath", storePath);
			infoMap.put("existHeader", existHeader);
			infoMap.put("operated", 14);
			oos.writeObject(infoMap);
			oos.flush();

			ois = new ObjectInputStream(conn.getInputStream());
			// The filter from FileStorageUtil limits which classes readObject may build from the
			// response.
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
			return (FileHeader) obj;
		} catch (ConnectException e1) {
			FsLogger.error(this.DealConnException(e1));
			throw new FileStorageException(this.DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(this.getDeployErrorMsg(), e2);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("write file meta data error when upload file to FTP server.", e3);
			this.printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1029")/* 上传FTP文件，保存文件元数据信息失败 */);
		} finally {
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}
	}

	/**
	 * Same replacement logic as update, but the header is built from bucket and path alone. Unlike
	 * update there is no empty-stream branch, so the bytes are written in both branches.
	 */
	private FileHeader updateFile(String bucket, String filePath, InputStream inStream) {
		// 校验路径是否安全
		this.checkPath(filePath);

		FileBody fileBody;
		// Version 0 record of the target path; its related count decides whether the old file can
		// be dropped.
		FileRelatedInfo relatedInfo = this.queryRelatedInfo(bucket, filePath, 0);

		int refNum = relatedInfo.getRelatedNum();
		FtpClient ftpClient = UfsHostURI.connectFTP();
		try {
			if (refNum == 1) {
				String storePath = relatedInfo.getStorepath();
				String newStorePath = this.createBakFileName(storePath);
				long fileSize = this.writeFtpFile(inStream, newStorePath, ftpClient);
				FileHeader fileHeader = new FileHeader();
				fileHeader.setModule(bucket);
				fileHeader.setPath(filePath);
				fileHeader.setFileSize(Long
						.valueOf(fileSize));
				// The header carries the literal name shown; module and path are what identify the
				// record.
				fileHeader.setName("invalid.invalid");
				fileBody = new FileBody();
				fileBody.setStorePath(newStorePath);
				try {
					fileHeader = this.updateMeta(fileHeader, fileBody);
				} catch (Exception e) {
					String[] nameAndDir = this.splitDirAndFile(newStorePath);
					deleteFtpFile(nameAndDir[0], ftpClient);
					FsLogger.error("update file on FTP server error.", e);
					throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1023")/* 更新FTP文件失败 */);
				}

				// The old file is deleted only after metadata points at the new path; the renamed
				// file shares its directory.
				String[] nameAndDir = this.splitDirAndFile(storePath);
				deleteFtpFile(nameAndDir[0], ftpClient);
				return fileHeader;
			}

			// Shared stored file: the new content goes to a policy path built from the related
			// record's module and name, and the old file stays for the other records.
			String storePath = this.getStoragePolicy().getFtpStorePath(relatedInfo.getModule(),
					relatedInfo.getFileName());
			long fileSize = this.writeFtpFile(inStream, storePath, ftpClient);
			FileHeader fileHeader = new FileHeader();
			fileHeader.setModule(bucket);
			fileHeader.setPath(filePath);
			fileHeader.setFileSize(Long
					.valueOf(fileSize));
			fileHeader.setName("invalid.invalid");
			fileBody = new FileBody();
			fileBody.setStorePath(storePath);
			try {
				fileHeader = this.updateMeta(fileHeader, fileBody);
				return fileHeader;
			} catch (Exception e) {
				String[] nameAndDir = this.splitDirAndFile(storePath);
				deleteFtpFile(nameAndDir[0], ftpClient);
				FsLogger.error("update file on FTP server error.", e);
				throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1023")/* 更新FTP文件失败 */);
			}
		} catch (Exception e) {
			FsLogger.error("update file on FTP server error.", e);
			throw new FileStorageException(
					NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1023")/* 更新FTP文件失败 */);
		} finally {
			FileStorageUtil.closeInputStream(inStream);
			UfsHostURI.disconnectFTP(ftpClient);
		}
	}

	/**
	 * Posts only ext data, with operation 1, for an existing path; there is no FTP access.
	 */
	private FileHeader updateExtVos(final String bucket, String filePath, IFileStorageExt... fileExts) {
		// 校验路径是否安全
		this.checkPath(filePath);

		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = this.getWithOutConnect();
			conn.setRequestMethod("POST");
			this.connect(conn);

			oos = new ObjectOutputStream(conn.getOutputStream());
			FileStorageExtPackage[] fileExtPackage = this.wrapStorageExt(fileExts);

			HashMap<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			infoMap.put("fileName", filePath);
			infoMap.put("extProps", fileExtPackage);
			infoMap.put("operated", 1);
			oos.writeObject(infoMap);
			oos.flush();

			ois = new ObjectInputStream(conn.getInputStream());
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
			return (FileHeader) obj;
		} catch (ConnectException e1) {
			FsLogger.error(this.DealConnException(e1));
			throw new FileStorageException(this.DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(this.getDeployErrorMsg(), e2);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e) {
			FsLogger.error("updte file ext data error.", e);
			this.printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1023")/* 更新FTP文件失败 */);
		} finally {
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}

	}

	/**
	 * A version upload uses operation 21 and sends no ext data.
	 */
	private FileHeader uploadVersionMeta(FileHeader fileHeader, FileBody fileBody) {
		return this
					.updateMeta(fileHeader, fileBody, 21, new IFileStorageExt[0]);
	}

	/**
	 * An ordinary metadata update uses operation 19.
	 */
	private FileHeader updateMeta(FileHeader fileHeader, FileBody fileBody, IFileStorageExt... exts) {
		return this.updateMeta(fileHeader, fileBody, 19, exts);
	}

	/**
	 * Shared request for header and body updates; the operation code is what differs between
	 * callers. A null header is rejected before any connection is made.
	 */
	private FileHeader updateMeta(FileHeader fileHeader, FileBody fileBody, int oper, IFileStorageExt... fileExts) {

		if (fileHeader == null) {
			throw new FileStorageException("the FileHeader argement can not be null!");
		}

		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = this.getWithOutConnect();
			conn.setRequestMethod("POST");
			this.connect(conn);

			oos = new ObjectOutputStream(conn.getOutputStream());
			FileStorageExtPackage[] fileExtPackage = this.wrapStorageExt(fileExts);

			HashMap<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			infoMap.put("fileheader", fileHeader);
			infoMap.put("filebody", fileBody);
			infoMap.put("extProps", fileExtPackage);
			infoMap.put("operated", oper);
			oos.writeObject(infoMap);
			oos.flush();

			ois = new ObjectInputStream(conn.getInputStream());
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
			return (FileHeader) obj;
		} catch (ConnectException e1) {
			FsLogger.error(this.DealConnException(e1));
			throw new FileStorageException(this.DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(this.getDeployErrorMsg(), e2);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("update file meta data error.", e3);
			this.printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1023")/* 更新FTP文件失败 */);
		} finally {
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}
	}

	/**
	 * Derives a name from a store path. It takes the segment after the last '/', cuts it at the
	 * last '.', drops the first 13 characters and appends the lower-cased file type. Example:
	 * "/d/0123456789abcreport.tmp" with type "PDF" gives "report.pdf". The stored name must
	 * contain a dot with at least 13 characters before it, or substring throws.
	 */
	private String verifyEntryName(String fileType, String storePath) {
		int index = storePath.lastIndexOf("/");
		String storeFileName = storePath.substring(index + 1);
		index = storeFileName.lastIndexOf(".");
		String prefixName = storeFileName.substring(0, index);

		String entryName;
		prefixName = prefixName.substring(13);
		if (!StringUtils.isEmpty(fileType)) {
			entryName = prefixName + "." + fileType.toLowerCase();
		} else {
			entryName = prefixName;
		}
		return entryName;
	}

	/**
	 * Posts operation 8 with the source path, the new name, the target bucket as crossBucket and
	 * the shared store path, and returns the new header.
	 */
	private FileHeader copyMeta(String filePath, String newBucket, String newFileName,
			String storePath, IFileStorageExt... fileExts) {
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = this.getWithOutConnect();
			conn.setRequestMethod("POST");
			this.connect(conn);

			oos = new ObjectOutputStream(conn.getOutputStream());

			FileStorageExtPackage[] fileExtPackage = this.wrapStorageExt(fileExts);
			HashMap<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			infoMap.put("newfileName", newFileName);
			infoMap.put("filePath", filePath);
			infoMap.put("extProps", fileExtPackage);
			infoMap.put("crossBucket", newBucket);
			infoMap.put("storePath", storePath);
			infoMap.put("operated", 8);
			oos.writeObject(infoMap);
			oos.flush();

			ois = new ObjectInputStream(conn.getInputStream());
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
			return (FileHeader) obj;
		} catch (ConnectException e1) {
			FsLogger.error(this.DealConnException(e1));
			throw new FileStorageException(this.DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(this.getDeployErrorMsg(), e2);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("copy file meta data error.", e3);
			this.printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1020"
					/* 拷贝@res_{"{0}"}@res_失败 */, null, new String[] { filePath }));
		} finally {
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);

		}
	}

	/**
	 * Looks up the FileBody for a path and version with operation 13, giving store path, size and
	 * type; callers pass version 0 for the current content.
	 */
	private FileBody queryStoreInfo(String bucket, String filePath, int versionno) {
		// 校验路径是否安全
		this.checkPath(filePath);

		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = this.getWithOutConnect();
			conn.setRequestMethod("POST");
			this.connect(conn);

			oos = new ObjectOutputStream(conn.getOutputStream());
			HashMap<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			infoMap.put("filePath", filePath);
			infoMap.put("versionno", versionno);
			infoMap.put("operated", 13);
			oos.writeObject(infoMap);
			oos.flush();

			ois = new ObjectInputStream(conn.getInputStream());
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}

			return (FileBody) obj;
		} catch (ConnectException e1) {
			FsLogger.error(this.DealConnException(e1));
			throw new FileStorageException(this.DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(this.getDeployErrorMsg(), e2);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("query file body metadata on FTP server error.", e3);
			this.printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1030"
					, null, new String[] { filePath }));
		} finally {
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}
	}

	/**
	 * Fetches related info with operation 18. It returns the store path, module, file name and how
	 * many records point at that store path, which update, updateFile and remove use to decide
	 * whether the old file is deleted.
	 */
	private FileRelatedInfo queryRelatedInfo(String bucket, String filePath, int version) {
		// 校验路径是否安全
		this.checkPath(filePath);

		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = this.getWithOutConnect();
			conn.setRequestMethod("POST");
			this.connect(conn);

			oos = new ObjectOutputStream(conn.getOutputStream());
			HashMap<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			infoMap.put("filePath", filePath);
			infoMap.put("versionno", version);
			infoMap.put("operated", 18);
			oos.writeObject(infoMap);
			oos.flush();

			ois = new ObjectInputStream(conn.getInputStream());
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
			return (FileRelatedInfo) obj;
		} catch (ConnectException e1) {
			FsLogger.error(this.DealConnException(e1));
			throw new FileStorageException(this.DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(this.getDeployErrorMsg(), e2);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("query file related metadata error.", e3);
			this.printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1030")/* 查询FTP文件托管信息失败 */);
		} finally {
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}
	}

	/**
	 * Keeps the directory and asks the policy for a new name derived from the old file name.
	 * Because the directory part ends with '/', plain concatenation gives a full path. Example:
	 * "/m/d/x.pdf" splits into "x.pdf" and "/m/d/", and the result is "/m/d/" followed by the
	 * policy's name.
	 */
	private String createBakFileName(String storePath) {
		// 生成文件名
		String[] nameAndDir = this.splitDirAndFile(storePath);
		String newFileName = this.getStoragePolicy().generateRelativePath(nameAndDir[0]);
		return nameAndDir[1] + newFileName;
	}

	/**
	 * Deletes metadata through the REST endpoint with HTTP DELETE, for example the bucket's base
	 * URI followed by "/a/b.txt?versionno=2". A status other than 200 throws, and that exception
	 * is caught by the generic catch below and rethrown with the delete-metadata message.
	 */
	private void deleteMeta(String filePath, int version) {
		HttpURLConnection conn = null;
		try {
			String bucket = this.getBucket();
			String url = UfsHostURI.getRestfulURI(bucket) + "/" + filePath + "?"
					+ "versionno" + "=" + version;
			conn = this.getConnectionWithOutConnect(url);
			conn.setRequestMethod("DELETE");
			this.connect(conn, url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				FsLogger.error("delete file metadata error: responsecode="
						+ conn.getResponseCode());
				throw new FileStorageException("delete file metadata error!");
			}
		} catch (ConnectException e1) {
			FsLogger.error(this.DealConnException(e1));
			throw new FileStorageException(this.DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(this.getDeployErrorMsg(), e2);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("delete file metadata error.", e3);
			this.printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1019"
					/* 删除@res_{"{0}"}@res_元数据失败 */, null, new String[] { filePath }));
		} finally {
			this.closeConnection(conn);
		}
	}

	/**
	 * Runs the operation 16 query for the given QueryParams and returns the matching
	 * header-and-body pairs.
	 */
	private FileHeaderAndBody[] queryHeaderAndBody(QueryParams params) {
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = this.getWithOutConnect();
			conn.setRequestMethod("POST");
			this.connect(conn);

			oos = new ObjectOutputStream(conn.getOutputStream());
			HashMap<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			infoMap.put("queryParams", params);
			infoMap.put("operated", 16);
			oos.writeObject(infoMap);
			oos.flush();

			ois = new ObjectInputStream(conn.getInputStream());
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
			return (FileHeaderAndBody[]) obj;
		} catch (ConnectException e1) {
			FsLogger.error(this.DealConnException(e1));
			throw new FileStorageException(this.DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(this.getDeployErrorMsg(), e2);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("get file version error[Ftp]：", e3);
			this.printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1030"
			/* "查询{"{0}"}元数据失败" */, null, new String[] { "QueryParams" }));
		} finally {
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}
	}

	/**
	 * Resolved once per instance from the ufs.config.disk.policy setting, then reused.
	 */
	private IFileStoragePolicy getStoragePolicy() {
		if (this.storageStrategy == null) {
			String storeStrategy = FsPropertyReader.getInstance().readConf(
					"ufs.config.disk.policy");
			this.storageStrategy = FileStorageUtil.getStoragePolicy(storeStrategy);
		}
		return this.storageStrategy;
	}

	/**
	 * Returns the name first and the directory second, keeping the directory's trailing '/'.
	 * Example: "/m/d/x.pdf" gives "x.pdf" and "/m/d/". A path with no '/' gives the whole string
	 * as the name and "" as the directory.
	 */
	private String[] splitDirAndFile(String storePath) {
		int index = storePath.lastIndexOf("/");
		String fileName = storePath.substring(index + 1);
		String storeDir = storePath.substring(0, index + 1);
		return new String[] { fileName, storeDir };
	}

	/**
	 * For each supported image among the paths, returns the stored thumbnail of the requested
	 * size, or generates, stores and returns a new one. Unsupported types are left out, so the
	 * result can be shorter than filePaths. Any failure aborts the whole call. Each image gets its
	 * own FTP connection.
	 */
	@Override
	public ImageThumbnail[] queryImageThumbnails(int width, int height, String... filePaths) {
		List<ImageThumbnail> thumbnailList = new ArrayList<ImageThumbnail>();
		if (ArrayUtils.isEmpty(filePaths))
			return new ImageThumbnail[0];

		QueryParams params = new QueryParams();
		params.setFilePaths(filePaths);
		FileHeaderAndBody[] fileHeaderAndBodys = this.queryHeaderAndBody(params);

		for (FileHeaderAndBody fileHB : fileHeaderAndBodys) {
			try {
				// The type check uses the header's file type and happens before an FTP connection
				// is opened.
				boolean supportedImage = ThumbnailImageUtils.isSupportedType(fileHB.getFileHeader().getFileType());
				if (supportedImage) {
					FtpClient ftpClient = UfsHostURI.connectFTP();
					FileBody fileBody = fileHB.getFileBody();
					String[] nameAndDir = this.splitDirAndFile(fileBody.getStorePath());
					// Working in the source file's directory lets the existence check and the
					// thumbnail write both use bare names there.
					this.changeDirectory(nameAndDir[1], ftpClient);

					if (this.isImageThumbExist(fileBody, width, height, ftpClient)) {
						BufferedImage image = this.downloadImageThumb(fileBody, width, height, ftpClient);
						ImageThumbnail tmpThumbnail = new ImageThumbnail();
						tmpThumbnail.setFilePath(fileHB.getFileHeader().getPath());
						tmpThumbnail.setThumbnail(new SerializableBufferedImage(image));
						thumbnailList.add(tmpThumbnail);
					} else {
						BufferedImage image = this.generateImageThumb(fileBody, width, height,
								ftpClient);
						ImageThumbnail tmpThumbnail = new ImageThumbnail();
						tmpThumbnail.setFilePath(fileHB.getFileHeader().getPath());
						tmpThumbnail.setThumbnail(new SerializableBufferedImage(image));
						thumbnailList.add(tmpThumbnail);
					}
					
					UfsHostURI.disconnectFTP(ftpClient);
				}
			} catch (Exception e) {
				FsLogger.error("get image thumbnail error.", e);
				throw new FileStorageException(
						NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1024"));
				// 获取缩略图失败。
			}
		}
		return thumbnailList.toArray(new ImageThumbnail[0]);
	}

	/**
	 * The thumbnail name comes from ThumbnailImageUtils for this source and size. Only its name
	 * part is listed, in the current working directory, so thumbnails are expected beside the
	 * source file.
	 */
	private boolean isImageThumbExist(FileBody fileBody, int width, int height,
			FtpClient ftpClient) {

		String storePath = fileBody.getStorePath();
		String thumbPathName = ThumbnailImageUtils.getThumbnailName(storePath,
				fileBody.getFiletype(), width, height);

		String[] nameAndDir = this.splitDirAndFile(thumbPathName);
		if (this.existFtpFile(nameAndDir[0], ftpClient)) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the whole source image into memory and decodes it. It resizes the image to width by
	 * height, encodes it in the source's lower-cased type, writes it under the thumbnail name in
	 * the working directory and returns the resized image.
	 */
	private BufferedImage generateImageThumb(FileBody fileBody, int width, int height,
			FtpClient ftpClient) {
		BufferedImage srcImage;
		String storePath = fileBody.getStorePath();
		String thumbPathName = ThumbnailImageUtils.getThumbnailName(storePath,
				fileBody.getFiletype(), width, height);
		String fileType = fileBody.getFiletype().toLowerCase();
		InputStream inImage = null;
		OutputStream outImage = null;

		try {
			outImage = new ByteArrayOutputStream();
			InputStream inStream = null;
			String fileName = this.splitDirAndFile(storePath)[0];
			inStream = ftpClient.getFileStream(fileName);
			byte[] bytes = new byte[1024];
			int len;
			while ((len = inStream.read(bytes)) != -1) {
				outImage.write(bytes, 0, len);
			}

			// The source is buffered completely so that ImageIO decodes from a byte array.
			inImage = new ByteArrayInputStream(((ByteArrayOutputStream) outImage).toByteArray());
			srcImage = ImageIO.read(inImage);
		} catch (Exception e) {
			FsLogger.error("read ftp image file error. " + storePath, e);
			throw new FileStorageException("read ftp image file error. ", e);
		} finally {
			this.closeInputStream(inImage);
			this.closeOutputStream(outImage);
		}

		InputStream is = null;
		OutputStream outStream = null;
		try {
			// 生成缩略图
			BufferedImage smallImage = ThumbnailImageUtils.getImageResizerAlogrithm().resize(
					srcImage, width, height);

			// 保存缩略图
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			ImageOutputStream imOut;
			imOut = ImageIO.createImageOutputStream(bs);
			// The thumbnail is encoded with the source type, so it keeps the original format.
			ImageIO.write(smallImage, fileType, imOut);
			is = new ByteArrayInputStream(bs.toByteArray());

			String fileName = this.splitDirAndFile(thumbPathName)[0];
			// putFileStream with a bare name stores the thumbnail beside the source, since the
			// caller changed into that directory.
			outStream = ftpClient.putFileStream(fileName);
			byte[] bytes = new byte[1024];
			int len;
			while ((len = is.read(bytes)) != -1) {
				outStream.write(bytes, 0, len);
			}
			outStream.flush();

			return smallImage;
		} catch (Exception e) {
			FsLogger.error("generate and save ftp image thumbnail error. " + thumbPathName, e);
			throw new FileStorageException("generate and save ftp image thumbnail error.", e);
		} finally {
			this.closeInputStream(is);
			this.closeOutputStream(outStream);
		}
	}

	/**
	 * Reads and decodes an existing thumbnail from the working directory. The FTP client passed in
	 * is disconnected in finally.
	 */
	private BufferedImage downloadImageThumb(FileBody fileBody, int width, int height,
			FtpClient ftpClient) {
		String storePath = fileBody.getStorePath();
		String thumbPathName = ThumbnailImageUtils.getThumbnailName(storePath,
				fileBody.getFiletype(), width, height);
		BufferedImage srcImage = null;
		InputStream in = null;

		String thumbnailName = this.splitDirAndFile(thumbPathName)[0];
		try {
			in = ftpClient.getFileStream(thumbnailName);
			srcImage = ImageIO.read(in);
		} catch (FtpProtocolException | IOException e) {
			FsLogger.error("download thumbnail image from ftp server error.", e);
			throw new FileStorageException(
					NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1017")/* 下载FTP文件失败 */);
		} finally {
			FileStorageUtil.closeInputStream(in);
			UfsHostURI.disconnectFTP(ftpClient);
		}
		return srcImage;
	}

	/**
	 * Changes into the target directory, creating missing levels, then streams inStream to the
	 * bare file name and returns the number of bytes written. A null stream produces an empty file
	 * and a size of 0. Both streams are closed here, and the client stays in the target directory
	 * for later name-based calls. Example: chunks of 1024, 1024 and 452 bytes return 2500.
	 */
	public long writeFtpFile(InputStream inStream, String remotePath, FtpClient ftpClient) {

		OutputStream outStream = null;
		long fileSize = 0l;
		try {
			String[] nameAndDir = this.splitDirAndFile(remotePath);
			String fileName = nameAndDir[0];
			String remoteDir = nameAndDir[1];
			this.changeDirectory(remoteDir, ftpClient);
			if (inStream == null) {
				inStream = new ByteArrayInputStream("".getBytes());
			}

			outStream = ftpClient.putFileStream(fileName);
			byte[] bytes = new byte[1024];
			int len;
			while ((len = inStream.read(bytes)) != -1) {
				outStream.write(bytes, 0, len);
				fileSize = fileSize + len;
			}
		} catch (Exception e) {
			FsLogger.error("write ftp file error. " + remotePath, e);
			throw new FileStorageException("write ftp file error.", e);
		} finally {
			FileStorageUtil.closeInputStream(inStream);
			FileStorageUtil.closeOutputStream(outStream);
		}
		return fileSize;
	}

	/**
	 * Changes into the file's directory and streams the remote file into outStream, which is
	 * closed afterwards.
	 */
	private void readFtpFile(String remotePath, FtpClient ftpClient, OutputStream outStream) {

		InputStream inStream = null;
		try {
			String[] nameAndDir = this.splitDirAndFile(remotePath);
			String fileName = nameAndDir[0];
			String remoteDir = nameAndDir[1];
			this.changeDirectory(remoteDir, ftpClient);

			inStream = ftpClient.getFileStream(fileName);
			byte[] bytes = new byte[1024];
			int len;
			while ((len = inStream.read(bytes)) != -1) {
				outStream.write(bytes, 0, len);
			}
		} catch (Exception e) {
			FsLogger.error("read ftp file error. " + remotePath, e);
			throw new FileStorageException("read ftp file error.", e);
		} finally {
			FileStorageUtil.closeInputStream(inStream);
			FileStorageUtil.closeOutputStream(outStream);
		}
	}

	/**
	 * Deletes by name relative to the working directory, so callers first change into the file's
	 * directory or rely on writeFtpFile having done so. On failure the working directory is read
	 * for the log; if that read also fails, its own error is thrown instead.
	 */
	public void deleteFtpFile(String fileName, FtpClient ftpClient) {
		try {
			ftpClient.deleteFile(fileName);
		} catch (Exception e) {
			String workingDirectory;
			try {
				workingDirectory = ftpClient.getWorkingDirectory();
			} catch (FtpProtocolException | IOException e1) {
				FsLogger.error("get ftp working directory error.", e1);
				throw new FileStorageException("get ftp working directory error.", e1);
			}

			FsLogger.error("delete ftp file error. workingDirectory=" + workingDirectory
					+ "fileName=" + fileName, e);
			throw new FileStorageException("delete ftp file error.", e);
		}
	}

	/**
	 * Any non-empty listing for the name counts as existing; an empty listing or any error counts
	 * as absent.
	 */
	private boolean existFtpFile(String fileName, FtpClient ftpClient) {
		try {
			InputStream nameList = ftpClient.nameList(fileName);
			int nameLength = FileStorageUtil.stream2Bytes(nameList).length;
			if (nameLength != 0) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Tries the full path first. If that fails, it walks the path one segment at a time from the
	 * current working directory, creating each missing segment before entering it. Only segments
	 * followed by '/' are processed, so a trailing slash is needed to reach the last level.
	 * Example: "/a/b/" enters "a" (indexes 1 to 3), then "b" (4 to 5), then indexOf returns -1 and
	 * the loop stops.
	 */
	private void changeDirectory(String remoteDir, FtpClient ftpClient) {
		try {
			ftpClient.changeDirectory(remoteDir);
		} catch (Exception e1) {
			// 逐级进入目录，不存在时创建
			int start = 0;
			int end = 0;
			// A leading '/' is skipped so the first segment is not empty.
			if (remoteDir.startsWith("/")) {
				start = 1;
			}
			end = remoteDir.indexOf("/", start);
			do {
				String subDir = remoteDir.substring(start, end);
				try {
					ftpClient.changeDirectory(subDir);
				} catch (Exception e2) {
					try {
						ftpClient.makeDirectory(subDir);
						ftpClient.changeDirectory(subDir);
					} catch (Exception e3) {
						FsLogger.error("create directory " + subDir + " error!", e3);
						throw new FileStorageException(
								NCLangRes4VoTransl
										.getNCLangRes()
										.getStrByID("0302001_0", "00302001-2001"
										/* 创建目录{"{0}"}失败！ */
												, null, new String[] { subDir }));
					}
				}
				// The loop ends once no further '/' exists, because indexOf gives -1, or when two
				// slashes are adjacent, because end then equals start.
				start = end + 1;
				end = remoteDir.indexOf("/", start);
			} while (end > start);
		}
	}
}
