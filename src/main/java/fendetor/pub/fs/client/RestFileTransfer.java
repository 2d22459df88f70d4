/*
 * Client-side file transfer that talks to a remote storage server over HTTP, opening one
 * connection per call. Uploads, copies, existence checks and updates POST a Java-serialized map of
 * parameters, followed for uploads by the raw file bytes on the same object stream, then read back
 * one serialized reply through a deserialization filter; a reply that is itself an Exception is
 * rethrown. Downloads and deletes instead name the file in the URL and use GET or DELETE. Uploads
 * store the bucket they are given on the instance, and downloads and deletes build their URL from
 * that stored bucket, so one object carries bucket state between calls. The ncc-prefixed download
 * and remove first resolve a directory-plus-name path to a stored key through a looked-up file
 * service, and transport or server failures are logged and rethrown as FileStorageException.
 */
package fendetor.pub.fs.client;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.NCLocator;
import nc.jdbc.framework.exception.DbException;
import nc.vo.ml.NCLangRes4VoTransl;

import fendetor.fs.fileservice.INCCFileService;
import fendetor.fs.fileservice.vo.NCCFsFileVo;
import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.domain.basic.FileVersion;
import fendetor.pub.fs.domain.ext.FileStorageExtPackage;
import fendetor.pub.fs.domain.ext.IFileStorageExt;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.util.FileStorageUtil;
import fendetor.pub.fs.util.FsLogger;

/**
 * HTTP implementation of the transfer operations; it keeps only host and port itself and reaches
 * the bucket through the inherited setBucket and getBucket.
 */
public final class RestFileTransfer extends AbstractFileTranfer {

	/**
	 * Returned to the superclass by getHost and getPort; both stay null when the no-arg or
	 * bucket-only constructor is used.
	 */
	private String host;
	private String port;

	/**
	 * Constructors are package-private, so instances can only be created from within this package;
	 * this one sets no host, port or bucket here.
	 */
	RestFileTransfer() {
		super();
	}

	/**
	 * Hands the bucket to the superclass and keeps host and port for the getters below.
	 */
	RestFileTransfer(String host, String port, String bucket) {
		super(bucket);
		this.host = host;
		this.port = port;
	}

	RestFileTransfer(String bucket) {
		super(bucket);
	}

	@Override
	protected String getHost() {
		return this.host;
	}

	@Override
	protected String getPort() {
		return this.port;
	}

	@Override
	public FileHeader nccupload(String bucket, String fileName, InputStream inStream, boolean override, int uploadMode,
			String targetPath,String targetFileName) {

		// Stores the bucket on the instance first, so later download or remove calls on this same
		// object address this bucket.
		this.setBucket(bucket);

		// Unlike upload, the name is validated here for every upload mode.
		fileName = FileStorageUtil.validateFileName(fileName);

		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;

		try {
			String url = UfsHostURI.getRestfulURI(bucket);
			// The connection is taken unconnected so the method can be set to POST first;
			// HttpURLConnection rejects setRequestMethod once it is connected.
			conn = this.getConnectionWithOutConnect(url);
			conn.setRequestMethod("POST");
			this.connect(conn, url);
			// Creating the ObjectOutputStream writes the serialization header at once; the
			// parameter map must be the first object, ahead of the raw file bytes.
			oos = new ObjectOutputStream(conn.getOutputStream());
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			// Removes every '#', so a user id such as "ab#12#" is sent as "ab12".
			if (userId.contains("#")) {
				userId = userId.replace("#", "");
			}
			// An empty array is wrapped, so no caller extensions are sent on this path.
			FileStorageExtPackage[] fileExtPackage = this.wrapStorageExt(new FileStorageExtPackage[0]);
			infoMap.put("curruser", userId);
			// fileName is omitted when null, while targetPath and targetFileName are put even when
			// null, which a HashMap accepts.
			if (fileName != null) {
				infoMap.put("fileName", fileName);
			}
			infoMap.put("extProps", fileExtPackage);
			infoMap.put("override", String.valueOf(override));
			infoMap.put("operated", uploadMode);
			infoMap.put("targetPath", targetPath);
			infoMap.put("targetFileName", targetFileName);
			oos.writeObject(infoMap);
			int len = -1;
			byte[] buf = new byte[2048];
			// Copies the stream in 2048-byte chunks: a 5000-byte stream is written as 2048, 2048
			// and 904 bytes; a null stream sends only the map.
			if (inStream != null) {
				while ((len = inStream.read(buf)) != -1) {
					oos.write(buf, 0, len);
				}
			}
			// Flushing before getInputStream pushes any buffered bytes into the request body
			// before the reply is awaited.
			oos.flush();
			ois = new ObjectInputStream(conn.getInputStream());
			// The filter has to be installed before the first readObject call; it cannot be set
			// once reading has started.
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			// A server-sent exception is thrown into the catch blocks below, so a remote
			// ConnectException or FileNotFoundException takes those branches rather than the
			// general one.
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}

			// A reply of any other type fails the cast and is reported through the general
			// handler.
			return (FileHeader) obj;
		} catch (ConnectException e1) {
			FsLogger.error(this.DealConnException(e1));
			throw new FileStorageException(this.DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(this.getDeployErrorMsg(), e2);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e) {
			FsLogger.error("upload new file error.", e);
			this.printBadInfo(conn);
			throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1014"));
		} finally {
			this.closeInputStream(inStream);
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}
	}
	
