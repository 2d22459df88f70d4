/*
 * Backs the file store with a remote FTP server through Apache Commons Net's FTPClient.
 * openConnection reads the server, port, credentials, transfer mode and root folder from the
 * parameters and logs in; closeConnection logs out and disconnects. A failed open always ends in
 * closeConnection. Paths get the root prefix and are recoded byte for byte into ISO-8859-1 text
 * before being sent. readFile with an offset enters the file's folder, creating any missing ones,
 * copies the file into the caller's stream, then closes both that stream and the connection.
 */
package uap.bs.dc.file.ftp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import nc.vo.ml.NCLangRes4VoTransl;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import fendetor.pub.dc.file.core.AbstractFileStoreView;
import fendetor.pub.dc.file.core.FileExistOperMode;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.util.FsLogger;

public class FTPFileStoreView extends AbstractFileStoreView {
	/**
	 * Null until openFTPConnect creates it, and set back to null only after a clean logout and
	 * disconnect.
	 */
	private FTPClient ftpClient = null;
	
	/**
	 * Becomes false for any non-blank ftp.trans.mode other than "binary", compared
	 * case-insensitively.
	 */
	boolean isBinary = true;
	
	/**
	 * Empty means paths are sent as given; otherwise it always ends in "/" so it can prefix a path
	 * directly.
	 */
	private String fileRoot = "";
	
	public FTPFileStoreView(Map<String,String> params) {
		super(params);
	}
	
	@Override
	public void closeConnection() throws Exception{
		// The client is torn down only when it is connected; an IOException is logged and turned
		// into a localized FileStorageException, and ftpClient then keeps its old value.
		super.closeConnection();
		if (ftpClient != null && ftpClient.isConnected()) {
			try {
				ftpClient.logout();
				ftpClient.disconnect();
				ftpClient = null;
			} catch (IOException e) {
				FsLogger.error("disconnect FTP client error:",e);
				throw new FileStorageException(NCLangRes4VoTransl
	                .getNCLangRes()
	                .getStrByID(
	                    "0302001_0",
	                    "00302001-1033"));
			}
		}
	}
	
	@Override
	public void openConnection(Map<String, String> newParams) throws Exception {
		// A failure in either step closes the connection and rethrows the original exception.
		try {
			super.openConnection(newParams);
			openFTPConnect();
		} catch (Exception e) {
			closeConnection();
			throw e;
		}
	}

