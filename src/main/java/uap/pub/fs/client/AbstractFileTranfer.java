/*
 * Client side of a remote file store: each query writes a map of request values with Java object
 * serialization to an HTTP or HTTPS URL built from the bucket, then reads back one serialized
 * object that is either the result or an Exception raised on the server. Every request follows the
 * same order: getWithOutConnect creates the connection, connect(conn) times the connect, the
 * request map is written, the reply is read through FileStorageUtil.SERIAL_FILTER, and the finally
 * block closes the streams and the connection. The bucket is the only instance state the requests
 * share, and getBucket turns an empty one into "default". Failures are logged and rethrown as
 * FileStorageException with localized messages. Subclasses supply the host, the port and the
 * thumbnail query.
 */
package uap.pub.fs.client;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.vo.ml.NCLangRes4VoTransl;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.domain.basic.FileHeaderCollection;
import fendetor.pub.fs.domain.basic.FileHeaderCombineModel;
import fendetor.pub.fs.domain.basic.FileHeaderExtPackageModel;
import fendetor.pub.fs.domain.basic.FileVersion;
import fendetor.pub.fs.domain.basic.ImageThumbnail;
import fendetor.pub.fs.domain.basic.QueryParams;
import fendetor.pub.fs.domain.ext.FileStorageExtPackage;
import fendetor.pub.fs.domain.ext.FileStorageMappingVO;
import fendetor.pub.fs.domain.ext.IFileStorageExt;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.prop.service.FsPropertyReader;
import fendetor.pub.fs.util.FileStorageUtil;
import fendetor.pub.fs.util.FsLogger;

/**
 * Holds the request and response plumbing for IFileTransfer; concrete transfers differ in the
 * abstract members and in any methods they override.
 */
public abstract class AbstractFileTranfer implements IFileTransfer {

	/**
	 * Selects the restful URL for every request. It is set by the constructor or setBucket, and
	 * getBucket replaces it with "default" on first read when it is empty or null.
	 */
	private String bucket;
	
	/**
	 * HTTP method names passed to setRequestMethod; the queries here use POST and rename uses PUT.
	 */
	protected static final String SERVLET_GET = "GET";
	protected static final String SERVLET_POST = "POST";
	protected static final String SERVLET_PUT = "PUT";
	protected static final String SERVLET_DELETE = "DELETE";
	protected static final String SERVLET_HEAD = "HEAD";
	
	public AbstractFileTranfer() {
	}

	/**
	 * Unlike setBucket, this constructor does no character check, so any bucket passed here is
	 * kept; an empty or null one becomes "default" when first read.
	 */
	public AbstractFileTranfer(String bucket) {
		this.bucket = bucket;
	}

	/**
	 * Passes the current bucket to the overload that takes one, so an unset bucket resolves to
	 * "default" before the upload starts.
	 */
	@Override
	public FileHeader upload(String fileName, InputStream inStream, boolean override, int uploadMode,
			IFileStorageExt... fileExt) {
		return this.upload(this.getBucket(), fileName, inStream, override, uploadMode, fileExt);
	}

	@Override
	public FileHeader[] queryHeader(String... filePath) {
		return this.queryHeadersWithBucket(filePath);
	}

