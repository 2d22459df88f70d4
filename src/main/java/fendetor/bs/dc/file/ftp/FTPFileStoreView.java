/*
 * Carries out file operations over an FTP connection using Apache Commons Net. openConnection
 * connects and logs in, anonymously when no user is given. It then switches to UTF-8 names if the
 * server accepts OPTS UTF8, and sets passive mode and the transfer type. A failure during opening
 * closes the connection and rethrows. Every path goes through dealFilePathWithFileRoot, which
 * prefixes ftp.file.root and re-encodes the result for the control channel. isDirectory, mkDirs
 * and the three-argument readFile change the server's working directory; that readFile also closes
 * both the caller's stream and the connection when it finishes.
 */
package fendetor.bs.dc.file.ftp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nc.vo.ml.NCLangRes4VoTransl;

import fendetor.pub.dc.file.core.AbstractFileStoreView;
import fendetor.pub.dc.file.core.FileExistOperMode;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.util.FsLogger;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 通过ftp来对文件进行操作
 */
public class FTPFileStoreView extends AbstractFileStoreView {
	/**
	 * Created on the first connect and set back to null only by a successful closeConnection.
	 * Operations use it directly after ensureOpened.
	 */
	private FTPClient ftpClient = null;
	/**
	 * Transfer type for the session: true unless ftp.trans.mode is set to something other than
	 * "binary".
	 */
	boolean isBinary = true;
	/**
	 * Prefix for every path: either empty, or the configured root with forward slashes and a
	 * trailing slash.
	 */
	private String fileRoot = "";

	/**
	 * Charset used to turn names into bytes. openFTPConnect switches it to UTF-8 when the server
	 * accepts OPTS UTF8, and nothing sets it back for this instance.
	 */
	private String LOCAL_CHARSET = "GBK";
	// FTP协议里面，规定文件名编码为iso-8859-1
	private String SERVER_CHARSET = "ISO-8859-1";

	public FTPFileStoreView(Map<String, String> params) {
		super(params);
	}

	@Override
	public void closeConnection() throws Exception {
		super.closeConnection();
		try {
			// logout runs before disconnect, and the client is cleared only when both succeed. An
			// IOException is logged and rethrown as FileStorageException.
			if (ftpClient != null && ftpClient.isConnected()) {
				ftpClient.logout();
				ftpClient.disconnect();
				ftpClient = null;
			}
		} catch (IOException e) {
			FsLogger.error("disconnect FTP client error:", e);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1033")/* 关闭ftp服务连接失败！ */);
		}
	}

	@Override
	public void openConnection(Map<String, String> newParams) throws Exception {
		try {
			super.openConnection(newParams);
			// 创建ftp连接
			openFTPConnect();
		} catch (Exception e) {
			// Any failure, including an unparseable port, closes the partly opened connection
			// before the original exception is rethrown.
			this.closeConnection();
			throw e;
		}

	}