	private void openFTPConnect() throws Exception {
		String ftpServer = this.getParamValue("ftp.server.address");
		
		if(ftpServer==null||ftpServer.trim().length()==0)
			throw new Exception("ftp server can't be null");
		
		String portStr = this.getParamValue("ftp.server.port");
		// Defaults are port 21, user "anonymous" and a one-space password; a non-numeric port
		// throws NumberFormatException.
		int port = 21;
		if(portStr != null && portStr.trim().length() > 0)
		{
			port = Integer.parseInt(portStr.trim());
		}
		
		String user = this.getParamValue("ftp.user");
		
		String userName = "anonymous";
		if(user != null && user.trim().length() > 0)
		{
			userName = user.trim();
		}
		
		String pwd = this.getParamValue("ftp.pass");
		String pass = " ";
		if(pwd != null)
		{
			// The password is used untrimmed, and an empty value stays empty.
			pass = pwd;
		}
		
		String transMode = this.getParamValue("ftp.trans.mode");
		if(transMode != null && transMode.trim().length() > 0)
			this.isBinary = "binary".equalsIgnoreCase(transMode.trim());
		
		String fileRootVal = this.getParamValue("ftp.file.root");
		if(fileRootVal != null && fileRootVal.trim().length() > 0)
		{
			// For example, "\\ftp\\data" becomes "/ftp/data/".
			fileRoot = fileRootVal.trim().replace('\\', '/');
			if (!fileRoot.endsWith("/"))
			{
				fileRoot += "/";
			}
		}
    
		if(this.ftpClient==null)
			ftpClient = new FTPClient();

		// A live session is reused as it is: fileRoot and isBinary take the new values, but the
		// transfer type and encoding from the first login stay.
		if(ftpClient.isConnected())
			return;
		
		ftpClient.connect(ftpServer, port);
		// Login is attempted only after a positive-completion reply to the connect.
		if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
			if (ftpClient.login(userName, pass)) {
				// If the server accepts UTF-8, LOCAL_CHARSET switches for the rest of this view's
				// life, and that changes how changeCharsetToIso encodes paths.
				if (FTPReply.isPositiveCompletion(ftpClient.sendCommand("OPTS UTF8", "ON"))) {
					LOCAL_CHARSET = "UTF-8";
				}
				ftpClient.setControlEncoding(LOCAL_CHARSET);
				ftpClient.enterLocalPassiveMode();

				if (isBinary) {
					ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
				} else {
					ftpClient.setFileType(FTPClient.ASCII_FILE_TYPE);
				}
			}else{

				// The user name and a masked password are passed as arguments to the localized
				// message.
				FsLogger.error("connet FTP server error! please check login user and password.");
			    throw new FileStorageException(NCLangRes4VoTransl
			        .getNCLangRes()
			        .getStrByID(
			            "0302001_0",
			            "00302001-1031",
			            null,
			            new String[]{user, "******"}));
			}
		}
	}
	
	/**
	 * Joins root and path through File, which collapses doubled separators, then forces forward
	 * slashes. For example, "data/" and "a\b.txt" give "data/a/b.txt". The path is then sent as
	 * its LOCAL_CHARSET bytes, since commands still go out in the ISO-8859-1 the connection was
	 * opened with.
	 */
	public String dealFilePathWithFileRoot(String filePath) throws UnsupportedEncodingException
	{
		String path = new File(fileRoot+filePath).getPath().replace('\\', '/');
		return changeCharsetToIso(path);
	}
	@Override
	public boolean deleteFile(String filePath) throws Exception {
		return false;
	}

	@Override
	public boolean exists(String filePath) throws Exception {
		return false;
	}

	@Override
	public boolean isDirectory(String filePath) throws Exception {
		return true;
	}

	@Override
	public boolean isSupportFileExistOperMode(FileExistOperMode operMode) {
		return true;
	}

	@Override
	public List<String> listChildFile(String parentFilePath) throws Exception {
		return null;
	}

	@Override
	public boolean mkDirs(String dirPath) throws Exception {
		return true;
	}

	@Override
	public void readFile(String srcFilePath, OutputStream destOutput)
			throws Exception {
		  this.ensureOpened();
		    
		    // Delegates with offset 0, so destOutput and the connection are closed when it
		    // returns.
		    this.readFile(srcFilePath, destOutput, 0);
	}

	@Override
	public void writeFile(InputStream srcInput, String outFilePath,
			FileExistOperMode operMode) throws Exception {
	}

	@Override
	public boolean renameFile(String oldFilePath, String newFilePath)
			throws Exception {
		ensureOpened();
		// The target's parent folder is checked and created before the server rename; a bare file
		// name has no parent and skips this.
		File parentFile = new File(newFilePath).getParentFile();
		if(parentFile != null){
			String dir = parentFile.getPath();
			if(!exists(dir)){
				mkDirs(dir);
			}
		}
		// Both paths get the root prefix and recoding, and the server's boolean reply is returned.
		return ftpClient.rename(dealFilePathWithFileRoot(oldFilePath),
				dealFilePathWithFileRoot(newFilePath));
	}

	@Override
	public void readFile(String storePath, OutputStream out, long skipByteLength)
			throws Exception {
		
		ensureOpened();
	
		try {
			 // Called with null params; openFTPConnect returns early if the session is still
			 // connected.
			 openConnection(null);
			 
		    // Splits at the last slash, so "a/b/c.txt" gives directory "a/b/" and name "c.txt".
		    String path = dealFilePathWithFileRoot(storePath);
		    int index = path.lastIndexOf("/");
		    String fileName = path.substring(index+1);
		    String remoteDir = path.substring(0,index+1);
		    // Passes false because path is already recoded; this leaves the working directory at
		    // remoteDir, so the lookups below use just the file name.
		    createDirectory(remoteDir,false);

			FTPFile[] listFiles = ftpClient.listFiles(fileName);
			// Both an empty listing and one with more than one entry are reported as a missing
			// file.
			if (ArrayUtils.isEmpty(listFiles) || listFiles.length != 1) {
				throw new FileStorageException("the file (storePath=" + storePath + ") doesn't exist on FTP server!");
			}
			FTPFile file=listFiles[0];
			// An entry that is not a plain file returns without writing, and the finally block
			// still runs.
			if (!file.isFile()) {
				return;
			}
			
			// The REST offset starts the transfer skipByteLength bytes into the file; 0 starts at
			// the beginning.
			ftpClient.setRestartOffset(skipByteLength);
			if (!ftpClient.retrieveFile(fileName, out)) {
				throw new FileStorageException("read file from FTP server error: " + ftpClient.getReplyString());
			}
			
			
		} catch (Exception e) {
			// Every failure, including the missing-file one above, is logged and replaced by a
			// localized FileStorageException naming storePath; the original cause appears only in
			// the log.
			FsLogger.error("download file form FTP server error.",e);
			
		    throw new FileStorageException(NCLangRes4VoTransl
		        .getNCLangRes()
		        .getStrByID(
		            "0302001_0",
		            "00302001-1017",
		            null,
		            new String[]{storePath}));
		}finally{
			// Runs on every path: the caller's stream is closed and the session ends after each
			// read.
			closeOutputStream(out);
		    
		    closeConnection();
		}
	}

	public String changeCharsetToIso(String name)
			throws UnsupportedEncodingException {
		// Each byte of the LOCAL_CHARSET encoding becomes one char with the same code, so a
		// two-byte GBK character becomes two chars and ASCII is unchanged.
		String isoName = new String(name.getBytes(LOCAL_CHARSET),SERVER_CHARSET);
		return isoName;
	}

   /**
    * Starts as GBK and switches to UTF-8 at login when the server accepts it; SERVER_CHARSET never
    * changes.
    */
   private String LOCAL_CHARSET = "GBK";
   private String SERVER_CHARSET = "ISO-8859-1";
	private void createDirectory(String remoteDir, boolean needChangeToISo) {
		try {
			if (needChangeToISo)
				remoteDir = changeCharsetToIso(remoteDir);
			
			// A single change into the full path is tried first; folders are built one by one only
			// if that fails.
			boolean isExist = ftpClient.changeWorkingDirectory(remoteDir);
			if(!isExist){
				int start = 0;
				int end = 0;
				if(remoteDir.startsWith("/")){
					start = 1;
 				}
				// Trace for "/data/a/": start 1 and end 5 give "data", then start 6 and end 7 give
				// "a", then no slash is left. Only segments followed by a "/" are handled, so
				// "data/a" creates only "data".
				end = remoteDir.indexOf("/", start);
				while(end > start){
					String subDir = remoteDir.substring(start, end);
					if(!ftpClient.changeWorkingDirectory(subDir)){
						if(!ftpClient.makeDirectory(subDir)){
							throw new FileStorageException("Create Directory " + subDir + " error!");
						}
						// The new folder is entered so that the next segment is created inside it.
						ftpClient.changeWorkingDirectory(subDir);
					}
					start = end + 1;
					end = remoteDir.indexOf("/", start);
					if(end <= start)
					{
						break;
					}
				}
			}
		} catch (IOException e) {
			// An I/O failure is rethrown as a FileStorageException that carries only the message.
			throw new FileStorageException("Create Directory error: " + e.getMessage());
		}
	}

	protected void closeInputStream(InputStream inStream){
		// Null is ignored, and a close failure is logged rather than thrown.
		if(inStream != null){
			  try {
				  inStream.close();
			  } catch (IOException e) {
				FsLogger.error(e.getMessage(), e);
			  }
		}
	}
	
	protected void closeOutputStream(OutputStream outStream){
		// Same quiet close as closeInputStream; readFile uses it in its finally block.
		if(outStream != null){
			  try {
				  outStream.close();
			  } catch (IOException e) {
				FsLogger.error(e.getMessage(), e);
			  }
		}		
	}

	@Override
	public InputStream openInputStream(String srcFilePath) throws Exception {
		return null;
	}

	@Override
	public void readFile(String srcFilePath, OutputStream destOutput,
			long skipByteLength, long length) throws Exception {
	}
}