	/**
	 * Sends the paths with operation code 3 and casts the reply to FileHeader[]. An empty or null
	 * array returns an empty result without any network call.
	 */
	protected FileHeader[] queryHeadersWithBucket(String... filePath) {
		if (ArrayUtils.isEmpty(filePath)) {
			return new FileHeader[0];
		}
		// Declared outside the try so the finally block can close whichever of them were created;
		// each close helper skips null.
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			// getWithOutConnect only creates the connection object. connect(conn) then times the
			// connect and logs slow or failed attempts without throwing.
			conn = getWithOutConnect();
			conn.setRequestMethod(SERVLET_POST);
			this.connect(conn);
			oos = new ObjectOutputStream(conn.getOutputStream());
			// Request envelope: the caller's user id from the invocation context, the payload, and
			// the integer under "operated" that tells this request apart from the others sent to
			// the same URL.
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			infoMap.put("filePath", filePath);
			infoMap.put("operated", 3);
			oos.writeObject(infoMap);
			oos.flush();
			ois = new ObjectInputStream(conn.getInputStream());
			// The filter is set before readObject, so it covers the whole reply graph. A class it
			// rejects surfaces as an exception that the generic branch below handles.
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			// A server-side Exception is thrown here rather than returned, so it reaches the catch
			// branch that matches its type; most types end in the generic query error.
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
			return (FileHeader[])obj;
		} catch (ConnectException e1) {
			FsLogger.error(this.DealConnException(e1));
			throw new FileStorageException(this.DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(this.getDeployErrorMsg() + e2);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error(this.getQueryErrorMsg() + e3);
			// Logs the server's error body before the original exception is replaced. If reading
			// that body fails, the caller sees the exception thrown by printBadInfo instead.
			this.printBadInfo(conn);
			throw new FileStorageException(this.getQueryErrorMsg());
		}finally{
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}
	}
	
	@Override
	public FileHeader[] queryHeaders(IFileStorageExt... fileExt) {
		if (ArrayUtils.isEmpty(fileExt)) {
			return new FileHeader[0];
		}
		List<FileStorageExtPackage> extPackage = new ArrayList<FileStorageExtPackage>();
		for (IFileStorageExt ext : fileExt) {
			extPackage.add(new FileStorageExtPackage(ext));;
		}		
		FileStorageExtPackage [] fileStorageExtPackage = extPackage.toArray(new FileStorageExtPackage[0]);
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = getWithOutConnect();
			conn.setRequestMethod(SERVLET_POST);
			this.connect(conn);
			oos = new ObjectOutputStream(conn.getOutputStream());
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			infoMap.put("extProps", fileStorageExtPackage);
			infoMap.put("operated", 4);
			oos.writeObject(infoMap);
			oos.flush();
			ois = new ObjectInputStream(conn.getInputStream());
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
			return (FileHeader[])obj;
		} catch (ConnectException e1) {
			FsLogger.error(this.DealConnException(e1));
			throw new FileStorageException(this.DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(this.getDeployErrorMsg(), e2);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error(this.getQueryErrorMsg(), e3);
			this.printBadInfo(conn);
			throw new FileStorageException(this.getQueryErrorMsg());
		}finally{
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}
	}

	@Override
	public IFileStorageExt[] queryExtProps(FileHeader... fileHeader) {
		if (ArrayUtils.isEmpty(fileHeader)) {
			return new IFileStorageExt[0];
		}
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = getWithOutConnect();
			conn.setRequestMethod(SERVLET_POST);
			this.connect(conn);
			oos = new ObjectOutputStream(conn.getOutputStream());
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			infoMap.put("fileheader", fileHeader);
			infoMap.put("operated", 5);
			oos.writeObject(infoMap);
			oos.flush();
			ois = new ObjectInputStream(conn.getInputStream());
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
			FileStorageExtPackage[] extPackage = (FileStorageExtPackage[]) obj;
			List<IFileStorageExt> extList = new ArrayList<IFileStorageExt>();
			for (FileStorageExtPackage ext : extPackage) {
				extList.add(new FileStorageMappingVO().transform2Ext(ext));
			}
			return extList.toArray(new IFileStorageExt[0]);
		} catch (ConnectException e1) {
			FsLogger.error(this.DealConnException(e1));
			throw new FileStorageException(this.DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(this.getDeployErrorMsg(), e2);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error(this.getQueryErrorMsg(), e3);
			this.printBadInfo(conn);
			throw new FileStorageException(this.getQueryErrorMsg());
		}finally{
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}
	}