	@Override
	public FileHeader upload(String bucket, String fileName, InputStream inStream, boolean override, int uploadMode,
			IFileStorageExt... fileExt) {
		this.setBucket(bucket);
		// Only mode 0 validates the file name; any other mode sends the name exactly as passed.
		if (uploadMode == 0) {
			fileName = FileStorageUtil.validateFileName(fileName);
		}
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			String url = UfsHostURI.getRestfulURI(bucket);
			conn = this.getConnectionWithOutConnect(url);
			// The target URL and file name are logged on every upload.
			FsLogger.error("###UFS CONNCT URL:" + conn.getURL());
			FsLogger.error("###UFS FILE NAME:" + fileName);
			conn.setRequestMethod("POST");
			this.connect(conn, url);
			int len = -1;
			byte[] buf = new byte[2048];
			oos = new ObjectOutputStream(conn.getOutputStream());
			// Unlike nccupload, the caller's extensions are wrapped and sent.
			FileStorageExtPackage[] fileExtPackage = this.wrapStorageExt(fileExt);
			Map<String, Object> infoMap = new HashMap<String, Object>();
			// The user id is sent unchanged here, with no '#' removal.
			String userId = InvocationInfoProxy.getInstance().getUserId();

			infoMap.put("curruser", userId);
			infoMap.put("fileName", fileName);
			infoMap.put("extProps", fileExtPackage);
			infoMap.put("override", String.valueOf(override));
			infoMap.put("operated", uploadMode);
			oos.writeObject(infoMap);
			if (inStream != null) {
				while ((len = inStream.read(buf)) != -1) {
					oos.write(buf, 0, len);
				}
			}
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
			FsLogger.error("upload new file error.", e);
			this.printBadInfo(conn);
			throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1014"));
		} finally {
			this.closeInputStream(inStream);
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}
	}

	@Override
	public FileHeader uploadNewVersionFile(String bucket, String filePath, InputStream inStream) {
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			String url = UfsHostURI.getRestfulURI(bucket);
			conn = this.getConnectionWithOutConnect(url);
			conn.setRequestMethod("POST");
			this.connect(conn, url);
			int len = -1;
			byte[] buf = new byte[2048];
			oos = new ObjectOutputStream(conn.getOutputStream());
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			infoMap.put("filePath", filePath);
			infoMap.put("operated", 20);
			oos.writeObject(infoMap);
			if (inStream != null) {
				while ((len = inStream.read(buf)) != -1) {
					oos.write(buf, 0, len);
				}
			}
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
			FsLogger.error("upload new version file error\uff1a", e);
			this.printBadInfo(conn);
			throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1015"));
		} finally {
			this.closeInputStream(inStream);
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}
	}

	@Override
	public void download(String filePath, OutputStream out) {
		// Version 0 goes to the server as versionno=0; the FileVersion overloads reject anything
		// below 1, so 0 is reached only through the path-only calls.
		this.downloadFile(filePath, 0, out);
	}

	@Override
	public void download(String filePath, OutputStream out, long startPosition, long endPosition) {
		this.downloadFile(filePath, 0, startPosition, endPosition, out);
	}

	@Override
	public void download(FileVersion fileVersion, OutputStream outStream) {
		String filePath = fileVersion.getFilePath();
		int version = fileVersion.getVersion();
		// Versions 0 and below are rejected before any connection is made, with the bad version
		// passed as the message argument.
		if (version < 1) {
			throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1016",null,new String[]{String.valueOf(version)}));
		}
		this.downloadFile(filePath, version, outStream);
	}

	@Override
	public void download(FileVersion fileVersion, OutputStream outStream, long startPosition, long endPosition) {
		String filePath = fileVersion.getFilePath();
		int version = fileVersion.getVersion();
		if (version < 1) {
			throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1016",null,new String[]{String.valueOf(version)}));
		}
		this.downloadFile(filePath, version, startPosition, endPosition, outStream);
	}

	/**
	 * Streams the whole file into the caller's stream and closes that stream when done, whether or
	 * not the download succeeded.
	 */
	private void downloadFile(String filePath, int version, OutputStream outStream) {
		this.checkPath(filePath);
		InputStream inStream = null;
		HttpURLConnection conn = null;
		try {
			String bucket = this.getBucket();
			// For path "a/b.txt" and version 2 this yields the bucket URI followed by
			// "/a/b.txt?versionno=2"; the path is concatenated as given.
			String url = UfsHostURI.getRestfulURI(bucket) + "/" + filePath + "?"
					+ "versionno" + "="
					+ version;
			conn = this.getConnection(url);
			conn.setRequestMethod("GET");
			// Reading the input stream sends the GET; a missing file surfaces here as
			// FileNotFoundException.
			inStream = conn.getInputStream();
			byte[] buf = new byte[2048];
			int len = -1;
			while ((len = inStream.read(buf)) != -1) {
				outStream.write(buf, 0, len);
			}
			outStream.flush();
		} catch (ConnectException e1) {
			FsLogger.error(this.DealConnException(e1));
			throw new FileStorageException(this.DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(this.getDeployErrorMsg(), e2);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("download file error.", e3);
			this.printBadInfo(conn);
			throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1017",null,new String[]{filePath}));
		} finally {
			this.closeInputStream(inStream);
			this.closeOutputStream(outStream);
			this.closeConnection(conn);
		}
	}

	private void downloadFile(String filePath, int version, long startPosition, long endPosition, OutputStream outStream) {
		this.checkPath(filePath);
		// Only a positive end is checked: start 100 with end 50 throws, while start 100 with end 0
		// passes and is sent as endPos=0.
		if (startPosition > endPosition && endPosition > 0l) {
			throw new FileStorageException("endPosition must be larger than startPosition!");
		}
		InputStream inStream = null;
		HttpURLConnection conn = null;
		try {
			String bucket = this.getBucket();
			// Start 0, end 1023 and version 0 on "a/b.txt" give
			// "/a/b.txt?beginPos=0&endPos=1023&versionno=0" after the bucket URI.
			String url = UfsHostURI.getRestfulURI(bucket) + "/" + filePath + "?"
					+ "beginPos" + "="
					+ startPosition + "&"
					+ "endPos" + "="
					+ endPosition + "&"
					+ "versionno" + "="
					+ version;
			conn = this.getConnection(url);
			conn.setRequestMethod("GET");
			inStream = conn.getInputStream();
			byte[] buf = new byte[2048];
			int len = -1;
			while ((len = inStream.read(buf)) != -1) {
				outStream.write(buf, 0, len);
			}
			outStream.flush();
		} catch (ConnectException e1) {
			FsLogger.error(this.DealConnException(e1));
			throw new FileStorageException(this.DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(this.getDeployErrorMsg(), e2);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("download file by section error.", e3);
			this.printBadInfo(conn);
			throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1018",null,new String[]{filePath}));
		} finally {
			this.closeInputStream(inStream);
			this.closeOutputStream(outStream);
			this.closeConnection(conn);
		}
	}

	@Override
	public void remove(String filePath) {
		// Deletes with versionno=0, the same convention the path-only downloads use.
		this.remove(filePath, 0);
	}

	@Override
	public void remove(FileVersion fileVersion) {
		String filePath = fileVersion.getFilePath();
		int version = fileVersion.getVersion();
		if (version < 1) {
			throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1016",null,new String[]{String.valueOf(version)}));
		}
		this.remove(filePath, version);
	}

	/**
	 * Issues a DELETE on the same path-and-version URL form used by downloadFile.
	 */
	private void remove(String filePath, int version) {
		this.checkPath(filePath);
		HttpURLConnection conn = null;
		try {
			String bucket = this.getBucket();
			String url = UfsHostURI.getRestfulURI(bucket) + "/" + filePath + "?"
					+ "versionno" + "="
					+ version;
			conn = this.getConnection(url);
			conn.setRequestMethod("DELETE");
			conn.connect();
			// A non-200 status is logged with its code; the exception raised here is caught by the
			// general handler below, which logs it and rethrows with the localized delete message.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				FsLogger.error("delete file error: responsecode=" + conn.getResponseCode());
				throw new FileStorageException("delete file error!");
			}
		} catch (ConnectException e1) {
			FsLogger.error(this.DealConnException(e1));
			throw new FileStorageException(this.DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(this.getDeployErrorMsg(), e2);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("delete file error.", e3);
			this.printBadInfo(conn);
			throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1019",null,new String[]{filePath}));
		} finally {
			this.closeConnection(conn);
		}
	}

	@Override
	public FileHeader copy(String filePath, String newName, IFileStorageExt... fileExts) {
		// The path is checked before any connection is opened.
		this.checkPath(filePath);
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = this.getConnection();
			conn.setRequestMethod("POST");
			oos = new ObjectOutputStream(conn.getOutputStream());
			FileStorageExtPackage[] fileExtPackage = this.wrapStorageExt(fileExts);
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			// The copy stays in the current bucket; the map carries the new name, the source path
			// and operation code 17.
			infoMap.put("newfileName", newName);
			infoMap.put("filePath", filePath);
			infoMap.put("extProps", fileExtPackage);
			infoMap.put("operated", 17);
			oos.writeObject(infoMap);
			// No file bytes follow the map, so flushing completes the request.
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
			FsLogger.error("copy file error.", e3);
			this.printBadInfo(conn);
			throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1020",null,new String[]{filePath}));
		} finally {
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}
	}

	@Override
	public FileHeader copy(String filePath, String newBucket, String newFileName, IFileStorageExt... fileExts) {
		this.checkPath(filePath);
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = this.getConnection();
			conn.setRequestMethod("POST");
			oos = new ObjectOutputStream(conn.getOutputStream());
			FileStorageExtPackage[] fileExtPackage = this.wrapStorageExt(fileExts);
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			infoMap.put("newfileName", newFileName);
			infoMap.put("filePath", filePath);
			infoMap.put("extProps", fileExtPackage);
			// Names the destination bucket for the copy; this variant uses operation code 7.
			infoMap.put("crossBucket", newBucket);
			infoMap.put("operated", 7);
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
			FsLogger.error("copy file error.", e3);
			this.printBadInfo(conn);
			throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1021",null,new String[]{filePath}));
		} finally {
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}
	}

	@Override
	public boolean exist(String filePath) {
		this.checkPath(filePath);
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = this.getConnection();
			conn.setRequestMethod("POST");
			oos = new ObjectOutputStream(conn.getOutputStream());
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			// The path travels under the key fileName, with operation code 11.
			infoMap.put("fileName", filePath);
			infoMap.put("operated", 11);
			oos.writeObject(infoMap);
			oos.flush();
			ois = new ObjectInputStream(conn.getInputStream());
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
			// The reply is expected to be a Boolean and is unboxed into the result.
			return (Boolean) obj;
		} catch (ConnectException e1) {
			FsLogger.error(this.DealConnException(e1));
			throw new FileStorageException(this.DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(this.getDeployErrorMsg(), e2);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("verify the file exists error.", e3);
			this.printBadInfo(conn);
			throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1022",null,new String[]{filePath}));
		} finally {
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}
	}

	@Override
	public FileHeader update(FileHeader fileHeader, InputStream in, IFileStorageExt... fileExts) {
		// A null header is rejected before any connection is opened.
		if (fileHeader == null) {
			throw new FileStorageException("the FileHeader argement can't be null!");
		}
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = this.getConnection();
			conn.setRequestMethod("POST");
			byte[] buf = new byte[2048];
			int len = -1;

			oos = new ObjectOutputStream(conn.getOutputStream());

			FileStorageExtPackage[] fileExtPackage = this.wrapStorageExt(fileExts);
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			// The whole FileHeader object is serialized into the map, followed by the new content
			// if any, under operation code 12.
			infoMap.put("fileheader", fileHeader);
			infoMap.put("extProps", fileExtPackage);
			infoMap.put("operated", 12);
			oos.writeObject(infoMap);
			if (in != null) {
				while ((len = in.read(buf)) != -1) {
					oos.write(buf, 0, len);
				}
			}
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
			FsLogger.error("update file error.", e3);
			this.printBadInfo(conn);
			throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1023"));
		} finally {
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			// The caller's content stream is closed as well.
			this.closeInputStream(in);
			this.closeConnection(conn);
		}
	}

	@Override
	public void nccdownload(String filePath, OutputStream outStream) {
		// Returns the name at index 0 and the directory, with its trailing slash, at index 1.
		String[] nameAndDir = this.splitDirAndFile(filePath);
		NCCFsFileVo[] filevos = null;
		try {
			// Drops the directory's trailing slash, so "docs/report/a.pdf" is looked up as
			// directory "docs/report" and name "a.pdf"; the path needs at least one '/' or
			// substring(0, -1) throws.
			filevos = getFileService().queryFtpFileVo(nameAndDir[1].substring(0, (nameAndDir[1].length() - 1)),
					nameAndDir[0]);
		} catch (DbException e) {
			e.printStackTrace();
			throw new FileStorageException(e.getMessage(), e);
		}
		// Only an exactly single match is used; its primary key replaces the path for the request.
		if (filevos != null && filevos.length == 1) {
			filePath = filevos[0].getPk();
		} else {
			// With no match or several matches the method returns without writing to or closing
			// the caller's stream.
			return;
		}
		this.checkPath(filePath);
		InputStream inStream = null;
		HttpURLConnection conn = null;
		try {
			String bucket = this.getBucket();
			// The resolved key goes in the filePath query parameter rather than in the URL path.
			String url = UfsHostURI.getRestfulURI(bucket) + "/?" + "filePath" + "=" + filePath;
			conn = this.getConnectionWithOutConnect(url);
			FsLogger.error("###UFS CONNCT URL:" + conn.getURL());
			conn.setRequestMethod("GET");
			// The method is set to GET before connecting, following the same
			// unconnected-then-connect order as the uploads.
			this.connect(conn, url);
			inStream = conn.getInputStream();
			byte[] buf = new byte[2048];
			int len = -1;
			while ((len = inStream.read(buf)) != -1) {
				outStream.write(buf, 0, len);
			}
			outStream.flush();
		} catch (ConnectException e1) {
			FsLogger.error(this.DealConnException(e1));
			throw new FileStorageException(this.DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(this.getDeployErrorMsg(), e2);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("download file error.", e3);
			this.printBadInfo(conn);
			throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1017",null,new String[]{filePath}));
		} finally {
			this.closeInputStream(inStream);
			// The caller's stream is closed once a download has been attempted.
			this.closeOutputStream(outStream);
			this.closeConnection(conn);
		}
	}

	/**
	 * 根据路径，获取文件名和目录路径
	 */
	private String[] splitDirAndFile(String storePath) {
		// For "docs/report/a.pdf" the last '/' is at index 11, giving "a.pdf" and "docs/report/";
		// with no '/' the index is -1, giving the whole path and an empty directory.
		int index = storePath.lastIndexOf("/");
		String fileName = storePath.substring(index + 1);
		String storeDir = storePath.substring(0, (index + 1));
		return new String[] { fileName, storeDir };
	}

	/**
	 * get File Service
	 */
	private INCCFileService getFileService() {

		// The service is looked up on each call, not cached.
		return NCLocator.getInstance().lookup(INCCFileService.class);
	}

	@Override
	public boolean nccremove(String filePath) {
		String[] nameAndDir = this.splitDirAndFile(filePath);
		NCCFsFileVo[] filevos = null;
		try {
			// Same directory-and-name lookup as nccdownload, with the trailing slash dropped.
			filevos = getFileService().queryFtpFileVo(nameAndDir[1].substring(0, (nameAndDir[1].length() - 1)),
					nameAndDir[0]);
		} catch (DbException e) {
			// Here the database error is only printed; filevos stays null and the method returns
			// false.
			e.printStackTrace();
		}
		if (filevos != null && filevos.length == 1) {
			filePath = filevos[0].getPk();
		} else {
			// false means no single stored file matched; no request is sent.
			return false;
		}
		this.checkPath(filePath);
		HttpURLConnection conn = null;
		try {
			String bucket = this.getBucket();
			String url = UfsHostURI.getRestfulURI(bucket) + "/?" + "filePath" + "=" + filePath;
			conn = this.getConnectionWithOutConnect(url);
			FsLogger.error("###UFS CONNCT URL:" + conn.getURL());
			conn.setRequestMethod("DELETE");
			this.connect(conn, url);
			// Any status other than 200 is logged and reported as a failure through the general
			// handler.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				FsLogger.error("delete file error: responsecode=" + conn.getResponseCode());
				throw new FileStorageException("delete file error!");
			}
		} catch (ConnectException e1) {
			FsLogger.error(this.DealConnException(e1));
			throw new FileStorageException(this.DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(this.getDeployErrorMsg(), e2);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error("delete file error.", e3);
			this.printBadInfo(conn);
			throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1019",null,new String[]{filePath}));
		} finally {
			this.closeConnection(conn);
		}
		// true is reached only after the server answered the DELETE with 200.
		return true;
	}
}
