/*
 * Adds path helpers to the JDK-internal sun.net.ftp.FtpClient. delete and deleteDir pass a name on
 * to deleteFile or removeDirectory. mkDirs walks a path segment by segment, making and entering
 * each directory, then climbs back with ".." once for each level it descended. All three helpers
 * discard FtpProtocolException, so only IOException reaches the caller. The remaining methods
 * override FtpClient's abstract operations with bodies that return null, zero or false and do
 * nothing else, and the helpers call these overrides.
 */
package fendetor.bs.dc.file.ftp;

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

public class FTPClientExt extends FtpClient{
	/**
	 * 1、删除文件
	 * @param file
	 */
	public void delete(String file) throws IOException {
        // A protocol failure is dropped, so the caller cannot tell whether the file was removed.
        try {
        	// 删除文件
            deleteFile(file);
        } catch (FtpProtocolException e) {
        }
    }

	/**
	 * 2、删除文件夹
	 * @param dir
	 */
	public void deleteDir(final String dir) throws IOException {
		// As with delete, a refused removal is ignored and only IOException propagates.
		try {
			removeDirectory(dir);
        } catch (FtpProtocolException e) {
        }
	}
	 /**
	 * 3.A、新建一个文件夹
	 * 
	 * @param 要新建的文件夹
	 */
	private void mkdir(String dir) throws IOException {
		// 创建目录
		try {
			// Called only from mkDirs. A protocol error is dropped here, so the walk goes on to
			// the next segment.
			makeDirectory(dir);
		} catch (FtpProtocolException e) {
		}
	}
	/**
	 * 3.B、新建文件夹
	 * @param dirPath
	 */
	public void mkDirs(String dirPath) throws IOException
	{
		// Backslashes become slashes so that Windows-style paths split the same way: "a\\b/c"
		// yields the segments a, b and c.
		dirPath =dirPath.replace("\\","/");
		String[] dirs = dirPath.split("/");
		int count = dirs==null?0:dirs.length;
		int cdCount = 0;
		for(int i=0;i<count;i++)
		{
			String dir = dirs[i];
			// Blank segments from a leading or doubled slash are skipped and not counted, so
			// "/a//b" makes and enters only a and b.
			if(dir.trim().length()>0)
			{
				try{
					mkdir(dir);
				}catch(Exception ex){
				}
				try {
					// Entering the new directory makes the next segment relative to it, so each
					// pass goes one level deeper.
					changeDirectory(dir);
		        } catch (FtpProtocolException e) {
		        }
				// The count rises even when changeDirectory failed, so the climb below always goes
				// up once per non-blank segment.
				cdCount++;
			}
		}
		// Climbing back cdCount levels restores the starting working directory when every descent
		// succeeded.
		for(int i=0;i<cdCount;i++)
		{
			try{
				changeDirectory("..");
			}catch(FtpProtocolException e){}
		}	
	}
	
	
	/**
	 * This override and those that follow fill in FtpClient's abstract operations. Each returns
	 * null, zero or false, and none returns this, so calls on them cannot be chained.
	 */
	@Override
	public FtpClient abort() throws FtpProtocolException, IOException {
		return null;
	}

	@Override
	public FtpClient allocate(long size) throws FtpProtocolException,
			IOException {
		return null;
	}

	@Override
	public FtpClient appendFile(String remoteFilename, InputStream local)
			throws FtpProtocolException, IOException {
		return null;
	}

	/**
	 * mkDirs relies on this to descend and climb, but it changes nothing and returns null.
	 */
	@Override
	public FtpClient changeDirectory(String directory) throws FtpProtocolException,
			IOException {
		return null;
	}

	@Override
	public FtpClient changeToParentDirectory() throws FtpProtocolException,
			IOException {
		return null;
	}

	/**
	 * Closing does nothing, because this class keeps no connection state to release.
	 */
	@Override
	public void close() throws IOException {
		
	}

	@Override
	public FtpClient completePending() throws FtpProtocolException, IOException {
		return null;
	}

	@Override
	public FtpClient connect(SocketAddress dest) throws FtpProtocolException,
			IOException {
		return null;
	}

	@Override
	public FtpClient connect(SocketAddress dest, int timeout)
			throws FtpProtocolException, IOException {
		return null;
	}

	/**
	 * delete reaches this override, which returns null without throwing.
	 */
	@Override
	public FtpClient deleteFile(String filename) throws FtpProtocolException,
			IOException {
		return null;
	}

	@Override
	public FtpClient enablePassiveMode(boolean passive) {
		return null;
	}