	@Override
	public IFileStorageExt[] queryExtProps(String... filePath) {
		if (ArrayUtils.isEmpty(filePath)) {
			return new IFileStorageExt[0];
		}
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = getWithOutConnect();
			conn.setRequestMethod(SERVLET_POST);
			this.connect(conn);
			oos = new ObjectOutputStream(conn.getOutputStream());
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			infoMap.put("filePath", filePath);
			infoMap.put("operated", 6);
			oos.writeObject(infoMap);
			oos.flush();
			ois = new ObjectInputStream(conn.getInputStream());
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
			FileStorageExtPackage[] extPackage = (FileStorageExtPackage[]) obj;
			List<IFileStorageExt> extList = new ArrayList<IFileStorageExt>();
			for (FileStorageExtPackage ext : extPackage) {
				extList.add(new FileStorageMappingVO().transform2Ext(ext));
			}
			return extList.toArray(new IFileStorageExt[0]);
		} catch (ConnectException e1) {
			FsLogger.error(this.DealConnException(e1));
			throw new FileStorageException(this.DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(this.getDeployErrorMsg(), e2);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error(this.getQueryErrorMsg(), e3);
			this.printBadInfo(conn);
			throw new FileStorageException(this.getQueryErrorMsg());
		}finally{
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}
	}