	private void openFTPConnect() throws Exception {
		String ftpServer = this.getParamValue("ftp.server.address");
		if (ftpServer == null || ftpServer.trim().length() == 0) {
			throw new Exception("ftp server can't be null");
		}
		String portStr = this.getParamValue("ftp.server.port");
		// Port 21 is used unless ftp.server.port is given; a non-numeric value throws
		// NumberFormatException.
		int port = 21;
		if (portStr != null && portStr.trim().length() > 0) {
			port = Integer.parseInt(portStr.trim());
		}
		// Login to the FTP server using the provided username and password.
		String user = this.getParamValue("ftp.user");
		String userName = "anonymous";// 如果用户名为空，则以匿名方式登录
		if (user != null && user.trim().length() > 0) {
			userName = user.trim();
		}
		FsLogger.debug(userName);
		String pwd = this.getParamValue("ftp.pass");
		String pass = " ";// 密码为空时默认为空格
		if (pwd != null) {
			pass = pwd;
		}
		// 传输模式
		String transMode = this.getParamValue("ftp.trans.mode");
		if (transMode != null && transMode.trim().length() > 0) {
			isBinary = "binary".equalsIgnoreCase(transMode.trim());
		}

		// 文件存储目录
		String fileRootVal = this.getParamValue("ftp.file.root");
		if (fileRootVal != null && fileRootVal.trim().length() > 0) {
			this.fileRoot = fileRootVal.trim().replace('\\', '/');
			if (!fileRoot.endsWith("/")) {
				this.fileRoot = this.fileRoot + "/";
			}
		}

		if (ftpClient == null) {
			ftpClient = new FTPClient();
		}
		// A client that is already connected is reused as it is, and login and the settings below
		// are skipped.
		if (ftpClient.isConnected()) {
			return;
		}
		ftpClient.connect(ftpServer, port);
		// Login is tried only when the connect reply is a positive completion.
		if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
			if (ftpClient.login(userName, pass)) {
				// 如果服务器支持UTF-8，则用UTF-8
				if (FTPReply.isPositiveCompletion(ftpClient.sendCommand("OPTS UTF8", "ON"))) {
					LOCAL_CHARSET = "UTF-8";
				}
				ftpClient.setControlEncoding(LOCAL_CHARSET);

				// Used Passive Mode Data transfers.
				ftpClient.enterLocalPassiveMode();
				if (isBinary)
					ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				else
					ftpClient.setFileType(FTP.ASCII_FILE_TYPE);

			} else {
				FsLogger.error("connet FTP server error! please check login user and password.");
				throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1031", null, new String[] {
						user, "******" })/* 登录FTP服务失败!请检查用户名或密码。user=;password=; */);
			}
		}

	}

	/**
	 * Root "/files/" and path "a/b.txt" give "/files/a/b.txt". File.getPath folds doubled
	 * separators, and on Windows its backslashes are turned back into slashes.
	 */
	public String dealFilePathWithFileRoot(String filePath) throws UnsupportedEncodingException {
		String path = new File(this.fileRoot + filePath).getPath().replace('\\', '/');
		// Commands still go out in the ISO-8859-1 the connection was opened with (setControlEncoding
		// after connect does not change that), so the path is sent as its LOCAL_CHARSET bytes.
		return changeCharsetToIso(path);
	}

	@Override
	public boolean deleteFile(String filePath) throws Exception {
		this.ensureOpened();
		// 文件或空目录
		String path = dealFilePathWithFileRoot(filePath);
		// A false result from deleteFile, as for a directory, falls through to removeDirectory;
		// true means one of the two succeeded.
		return ftpClient.deleteFile(path) || ftpClient.removeDirectory(path);
	}

	@Override
	public boolean exists(String filePath) throws Exception {
		// isDirectory runs first and makes the ensureOpened check. A plain file counts as existing
		// when listing its path returns at least one entry.
		return this.isDirectory(filePath) || ftpClient.listFiles(dealFilePathWithFileRoot(filePath)).length > 0;
	}

	@Override
	public boolean isDirectory(String filePath) throws Exception {
		this.ensureOpened();
		// 探测后回到原来的目录,相对的根目录才不会错位
		String workingDir = ftpClient.printWorkingDirectory();
		boolean isDir = ftpClient.changeWorkingDirectory(dealFilePathWithFileRoot(filePath));
		ftpClient.changeWorkingDirectory(workingDir);
		return isDir;
	}

	@Override
	public boolean isSupportFileExistOperMode(FileExistOperMode operMode) {
		return true;
	}

	@Override
	public List<String> listChildFile(String parentFilePath) throws Exception {
		this.ensureOpened();
		// 返回一级子文件名
		List<String> list = new ArrayList<String>();
		// Only bare names are returned, not paths relative to the root as the local view returns.
		for (FTPFile file : ftpClient.listFiles(dealFilePathWithFileRoot(parentFilePath))) {
			list.add(file.getName());
		}
		return list;
	}

	@Override
	public void readFile(String srcFilePath, OutputStream destOutput) throws Exception {
		this.ensureOpened();
		this.readFile(srcFilePath, destOutput, 0);

	}

	@Override
	public void writeFile(InputStream srcInput, String outFilePath,
			FileExistOperMode operMode) throws Exception {
		this.ensureOpened();
		// With FILE_EXIST_DO_NOTHING an existing path is left alone. Otherwise the parent of the
		// relative path is created through mkDirs, which adds the root itself.
		if (operMode == FileExistOperMode.FILE_EXIST_DO_NOTHING && this.exists(outFilePath)) {
			return;
		}
		File parentFile = new File(outFilePath).getParentFile();
		if (parentFile != null) {
			this.mkDirs(parentFile.getPath());
		}
		String path = dealFilePathWithFileRoot(outFilePath);
		// FILE_EXIST_APPEND appends to the remote file; other modes use storeFile, which replaces
		// an existing file. srcInput is not closed here.
		boolean done = operMode == FileExistOperMode.FILE_EXIST_APPEND ? ftpClient.appendFile(path, srcInput)
				: ftpClient.storeFile(path, srcInput);
		if (!done) {
			throw new FileStorageException("write file to FTP server error: " + ftpClient.getReplyString());
		}
	}

	@Override
	public boolean mkDirs(String dirPath) throws Exception {
		this.ensureOpened();
		// 逐级创建目录
		String path = dealFilePathWithFileRoot(dirPath);
		// Starting the search at index 1 skips a leading slash. For "/r/a/b" this makes "/r", then
		// "/r/a", then the full path. A false result for a level that already exists is ignored,
		// and success is judged by isDirectory.
		for (int index = path.indexOf('/', 1); index > 0; index = path.indexOf('/', index + 1)) {
			ftpClient.makeDirectory(path.substring(0, index));
		}
		ftpClient.makeDirectory(path);
		return this.isDirectory(dirPath);
	}

	@Override
	public boolean renameFile(String oldFilePath, String newFilePath)
			throws Exception {
		this.ensureOpened();
		File parentFile = new File(newFilePath).getParentFile();
		if (parentFile != null) {
			String dir = parentFile.getPath();
			if (!this.exists(dir))
				this.mkDirs(dir);
		}
		return ftpClient.rename(dealFilePathWithFileRoot(oldFilePath), dealFilePathWithFileRoot(newFilePath));
	}
	
	@Override
	public InputStream openInputStream(String srcFilePath) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The whole file is read into memory through the four-argument readFile, with
		// Long.MAX_VALUE as an unbounded length.
		this.readFile(srcFilePath, out, 0, Long.MAX_VALUE);
		return new ByteArrayInputStream(out.toByteArray());
	}
	
	/**
	 * 从FTP服务器下载文件
	 * 
	 * @param storePath
	 * 
	 */

	@Override
	public void readFile(String storePath, OutputStream out, long skipByteLength) throws Exception {
		this.ensureOpened();
		try {
			// openConnection(null) reuses the existing client when it is still connected.
			this.openConnection(null);

			String path = dealFilePathWithFileRoot(storePath);
			// For "/files/a/b.txt", fileName is "b.txt" and remoteDir is "/files/a/". Once
			// createDirectory has moved into remoteDir, the listing and the download use the bare
			// file name.
			int index = path.lastIndexOf("/");
			String fileName = path.substring(index + 1);
			// 判断远程目录和文件是否存在
			String remoteDir = path.substring(0, index + 1);
			createDirectory(remoteDir, false);
			// 判断文件是否存在
			FTPFile[] listFiles = ftpClient.listFiles(fileName);
			// Exactly one entry must match; none or several throws.
			if (ArrayUtils.isEmpty(listFiles) || listFiles.length != 1) {
				// 远程FTP服务器不存在该文件
				throw new FileStorageException("the file (storePath=" + storePath + ") doesn't exist on FTP server!");
			}
			FTPFile file = listFiles[0];
			// A matching entry that is not a regular file ends the read with nothing written.
			if (!file.isFile()) {
				return;
			}
			// 从 skipByteLength 处开始读取
			ftpClient.setRestartOffset(skipByteLength);
			if (!ftpClient.retrieveFile(fileName, out)) {
				throw new FileStorageException("read file from FTP server error: " + ftpClient.getReplyString());
			}
		} catch (Exception e) {
			// Every failure, including the not-found case above, is logged and replaced by a
			// generic download error that carries storePath.
			FsLogger.error("download file form FTP server error.", e);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1017", null, new String[] {
					storePath }/* 从File Server下载文件失败！{0} */));
		} finally {
			// Unlike the other read methods, this closes the caller's stream and the connection,
			// leaving ftpClient null until the connection is opened again.
			closeOutputStream(out);
			this.closeConnection();
		}
	}

	public String changeCharsetToIso(String name) throws UnsupportedEncodingException {
		// Encodes with LOCAL_CHARSET and decodes as ISO-8859-1, which maps each byte to one char,
		// so sending the string as ISO-8859-1 reproduces the original bytes.
		String isoName = new String(name.getBytes(this.LOCAL_CHARSET), this.SERVER_CHARSET);
		return isoName;
	}

	private void createDirectory(String remoteDir, boolean needChangeToISo) {
		try {
			if (needChangeToISo) {
				remoteDir = changeCharsetToIso(remoteDir);
			}

			// If the full path can be entered, nothing is created; otherwise each segment is
			// entered or created in turn, relative to the current directory.
			boolean existDir = ftpClient.changeWorkingDirectory(remoteDir);
			if (!existDir) {

				int start = 0;
				int end = 0;
				if (remoteDir.startsWith("/")) {
					start = 1;
				}
				// For "/a/b/": start 1 and end 2 give "a", then start 3 and end 4 give "b", and
				// the lack of a further slash ends the loop. A last segment without a trailing
				// slash is not visited.
				end = remoteDir.indexOf("/", start);
				while (end > start) {
					String subDir = remoteDir.substring(start, end);

					if (!ftpClient.changeWorkingDirectory(subDir)) {
						// A directory that can neither be entered nor created stops the walk with
						// FileStorageException; IOExceptions are wrapped the same way.
						if (!ftpClient.makeDirectory(subDir)) {
							throw new FileStorageException("Create Directory " + subDir + " error!");
						} else {
							ftpClient.changeWorkingDirectory(subDir);
						}
					}
					start = end + 1;
					end = remoteDir.indexOf("/", start);
				}
			}
		} catch (IOException e) {
			throw new FileStorageException("Create Directory error: " + e.getMessage());
		}
	}

	/**
	 * Close failures are logged, not rethrown, so they cannot hide an exception already being
	 * thrown.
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

	/**
	 * Same handling as closeInputStream, for output streams.
	 */
	protected void closeOutputStream(OutputStream outStream) {
		if (outStream != null) {
			try {
				outStream.close();
			} catch (IOException e) {
				FsLogger.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public void readFile(String srcFilePath, OutputStream destOutput,
			long skipByteLength, long length) throws Exception {
		this.ensureOpened();
		// The restart offset must be set before the retrieve command it applies to.
		ftpClient.setRestartOffset(skipByteLength);
		InputStream in = ftpClient.retrieveFileStream(dealFilePathWithFileRoot(srcFilePath));
		if (in == null) {
			throw new FileStorageException("read file from FTP server error: " + ftpClient.getReplyString());
		}
		try {
			byte[] buf = new byte[2048];
			int len = -1;
			// Each read asks for at most the bytes still wanted, so no more than length bytes are
			// written: length 5000 reads 2048, 2048 and then 904. End of file stops the loop
			// earlier.
			while (length > 0 && (len = in.read(buf, 0, (int) Math.min(buf.length, length))) != -1) {
				destOutput.write(buf, 0, len);
				length -= len;
			}
		} finally {
			closeInputStream(in);
			// completePendingCommand reads the transfer's final reply; it must follow the stream's
			// close before the client sends another command.
			ftpClient.completePendingCommand();
		}
	}
}