	@Override
	public FtpClient endSecureSession() throws FtpProtocolException, IOException {
		return null;
	}

	/**
	 * Timeout getters return 0, and the matching setters below return null.
	 */
	@Override
	public int getConnectTimeout() {
		return 0;
	}

	@Override
	public List<String> getFeatures() throws FtpProtocolException, IOException {
		return null;
	}

	@Override
	public FtpClient getFile(String remoteFilename, OutputStream local)
			throws FtpProtocolException, IOException {
		return null;
	}

	@Override
	public InputStream getFileStream(String remoteFilename) throws FtpProtocolException,
			IOException {
		return null;
	}

	@Override
	public String getHelp(String cmd) throws FtpProtocolException, IOException {
		return null;
	}

	@Override
	public String getLastFileName() {
		return null;
	}

	@Override
	public Date getLastModified(String path) throws FtpProtocolException,
			IOException {
		return null;
	}

	@Override
	public FtpReplyCode getLastReplyCode() {
		return null;
	}

	@Override
	public String getLastResponseString() {
		return null;
	}

	@Override
	public long getLastTransferSize() {
		return 0;
	}

	@Override
	public Proxy getProxy() {
		return null;
	}

	@Override
	public int getReadTimeout() {
		return 0;
	}

	@Override
	public SocketAddress getServerAddress() {
		return null;
	}

	@Override
	public long getSize(String filename) throws FtpProtocolException, IOException {
		return 0;
	}

	@Override
	public String getStatus(String pathname) throws FtpProtocolException,
			IOException {
		return null;
	}

	@Override
	public String getSystem() throws FtpProtocolException, IOException {
		return null;
	}

	@Override
	public String getWelcomeMsg() {
		return null;
	}

	@Override
	public String getWorkingDirectory() throws FtpProtocolException,
			IOException {
		return null;
	}

	/**
	 * Always false, since no state is kept.
	 */
	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public boolean isLoggedIn() {
		return false;
	}

	@Override
	public boolean isPassiveModeEnabled() {
		return false;
	}

	@Override
	public InputStream list(String pathname) throws FtpProtocolException,
			IOException {
		return null;
	}

	@Override
	public Iterator<FtpDirEntry> listFiles(String pathname)
			throws FtpProtocolException, IOException {
		return null;
	}

	@Override
	public FtpClient login(String user, char[] password)
			throws FtpProtocolException, IOException {
		return null;
	}

	@Override
	public FtpClient login(String user, char[] password, String account)
			throws FtpProtocolException, IOException {
		return null;
	}

	/**
	 * mkdir reaches this override, which returns null and throws nothing.
	 */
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

	@Override
	public FtpClient noop() throws FtpProtocolException, IOException {
		return null;
	}

	@Override
	public FtpClient putFile(String remoteFilename, InputStream local, boolean unique)
			throws FtpProtocolException, IOException {
		return null;
	}

	@Override
	public OutputStream putFileStream(String remoteFilename, boolean unique)
			throws FtpProtocolException, IOException {
		return null;
	}

	@Override
	public FtpClient reInit() throws FtpProtocolException, IOException {
		return null;
	}

	/**
	 * deleteDir reaches this override, which returns null and throws nothing.
	 */
	@Override
	public FtpClient removeDirectory(String dirName) throws FtpProtocolException,
			IOException {
		return null;
	}

	@Override
	public FtpClient rename(String from, String to)
			throws FtpProtocolException, IOException {
		return null;
	}

	@Override
	public FtpClient setConnectTimeout(int timeout) {
		return null;
	}

	@Override
	public FtpClient setDirParser(FtpDirParser parser) {
		return null;
	}

	@Override
	public FtpClient setProxy(Proxy proxy) {
		return null;
	}

	@Override
	public FtpClient setReadTimeout(int timeout) {
		return null;
	}

	@Override
	public FtpClient setRestartOffset(long offset) {
		return null;
	}

	@Override
	public FtpClient setType(sun.net.ftp.FtpClient.TransferType type)
			throws FtpProtocolException, IOException {
		return null;
	}

	@Override
	public FtpClient siteCmd(String cmd) throws FtpProtocolException,
			IOException {
		return null;
	}

	@Override
	public FtpClient startSecureSession() throws FtpProtocolException,
			IOException {
		return null;
	}

	@Override
	public FtpClient structureMount(String path) throws FtpProtocolException,
			IOException {
		return null;
	}

	@Override
	public FtpClient useKerberos() throws FtpProtocolException, IOException {
		return null;
	}
	

}