	@Override
	public void rename(String filePath, String newName) {
		checkPath(filePath);
		ObjectOutputStream oos = null;
		HttpURLConnection conn = null;
		try {
			conn = getWithOutConnect();
			conn.setRequestMethod(SERVLET_PUT);
			this.connect(conn);
			oos = new ObjectOutputStream(conn.getOutputStream());
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			infoMap.put("filePath", filePath);
			infoMap.put("newfileName", newName);
			oos.writeObject(infoMap);
			oos.flush();
			// Calling connect() on a connection that is already connected has no effect.
			// getResponseCode below completes the request and returns the status.
			conn.connect();
			// A status other than 200 throws here, but the generic catch below wraps it again.
			// Callers therefore see the localized rename error naming filePath, not this text.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				FsLogger.error("rename file error: responsecode=" + conn.getResponseCode());
				throw new FileStorageException("renmae file error!");
			}
		} catch (ConnectException e1) {
			FsLogger.error(this.DealConnException(e1));
			throw new FileStorageException(this.DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(this.getDeployErrorMsg(), e2);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e) {
			FsLogger.error("rename file error. ", e);
			this.printBadInfo(conn);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1013",
					null, new String[]{filePath}));
		}finally{
			this.closeOutputStream(oos);
			this.closeConnection(conn);
		}
	}



	@Override
	public FileHeaderCombineModel[] queryHeaderCombModel(String... filePaths) {
		if (ArrayUtils.isEmpty(filePaths)) {
			return new FileHeaderCombineModel[0];
		}
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = getWithOutConnect();
			conn.setRequestMethod(SERVLET_POST);
			this.connect(conn);
			oos = new ObjectOutputStream(conn.getOutputStream());
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			infoMap.put("filePath", filePaths);
			infoMap.put("operated", 9);
			oos.writeObject(infoMap);;
			oos.flush();
			ois = new ObjectInputStream(conn.getInputStream());
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
			FileHeaderExtPackageModel [] headerExtModel = (FileHeaderExtPackageModel[]) obj;
			return this.transform2CombineModel(headerExtModel);
		} catch (ConnectException e1) {
			FsLogger.error(this.DealConnException(e1));
			throw new FileStorageException(this.DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(this.getDeployErrorMsg(), e2);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error(this.getQueryErrorMsg(), e3);
			this.printBadInfo(conn);
			throw new FileStorageException(this.getQueryErrorMsg());
		}finally{
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}

	}

	@Override
	public FileHeaderCombineModel[] queryHeaderCombModel(IFileStorageExt... fileExt) {
		if (ArrayUtils.isEmpty(fileExt)) {
			return new FileHeaderCombineModel[0];
		}
		List<FileStorageExtPackage> extPackage = new ArrayList<FileStorageExtPackage>();
		for (IFileStorageExt ext : fileExt) {
			extPackage.add(new FileStorageExtPackage(ext));
		}		
		FileStorageExtPackage [] fileStorageExtPackage = extPackage.toArray(new FileStorageExtPackage[0]);
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = getWithOutConnect();
			conn.setRequestMethod(SERVLET_POST);
			this.connect(conn);
			oos = new ObjectOutputStream(conn.getOutputStream());
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			infoMap.put("extProps", fileStorageExtPackage);
			infoMap.put("operated", 10);
			oos.writeObject(infoMap);;
			oos.flush();
			ois = new ObjectInputStream(conn.getInputStream());
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
			FileHeaderExtPackageModel [] headerExtModel = (FileHeaderExtPackageModel[]) obj;
			return this.transform2CombineModel(headerExtModel);
		} catch (ConnectException e1) {
			FsLogger.error(this.DealConnException(e1));
			throw new FileStorageException(this.DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(this.getDeployErrorMsg(), e2);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error(this.getQueryErrorMsg(), e3);
			this.printBadInfo(conn);
			throw new FileStorageException(this.getQueryErrorMsg());
		}finally{
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}
	}

	@Override
	public FileHeaderCollection queryHeaders(QueryParams queryParams, int pageNumber, int pageSize, String sortAttr,
			boolean desc) {
		if(queryParams == null){
			throw new FileStorageException("please set at least one item in QueryParams.");
		}
		if(pageNumber < 0){
			pageNumber = 0;
		}
		if(pageSize < 0){
			pageSize = 0;
		}
		
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = getWithOutConnect();
			conn.setRequestMethod(SERVLET_POST);
			this.connect(conn);
			oos = new ObjectOutputStream(conn.getOutputStream());
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			infoMap.put("queryParams", queryParams);
			infoMap.put("pageIndex", pageNumber);
			infoMap.put("pageSize", pageSize);
			infoMap.put("columnInHeader", sortAttr);
			infoMap.put("desc", desc);
			infoMap.put("operated", 15);
			oos.writeObject(infoMap);;
			oos.flush();
			ois = new ObjectInputStream(conn.getInputStream());
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
			return (FileHeaderCollection) obj;
		} catch (ConnectException e1) {
			FsLogger.error(this.DealConnException(e1));
			throw new FileStorageException(this.DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(this.getDeployErrorMsg(), e2);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error(this.getQueryErrorMsg(), e3);
			this.printBadInfo(conn);
			throw new FileStorageException(this.getQueryErrorMsg());
		}finally{
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}
	}

	@Override
	public FileVersion[] queryVersions(String... filePaths) {
		if (ArrayUtils.isEmpty(filePaths)) {
			return new FileVersion[0];
		}
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = getWithOutConnect();
			conn.setRequestMethod(SERVLET_POST);
			this.connect(conn);
			oos = new ObjectOutputStream(conn.getOutputStream());
			Map<String, Object> infoMap = new HashMap<String, Object>();
			String userId = InvocationInfoProxy.getInstance().getUserId();
			infoMap.put("curruser", userId);
			infoMap.put("filePath", filePaths);
			infoMap.put("operated", 22);
			oos.writeObject(infoMap);;
			oos.flush();
			ois = new ObjectInputStream(conn.getInputStream());
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
			return (FileVersion[]) obj;
		} catch (ConnectException e1) {
			FsLogger.error(this.DealConnException(e1));
			throw new FileStorageException(this.DealConnException(e1));
		} catch (FileNotFoundException e2) {
			FsLogger.error(this.getDeployErrorMsg(), e2);
			throw new FileStorageException(this.getDeployErrorMsg());
		} catch (Exception e3) {
			FsLogger.error(this.getQueryErrorMsg(), e3);
			this.printBadInfo(conn);
			throw new FileStorageException(this.getQueryErrorMsg());
		}finally{
			this.closeOutputStream(oos);
			this.closeInputStream(ois);
			this.closeConnection(conn);
		}
	}

	/**
	 * Declared abstract again, so each subclass must implement the thumbnail query itself.
	 */
	@Override
	public abstract ImageThumbnail[] queryImageThumbnails(int width, int height, String... filePaths);

	protected abstract String getHost();

	protected abstract String getPort();

	/**
	 * Builds the URL from the bucket and goes through the variant below that connects and
	 * disconnects, unlike getWithOutConnect.
	 */
	protected HttpURLConnection getConnection() throws Exception {
		String bucket = this.getBucket();
		String url = UfsHostURI.getRestfulURI(bucket);
		return this.getConnection(url);
	}

	/**
	 * Opens an HTTPS or HTTP connection as configured and connects once to measure the time. It
	 * logs when that time exceeds the configured threshold, then disconnects in finally before
	 * returning the same object. Connection errors are logged, not thrown.
	 */
	protected HttpURLConnection getConnection(String url) throws Exception {
		HttpURLConnection conn = null;
		if (this.accessWithHttps()) {
			conn = this.getHttpsConnection(url);
		} else {
			conn = (HttpURLConnection) this.getHttpConnection(url);
		}
		long connTime = -1;
		try {
			long startTime = System.currentTimeMillis();
			conn.connect();
			connTime = System.currentTimeMillis() - startTime;
			// log
			long threshold = Long.parseLong(FsPropertyReader.getInstance().readConf("ufs.config.conn.threshold"));
			if (connTime > threshold) {
				FsLogger.error(
						"[Ufs Connection]: connection time is too long. connTime=" + connTime + "ms; URL=" + url);
			}
		} catch (Exception e) {
			FsLogger.error("[Ufs Connection]: connection exception. URL=" + url, e);
		}finally{
			conn.disconnect();
		}
		return conn;
	}

	/**
	 * Callers cast the result to HttpURLConnection, which holds for http and https URLs; other
	 * schemes give other URLConnection types. Input and output are both enabled because every
	 * request writes a body and the queries also read one.
	 */
	public URLConnection getHttpConnection(String httpUrl) throws Exception {
		URL url = new URL(httpUrl);
		URLConnection conn = url.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		// Marks the body as a serialized Java object; HTTPS connections get the same header.
		conn.setRequestProperty("content-type", "application/x-java-serialized-object,charset=utf-8");
		return conn;
	}

	/**
	 * Installs the JVM-wide default SSL socket factory before opening, so the new connection uses
	 * it. Any failure becomes a FileStorageException whose localized text names the URL.
	 */
	public HttpsURLConnection getHttpsConnection(String httpsURL) {
		FsLogger.debug(httpsURL);
		HttpsURLConnection urlCon = null;
		try {
			AbstractFileTranfer.initHttpsURLConnection();
			urlCon = (HttpsURLConnection) new URL(httpsURL).openConnection();
			urlCon.setDoInput(true);
			urlCon.setDoOutput(true);
			urlCon.setRequestProperty("content-type", "application/x-java-serialized-object,charset=utf-8");
		} catch (Exception e) {
			FsLogger.error("can't create https connection. URL=" + httpsURL, e);
			throw new FileStorageException(
					NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1007", null, new String[]{httpsURL}));
		}
		return urlCon;
	}

	/**
	 * Boolean.valueOf returns true only for "true" in any letter case. A missing setting (null) or
	 * any other text selects plain HTTP.
	 */
	protected boolean accessWithHttps() {
		String httpsConn = FsPropertyReader.getInstance().readConf("ufs.config.access.https");
		if (Boolean.valueOf(httpsConn)) {
			return true;
		}
		return false;
	}

	/**
	 * Creates a new TLS context on every call and sets it as the default for every
	 * HttpsURLConnection created afterwards in the JVM, not only the ones made here.
	 */
	private static void initHttpsURLConnection() {
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLS");
			// default trust managers of the platform
			sslContext.init(null, null, null);
		} catch (Exception e) {
			FsLogger.error("Https get SSL context error.", e);
			throw new FileStorageException(
					NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1006"));
		}

		if (sslContext != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		}
	}

	/**
	 * Reads the HTTP error body, if there is one, into a single log entry with each line followed
	 * by CRLF. A null connection does nothing, and a null error stream logs a configuration hint
	 * instead. The body is decoded with the platform default charset.
	 */
	protected void printBadInfo(HttpURLConnection conn) {
		if (conn == null) {
			return;
		}
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			InputStream in = conn.getErrorStream();
			if (in == null) {
				FsLogger.error("Connect error, please check the configuration item!");
				return;
			}
			reader = new BufferedReader(new InputStreamReader(in));
			sb.append("Connect to server error, the error message is:").append("\r\n");;//$NON-NLS-1$
			String errorInfo;
			while ((errorInfo = reader.readLine()) != null) {
				sb.append(errorInfo).append("\r\n");;
			}
		} catch (Exception e) {
			// A failure while reading or closing throws a FileStorageException carrying only the
			// message, which replaces the exception the caller was handling.
			FsLogger.error(e.getMessage(), e);
			throw new FileStorageException(e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					FsLogger.error(e.getMessage(), e);
					throw new FileStorageException(e.getMessage());
				}
			}
		}

		FsLogger.error(sb.toString());
	}

	/**
	 * Replaces an empty or null bucket with "default" and stores it, so later reads return the
	 * same value.
	 */
	protected String getBucket() {
		if (StringUtils.isEmpty(bucket)) {
			bucket = "default";
		}
		return bucket;
	}

	/**
	 * The close helpers log IOException instead of throwing, so a failed close in a finally block
	 * cannot replace an exception that is already propagating.
	 */
	protected void closeInputStream(InputStream inStream) {
		if (inStream != null) {
			try {
				inStream.close();
			} catch (IOException e) {
				FsLogger.error(e.getMessage(), e);
			}
		}
	}

	protected void closeOutputStream(OutputStream outStream) {
		if (outStream != null) {
			try {
				outStream.close();
			} catch (IOException e) {
				FsLogger.error(e.getMessage(), e);
			}
		}
	}

	protected void closeConnection(HttpURLConnection conn) {
		if (conn != null) {
			conn.disconnect();
		}
	}

	/**
	 * Rejects null and "" but accepts a path made only of whitespace, because StringUtils.isEmpty
	 * does not trim.
	 */
	protected void checkPath(String filePath) {
		if (StringUtils.isEmpty(filePath)) {
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1009"));
		}
	}
	
	/**
	 * The localized connection error text, followed directly by the JDK message with no separator.
	 */
	protected String DealConnException(ConnectException conException) {
		return NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1010")
				+ conException.getMessage();
	}
	
	protected String getDeployErrorMsg(){
		return NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1011");
	}
	
	protected String getQueryErrorMsg(){
		return NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1012");
	}
	
	/**
	 * Wraps each extension in FileStorageExtPackage in input order; empty or null input gives an
	 * empty array.
	 */
	protected FileStorageExtPackage [] wrapStorageExt(IFileStorageExt ... fileExts){
		if(ArrayUtils.isEmpty(fileExts)){
			return new FileStorageExtPackage[0];
		}
		List<FileStorageExtPackage> extPackageList = new ArrayList<FileStorageExtPackage>();
		for(IFileStorageExt fileExt : fileExts){
			extPackageList.add(new FileStorageExtPackage(fileExt));
		}
		return extPackageList.toArray(new FileStorageExtPackage[0]);
	}
	
	/**
	 * Pairs each returned header with its unwrapped extensions. A model with no packages gets an
	 * empty extension array rather than null, so callers can iterate without a null check.
	 */
	private FileHeaderCombineModel[] transform2CombineModel(FileHeaderExtPackageModel ... headerExtModel){
		if(ArrayUtils.isEmpty(headerExtModel)){
			return new FileHeaderCombineModel[0];
		}
		List<FileHeaderCombineModel> combineModelList = new ArrayList<FileHeaderCombineModel>();
		for(FileHeaderExtPackageModel heModel : headerExtModel){
			FileHeaderCombineModel combineModel = new FileHeaderCombineModel(heModel.getFileHeader());
			FileStorageExtPackage[] extPackageInModel = heModel.getExtPackage();
			if(ArrayUtils.isEmpty(extPackageInModel)){
				combineModel.setExtVos(new IFileStorageExt[0]);
				combineModelList.add(combineModel);
				continue;
			}
			List<IFileStorageExt> extPackageList = new ArrayList<IFileStorageExt>();
			for(FileStorageExtPackage fileExtPackage : extPackageInModel){
				extPackageList.add(new FileStorageMappingVO().transform2Ext(fileExtPackage));
			}
			combineModel.setExtVos(extPackageList.toArray(new IFileStorageExt[0]));
			combineModelList.add(combineModel);
		}
		return combineModelList.toArray(new FileHeaderCombineModel[0]);
	}
	
	/**
	 * First rejects any character in U+4E00 to U+9FA5, the CJK Unified Ideographs range, before
	 * anything is stored. It then ignores null or empty input and keeps the previous bucket.
	 * Example: "sales" is stored, while "" leaves the bucket unchanged.
	 */
	protected void setBucket(String bucket){

		char[] ca = bucket == null ? new char[0] : bucket.toCharArray();
		for( char c : ca ){
			if( c >= 0x4E00 && c <= 0x9FA5){
				throw new FileStorageException("the module name contains chinese character.");
			}
		}
		
		if(!StringUtils.isEmpty(bucket)){
			this.bucket = bucket;
		}
	}
	
	/**
	 * Makes the same HTTP or HTTPS choice as getConnection(String) but returns the connection
	 * unopened, so the caller can set the method before connecting.
	 */
	public HttpURLConnection getConnectionWithOutConnect(String url) throws Exception {
		HttpURLConnection conn = null;
		if (this.accessWithHttps()) {
			conn = this.getHttpsConnection(url);
		} else {
			conn = (HttpURLConnection) this.getHttpConnection(url);
		}
		return conn;
	}
	/**
	 * Times conn.connect() against the configured threshold and logs slow or failed attempts under
	 * the given URL. It disconnects in finally and never throws to the caller.
	 */
	public void connect(HttpURLConnection conn,String url) {
		long connTime = -1;
		try {
			long startTime = System.currentTimeMillis();
			conn.connect();
			connTime = System.currentTimeMillis() - startTime;
			// log
			long threshold = Long.parseLong(FsPropertyReader.getInstance().readConf("ufs.config.conn.threshold"));
			if (connTime > threshold) {
				FsLogger.error(
						"[Ufs Connection]: connection time is too long. connTime=" + connTime + "ms; URL=" + url);
			}
		} catch (Exception e) {
			FsLogger.error("[Ufs Connection]: connection exception. URL=" + url, e);
		}finally{
			conn.disconnect();
		}
	}			
	
	/**
	 * Builds the restful URL from the current bucket, with an empty bucket becoming "default", and
	 * returns an unopened connection; every query above starts here.
	 */
	protected HttpURLConnection getWithOutConnect() throws Exception {
		String bucket = this.getBucket();
		String url = UfsHostURI.getRestfulURI(bucket);
		return this.getConnectionWithOutConnect(url);
	}
	
	/**
	 * Works like connect(conn, url), but the URL used in the log is derived from the current
	 * bucket rather than read from conn.
	 */
	public void connect(HttpURLConnection conn) {
		String bucket = this.getBucket();
		String url = UfsHostURI.getRestfulURI(bucket);
		long connTime = -1;
		try {
			long startTime = System.currentTimeMillis();
			conn.connect();
			connTime = System.currentTimeMillis() - startTime;
			// log
			long threshold = Long.parseLong(FsPropertyReader.getInstance().readConf("ufs.config.conn.threshold"));
			if (connTime > threshold) {
				FsLogger.error(
						"[Ufs Connection]: connection time is too long. connTime=" + connTime + "ms; URL=" + url);
			}
		} catch (Exception e) {
			FsLogger.error("[Ufs Connection]: connection exception. URL=" + url, e);
		}finally{
			conn.disconnect();
		}
	}					
}
