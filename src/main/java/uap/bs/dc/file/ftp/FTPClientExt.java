/*
 * Extends the JDK-internal sun.net.ftp FtpClient with delete, deleteDir and mkDirs helpers that
 * catch FtpProtocolException, so only IOException reaches callers. The helpers dispatch to this
 * class's own overrides of deleteFile, removeDirectory, makeDirectory and changeDirectory. mkDirs
 * builds a nested path by creating and entering one segment at a time, then climbs back up by the
 * same count, so it treats the path as relative to the current working directory.
 */
package uap.bs.dc.file.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.SocketAddress;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import sun.net.ftp.FtpClient;
import sun.net.ftp.FtpDirEntry;
import sun.net.ftp.FtpDirParser;
import sun.net.ftp.FtpProtocolException;
import sun.net.ftp.FtpReplyCode;

public class FTPClientExt extends FtpClient {

	/**
	 * A server-side refusal is silently dropped; only an IOException propagates.
	 */
	public void delete(String file) throws IOException {
		try {
			this.deleteFile(file);
		} catch (FtpProtocolException e) {
		}
	}

	/**
	 * Same pattern as delete: protocol errors are swallowed and I/O errors propagate.
	 */
	public void deleteDir(String dir) throws IOException {
		try {
			this.removeDirectory(dir);
		} catch (FtpProtocolException e) {
		}
	}

	/**
	 * Kept private because mkDirs is its only caller; a protocol error, such as a folder that
	 * already exists, is ignored.
	 */
	private void mkdir(String dir) throws IOException {
		try {
			this.makeDirectory(dir);
		} catch (FtpProtocolException e) {
		}
	}

	public void mkDirs(String dirPath) throws IOException {
		// Backslashes become slashes first, so Windows-style input splits the same way.
		dirPath = dirPath.replace("\\", "/");
		String[] dirs = dirPath.split("/");
		int count = dirs == null ? 0 : dirs.length;

		int cdCount = 0;
		// 创建目录及子目录
		for (int i = 0; i < count; i++) {
			String dir = dirs[i];
			// Empty pieces from a leading or doubled slash are skipped; split already drops
			// trailing empty pieces.
			if (dir.trim().length() <= 0)
				continue;

			try {
				// Each segment is created relative to the current directory and then entered, so
				// the next one is nested inside it.
				this.mkdir(dir);
			} catch (Exception e) {
			}

			try {
				this.changeDirectory(dir);
			} catch (FtpProtocolException e) {
			}
			// Counts every segment it tried to enter, whether or not the change succeeded, so the
			// climb below matches the attempts.
			cdCount++;
		}

		// 回退到上层目录
		for (int i = 0; i < cdCount; i++) {
			try {
				this.changeDirectory("..");
			} catch (FtpProtocolException e) {
			}
		}
	}
	

	public FtpClient abort() throws FtpProtocolException, IOException {
		return null;
	}

	public FtpClient allocate(long size) throws FtpProtocolException,
			IOException {
		return null;
	}

	public FtpClient appendFile(String remoteFilename, InputStream local)
			throws FtpProtocolException, IOException {
		return null;
	}

	@Override
	public FtpClient changeDirectory(String directory)
			throws FtpProtocolException, IOException {
		return null;
	}

	public FtpClient changeToParentDirectory() throws FtpProtocolException,
			IOException {
		return null;
	}

	@Override
	public void close() throws IOException {
	}

	public FtpClient completePending() throws FtpProtocolException, IOException {
		return null;
	}

	@Override
	public FtpClient connect(SocketAddress dest) throws FtpProtocolException,
			IOException {
		return null;
	}

	public FtpClient connect(SocketAddress dest, int timeout)
			throws FtpProtocolException, IOException {
		return null;
	}

	@Override
	public FtpClient deleteFile(String filename) throws FtpProtocolException,
			IOException {
		return null;
	}

	public FtpClient enablePassiveMode(boolean passive) {
		return null;
	}

	public FtpClient endSecureSession() throws FtpProtocolException,
			IOException {
		return null;
	}

	public int getConnectTimeout() {
		return 0;
	}

	public List<String> getFeatures() throws FtpProtocolException, IOException {
		return null;
	}

	public FtpClient getFile(String remoteFilename, OutputStream local)
			throws FtpProtocolException, IOException {
		return null;
	}

	@Override
	public InputStream getFileStream(String remoteFilename)
			throws FtpProtocolException, IOException {
		return null;
	}

	public String getHelp(String cmd) throws FtpProtocolException, IOException {
		return null;
	}

	public String getLastFileName() {
		return null;
	}

	public Date getLastModified(String path) throws FtpProtocolException,
			IOException {
		return null;
	}

	public FtpReplyCode getLastReplyCode() {
		return null;
	}

	public String getLastResponseString() {
		return null;
	}

	public long getLastTransferSize() {
		return 0;
	}

	public Proxy getProxy() {
		return null;
	}

	public int getReadTimeout() {
		return 0;
	}

	public SocketAddress getServerAddress() {
		return null;
	}

	public long getSize(String filename) throws FtpProtocolException,
			IOException {
		return 0;
	}

	public String getStatus(String pathname) throws FtpProtocolException,
			IOException {
		return null;
	}

	public String getSystem() throws FtpProtocolException, IOException {
		return null;
	}

	public String getWelcomeMsg() {
		return null;
	}

	@Override
	public String getWorkingDirectory() throws FtpProtocolException, IOException {
		return null;
	}

	@Override
	public boolean isConnected() {
		return false;
	}

	public boolean isLoggedIn() {
		return false;
	}

	public boolean isPassiveModeEnabled() {
		return false;
	}

	public InputStream list(String pathname) throws FtpProtocolException,
			IOException {
		return null;
	}

	public Iterator<FtpDirEntry> listFiles(String pathname)
			throws FtpProtocolException, IOException {
		return null;
	}

	@Override
	public FtpClient login(String user, char[] password)
			throws FtpProtocolException, IOException {
		return null;
	}

	public FtpClient login(String user, char[] password, String account)
			throws FtpProtocolException, IOException {
		return null;
	}

	@Override
	public FtpClient makeDirectory(String dirName) throws FtpProtocolException,
			IOException {
		return null;
	}

	@Override
	public InputStream nameList(String path) throws FtpProtocolException,
			IOException {
		return null;
	}

	public FtpClient noop() throws FtpProtocolException, IOException {
		return null;
	}

	public FtpClient putFile(String remoteFilename, InputStream local,
			boolean unique) throws FtpProtocolException, IOException {
		return null;
	}

	public OutputStream putFileStream(String remoteFilename, boolean unique)
			throws FtpProtocolException, IOException {
		return null;
	}

	public FtpClient reInit() throws FtpProtocolException, IOException {
		return null;
	}

	public FtpClient removeDirectory(String dirName)
			throws FtpProtocolException, IOException {
		return null;
	}

	public FtpClient rename(String from, String to)
			throws FtpProtocolException, IOException {
		return null;
	}

	public FtpClient setConnectTimeout(int timeout) {
		return null;
	}

	public FtpClient setDirParser(FtpDirParser parser) {
		return null;
	}

	public FtpClient setProxy(Proxy proxy) {
		return null;
	}

	public FtpClient setReadTimeout(int timeout) {
		return null;
	}

	@Override
	public FtpClient setRestartOffset(long offset) {
		return null;
	}

	public FtpClient setType(TransferType type) throws FtpProtocolException,
			IOException {
		return null;
	}

	public FtpClient siteCmd(String cmd) throws FtpProtocolException, IOException {
		return null;
	}

	public FtpClient startSecureSession() throws FtpProtocolException,
			IOException {
		return null;
	}

	public FtpClient structureMount(String path) throws FtpProtocolException,
			IOException {
		return null;
	}

	public FtpClient useKerberos() throws FtpProtocolException, IOException {
		return null;
	}

}
