/*
 * Stores files as rows of a database table, one row per file or folder keyed by a normalized slash
 * path, with the content in the filedata column. openConnection resolves the data source and table
 * from parameters and opens the JdbcSession that the other methods run their statements on;
 * closeConnection releases it and restores the defaults. Paths pass through validatePathString,
 * and the contents of a folder are found with an escaped LIKE pattern on the path prefix rather
 * than through parent links. Writes put the content in first and then record length and timestamps
 * in a second statement, with separate handling for SQL Server, which needs the length up front,
 * and for Oracle, the only database that supports appending, through a locked Blob.
 */
package fendetor.bs.dc.file.db;

import com.microsoft.sqlserver.jdbc.SQLServerStatement;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.logging.Logger;
import nc.jdbc.framework.JdbcSession;
import nc.jdbc.framework.SQLParameter;
import nc.jdbc.framework.crossdb.CrossDBConnection;
import nc.jdbc.framework.crossdb.nativejdbc.NativeJdbcExtractorFactory;
import nc.jdbc.framework.generator.SequenceGenerator;
import nc.jdbc.framework.processor.ResultSetProcessor;

import fendetor.pub.dc.file.core.AbstractFileStoreView;
import fendetor.pub.dc.file.core.FileExistOperMode;

import oracle.jdbc.OracleStatement;

import org.apache.commons.lang3.StringUtils;

/**
 * 基于数据库的文件服务实现类
 * */
public class DBFileStoreView extends AbstractFileStoreView {
	/**
	 * Opened in openConnection and released in closeConnection; the file operations run their
	 * statements through this session.
	 */
	private JdbcSession session = null;
	/**
	 * Resolved data source name, also handed to SequenceGenerator to generate row keys.
	 */
	private String dsName = null;
	/**
	 * Mapped table, replaced by the dbfile.tablename parameter when that is non-blank and restored
	 * to this default on close.
	 */
	private String tableName = "sm_filestoreview";

	public DBFileStoreView(Map<String, String> params) {
		super(params);
	}

	@Override
	public void closeConnection() throws Exception {
		super.closeConnection();
		// Fields are reset only when a session was open, so a later openConnection starts again
		// from the default table name.
		if (session != null) {
			session.closeAll();
			session = null;
			dsName = null;
			tableName = "sm_filestoreview";
		}
	}

	@Override
	public void openConnection(Map<String, String> newParams) throws Exception {
		try {
			super.openConnection(newParams);
			String theTableName = getParamValue(IDBFileStoreViewParamKeys.DBFS_TABLENAME);
			if (theTableName != null && theTableName.trim().length() > 0) {
				tableName = theTableName;
			}
			dsName = getParamValue(IDBFileStoreViewParamKeys.DBFS_DSNAME);
			// The placeholder, matched case-insensitively, stands for the current caller's data
			// source: the view's own user data source first, otherwise the one from the invocation
			// context.
			if ("${currThreadDsname}".equalsIgnoreCase(dsName)) {
				dsName = this.getUserDataSource();
				if(StringUtils.isEmpty(dsName))
					dsName = InvocationInfoProxy.getInstance().getUserDataSource();
			}
			session = new JdbcSession(dsName);
		} catch (Exception e) {
			// Any failure, including one in the base class, closes what was opened before
			// rethrowing, so the view is not left half-open.
			closeConnection();
			throw e;
		}
	}

	/**
	 * Normalizes a path to its stored form: trimmed, backslashes turned into slashes, a leading
	 * slash added if missing and one trailing slash dropped. For example " dir\sub\ " becomes
	 * "dir/sub/", then "/dir/sub/", then "/dir/sub". Null and the bare root "/" are rejected with
	 * a RuntimeException.
	 */
	public static String validatePathString(String path) {
		if (path == null) {
			throw new RuntimeException("file path can't be null");
		}
		path = path.trim().replace('\\', '/');
		if (path.equals("/")) {
			throw new RuntimeException("file path can't be '/'.");
		}
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	/**
	 * Pattern of the rows beneath a path, with "%" and "_" of the path taken literally (escape '\').
	 */
	private static String childPattern(String path) {
		// For example "/a_b" gives "/a\_b/%", which matches "/a_b/x" and deeper rows but not
		// "/axb/x" or "/a_bc".
		return path.replace("%", "\\%").replace("_", "\\_") + "/%";
	}

	/**
	 * Deletes the row for the path and every row beneath it in one statement, and returns true
	 * whether or not any row matched.
	 */
	@Override
	public boolean deleteFile(String filePath) throws Exception {
		ensureOpened();
		filePath = validatePathString(filePath);
		String sql = "delete from " + tableName + " where filepath=? or filepath like ? escape '\\'";
		SQLParameter param = new SQLParameter();
		param.addParam(filePath);
		param.addParam(childPattern(filePath));
		session.executeUpdate(sql, param);
		return true;
	}

	/**
	 * True when the path has its own row or any row beneath it, so a folder implied only by its
	 * children counts as existing; the handler looks only for a first row.
	 */
	@Override
	public boolean exists(String filePath) throws Exception {
		ensureOpened();
		filePath = validatePathString(filePath);
		String sql = "select 1 from " + tableName + " where filepath = ? or filepath like ? escape '\\'";
		SQLParameter param = new SQLParameter();
		param.addParam(filePath);
		param.addParam(childPattern(filePath));
		Boolean isExist = (Boolean) session.executeQuery(sql, param, new ResultSetProcessor() {
			private static final long serialVersionUID = 1L;

			@Override
			public Object handleResultSet(ResultSet rs) throws SQLException {
				boolean b = false;
				if (rs.next()) {
					b = true;
				}
				return b;
			}
		});

		return isExist;
	}

	/**
	 * A path counts as a directory when its own row has isfolder "Y" (trimmed, any case) or when a
	 * row lies beneath it; a path with no rows gives false.
	 */
	@Override
	public boolean isDirectory(String filePath) throws Exception {
		ensureOpened();
		filePath = validatePathString(filePath);
		final String _filePath = filePath; // 这里用final是由于final的作用域和匿名内对象作用域是相同的，否则没有
		String sql = "select filepath, isfolder from " + tableName + " where filepath = ? or filepath like ? escape '\\'";
		SQLParameter param = new SQLParameter();
		param.addParam(filePath);
		param.addParam(childPattern(filePath));
		Boolean isFolder = (Boolean) session.executeQuery(sql, param, new ResultSetProcessor() {
			private static final long serialVersionUID = 1L;

			@Override
			public Object handleResultSet(
					ResultSet rs) throws SQLException {
				boolean b = false;
				while (rs.next()) {
					String thePath = rs.getString(1);
					if (_filePath.equals(thePath)) {
						// 文件已经存在，检查是不是目录
						String theStr = rs.getString(2);
						b = (theStr == null) ? false : "Y".equalsIgnoreCase(theStr.trim());
						break;
					} else if (thePath.indexOf(_filePath) == 0) {
						b = true;
						break;
					}
				}
				return b;
			}
		});
		return isFolder;
	}

	/**
	 * Append is reported as supported only on Oracle, matching the Blob-based append branch in
	 * writeFile; every other mode is always supported.
	 */
	@Override
	public boolean isSupportFileExistOperMode(FileExistOperMode operMode) {
		if (FileExistOperMode.FILE_EXIST_APPEND == operMode && (!isOracle())) {
			// 非Oracle不支持追加操作
			return false;
		}
		return true;
	}

	/**
	 * Lists every row beneath the parent at any depth, not just direct children, with the parent
	 * prefix cut off. The parent's own row is left out, and the order is whatever the query
	 * returns.
	 */
	@Override
	public List<String> listChildFile(final String parentFilePath) throws Exception {
		ensureOpened();
		String filePath = validatePathString(parentFilePath);
		final String theFilePath = filePath + "/";
		String sql = "select filepath from " + tableName + " where filepath like ? escape '\\'";
		SQLParameter param = new SQLParameter();
		param.addParam(childPattern(filePath));
		Object listPathsObj = session.executeQuery(sql, param, new ResultSetProcessor() {
			private static final long serialVersionUID = 1L;

			@Override
			public Object handleResultSet(
					ResultSet rs) throws SQLException {
				List<String> list = new ArrayList<String>();
				int pLen = theFilePath.length();
				while (rs.next()) {
					String filePath = rs.getString(1);
					// Cuts the parent path plus its slash: "/a/" is 3 characters, so "/a/b"
					// becomes "b" and "/a/b/c" becomes "b/c".
					filePath = filePath.substring(pLen);
					list.add(filePath);
				}
				return list;
			}

		});
		@SuppressWarnings("unchecked")
		List<String> listPaths = (List<String>) listPathsObj;
		return listPaths;
	}

	/**
	 * Inserts a single folder row with length 0 and equal create and modify times, and only when
	 * neither the path nor anything beneath it exists. Missing ancestor folders get no rows of
	 * their own, and true is returned in every case.
	 */
	@Override
	public boolean mkDirs(String dirPath) throws Exception {
		ensureOpened();
		// exists normalizes its own copy, so the path is normalized again below before it is
		// stored.
		if (!exists(dirPath)) {
			dirPath = validatePathString(dirPath);
			String sql = "insert into " + tableName
					+ " (pk,filepath,fcreatetime,flastmodify,flength, isfolder) values (?,?,?,?,?,?) ";
			SQLParameter param = new SQLParameter();
			// Row keys come from the framework's sequence generator on the view's data source.
			SequenceGenerator sg = new SequenceGenerator(dsName);
			String pk = sg.generate();
			param.addParam(pk);
			param.addParam(dirPath);
			// Times are stored as epoch milliseconds and read back with getLong in queryDBFileVOs.
			long time = System.currentTimeMillis();
			param.addParam(time);
			param.addParam(time);
			param.addParam(0);
			param.addParam("Y");
			session.executeUpdate(sql, param);
		}
		return true;
	}
	
	/**
	 * Returns the row for the path and every row beneath it as value objects, with a null isfolder
	 * read as false; a path with no rows gives an empty list.
	 */
	public List<DBFileVO> queryDBFileVOs(String filePath) throws Exception{
		ensureOpened();
		filePath = validatePathString(filePath);
		String sql = "select pk,filepath,fcreatetime,flastmodify,flength, isfolder from " + tableName + " where filepath = ? or filepath like ? escape '\\'";
		SQLParameter param = new SQLParameter();
		param.addParam(filePath);
		param.addParam(childPattern(filePath));
		Object result = session.executeQuery(sql, param, new ResultSetProcessor() {
			private static final long serialVersionUID = 1L;

			@Override
			public Object handleResultSet(
					ResultSet rs) throws SQLException {
				List<DBFileVO> list=new ArrayList<DBFileVO>();
				while (rs.next()) {
					String pk =rs.getString(1);
					String thePath = rs.getString(2);
					long createtime=rs.getLong(3);
					long lastmodify=rs.getLong(4);
					long length=rs.getLong(5);
					String strIsFolder =rs.getString(6);
					boolean isFolder = (strIsFolder == null) ? false : "Y".equalsIgnoreCase(strIsFolder);
					DBFileVO fileVO =new DBFileVO();
					fileVO.setPk(pk);
					fileVO.setFilePath(thePath);
					fileVO.setCreateTime(createtime);
					fileVO.setLastModifyTime(lastmodify);
					fileVO.setLength(length);
					fileVO.setFolder(isFolder);
					list.add(fileVO);
				}
				return list;
			}

		});
		@SuppressWarnings("unchecked")
		List<DBFileVO> listVOs = (List<DBFileVO>) result;
		return listVOs;
	}

	/**
	 * Selects the Oracle-only paths: Blob reads in the read methods, the append branch in
	 * writeFile and append support.
	 */
	private boolean isOracle() {
		return session.getDbType() == 1;
	}

	/**
	 * Unwraps the framework's cross-database wrapper to its physical connection and then to the
	 * driver's own connection, so statements prepared on it can be the driver classes that the
	 * read methods test for with instanceof.
	 */
	private Connection getNativeConn(Connection con) throws SQLException {
		if (con instanceof CrossDBConnection) {
			con = ((CrossDBConnection) con).getPConnection();
		}
		return NativeJdbcExtractorFactory.createJdbcExtractor().getNativeConnection(con);
	}

	@Override
	public void readFile(String srcFilePath, OutputStream destOutput) throws Exception {
		// Copies the whole file by delegating with no bytes skipped.
		readFile(srcFilePath, destOutput, 0);
	}

	@Override
	public boolean renameFile(String oldFilePath, String newFilePath) throws Exception {
		return false;
	}

	/**
	 * Writes the stream to the row at the path and returns at once if the path exists and the mode
	 * is do-nothing. A new path gets an insert; an existing file is overwritten or, on Oracle,
	 * appended to; an existing folder is refused with an exception. The source stream is consumed
	 * here, and length and times are stored by a second update once the byte count is known.
	 */
	@Override
	public void writeFile(InputStream srcInput, String outFilePath, FileExistOperMode operMode) throws Exception {
		ensureOpened();
		outFilePath = validatePathString(outFilePath);
		// Also true when only rows beneath the path exist, which the isDirectory check below then
		// rejects.
		boolean isExist = exists(outFilePath);
		if (isExist && operMode == FileExistOperMode.FILE_EXIST_DO_NOTHING) {
			return;
		}
		PreparedStatement ps = null;
		try {
			Connection con = session.getConnection();
			String sql;
			// User and group are read from the invocation context only for the debug log lines.
			String userId=InvocationInfoProxy.getInstance().getUserId();
			String groupId = InvocationInfoProxy.getInstance().getGroupId();
			if (isExist == false) {
				// The row is inserted with length 0 and no times; the update below fills these in
				// after the driver has read the content.
				sql = "insert into " + tableName + " (pk,filepath, flength, isfolder, filedata) values (?,?,?,?,?) ";
				ps = con.prepareStatement(sql);
				SequenceGenerator sg = new SequenceGenerator(dsName);
				String pk = sg.generate();
				ps.setString(1, pk);
				ps.setString(2, outFilePath);
				ps.setLong(3, 0);
				ps.setString(4, "N");
				CountLengthInputStream clin = null;
				int streamLength = 0;
				if (session.getDbType() == 7) { // 为SQLServer
					// This branch passes an explicit length, which needs a stream that can be read
					// to the end and reset; wrapping in BufferedInputStream adds mark support when
					// the source lacks it.
					if (srcInput.markSupported() == false) {
						srcInput = new BufferedInputStream(srcInput);
					}
					clin = new CountLengthInputStream(srcInput);
					// getInputStreamLength reads to the end through the counting wrapper and
					// resets, so the same bytes then go to the statement.
					streamLength = getInputStreamLength(clin);
					ps.setBinaryStream(5, clin, streamLength);
				} else {
					// Other databases take the stream without a length; the counting wrapper
					// records how many bytes the driver read, which is later stored as flength.
					clin = new CountLengthInputStream(srcInput);
					ps.setBinaryStream(5, clin);
				}
				ps.executeUpdate();
				// 统计字节数
				sql = "update " + tableName + " set fcreatetime=?,flastmodify=?,flength = ? where pk = ?";
				SQLParameter param = new SQLParameter();
				long time = System.currentTimeMillis();
				param.addParam(time);
				param.addParam(time);
				// fileLen only feeds the debug log; the same value is bound as the flength
				// parameter.
				long fileLen;
				if (session.getDbType() == 7) { // 为SQLServer
					fileLen = streamLength;
					param.addParam(streamLength);
				} else {
					fileLen = clin.getCount();
					param.addParam(clin.getCount());
				}
				param.addParam(pk);
				Logger.debug("Write file to DB, userId="+userId+",groupId="+groupId+",tableName=" + tableName +",The file Pk=" + pk+",filePath="+outFilePath+
						",fileSize="+fileLen+",createTime="+time+"lastmodify"+time);
				session.executeUpdate(sql, param);
			} else {
				// 检查是否已经存在这样的目录
				boolean isDir = isDirectory(outFilePath);
				// A path that is a folder, or has rows beneath it, cannot be written as a file in
				// any mode.
				if (isDir) {
					throw new Exception("the file path is Directory:" + outFilePath);
				} else if (operMode == FileExistOperMode.FILE_EXIST_OVERWIRT) {
					// Overwrite replaces only filedata and then flength and flastmodify; the row's
					// pk and fcreatetime stay as they were.
					sql = "update " + tableName + " set filedata=? where filepath=? ";
					ps = con.prepareStatement(sql);
					CountLengthInputStream clin = null;
					int streamLength = 0;
					if (session.getDbType() == 7) { // 为SQLServer
						if (srcInput.markSupported() == false) {
							srcInput = new BufferedInputStream(srcInput);
						}
						clin = new CountLengthInputStream(srcInput);
						streamLength = getInputStreamLength(clin);
						ps.setBinaryStream(1, clin, streamLength);
					} else {
						clin = new CountLengthInputStream(srcInput);
						ps.setBinaryStream(1, clin);
					}
					ps.setString(2, outFilePath);
					ps.executeUpdate();
					//统计字节数
					sql = "update " + tableName + " set flength = ?, flastmodify=? where filepath = ?";
					SQLParameter param = new SQLParameter();
					long time = System.currentTimeMillis();
					long fileLen;
					if (session.getDbType() == 7) { // 为SQLServer
						fileLen = streamLength;
						param.addParam(streamLength);
					} else {
						fileLen = clin.getCount();
						param.addParam(clin.getCount());
					}
					param.addParam(time);
					param.addParam(outFilePath);
					Logger.debug("Write file to DB, userId="+userId+",groupId="+groupId+",tableName=" + tableName +",The filepath"+outFilePath+",fileSize="+fileLen+
							",lastmodify="+time);
					session.executeUpdate(sql, param);
				} else if (operMode == FileExistOperMode.FILE_EXIST_APPEND && isOracle()) {
					// for update locks the row so its Blob can be written in place within the
					// transaction.
					sql = "select filedata,flength from " + tableName + " where filepath=? for update";
					// The query runs on the driver's own connection, so the Blob it returns is the
					// driver's; ps is reassigned, so the outer finally also sees this statement.
					con = this.getNativeConn(con);
					ResultSet rs = null;
					try {
						ps = con.prepareStatement(sql);
						ps.setString(1, outFilePath);
						rs = ps.executeQuery();
						// With no row for the path, nothing is appended and no error is raised.
						if (rs.next()) {
							Blob blob = rs.getBlob(1);
							long fLen = rs.getLong(2);
							CountLengthInputStream clin = new CountLengthInputStream(srcInput);
							OutputStream out = null;
							byte[] buf = new byte[1024];
							int len = -1;
							try {
								// append数据
								out = blob.setBinaryStream(fLen <= 0 ? 1 : fLen + 1);
								while (clin != null && (len = clin.read(buf)) != -1) {
									out.write(buf, 0, len);
								}
							} catch (Exception e) {
								Logger.error(e.getMessage(), e);
								throw new Exception(e.getMessage(), e);
							} finally {
								try {
									if (out != null) {
										out.close();
									}
									if (clin != null) {
										clin.close();
									}
								} catch (Exception e) {

								}
							}
							//统计字节数
							sql = "update " + tableName + " set flength = ?, flastmodify=? where filepath = ?";
							SQLParameter param = new SQLParameter();
							long time = System.currentTimeMillis();
							// The new length adds the bytes read from the source to the previous
							// flength: 100 stored plus 50 appended gives 150.
							long newLen = fLen + clin.getCount();
							param.addParam(newLen);
							param.addParam(time);
							param.addParam(outFilePath);
							Logger.debug("Write file to DB, userId="+userId+",groupId="+groupId+",tableName=" + tableName +",The filepath"+outFilePath+",fileSize="+newLen+
									",lastmodify="+time);
							session.executeUpdate(sql, param);
						}
					} catch (SQLException e) {
						Logger.error(e.getMessage(), e);
						throw e;
					} finally {
						try {
							if (rs != null) {
								rs.close();
							}
							if (ps != null) {
								ps.close();
							}
						} catch (SQLException e) {
							Logger.error(e.getMessage(), e);
						}
					}

				}
			}
		} finally {
			// Closes the statement of whichever branch ran; the connection itself is not closed
			// here and stays with the session.
			if (ps != null) {
				ps.close();
			}
		}
	}

	/**
	 * Streams the filedata of the path's row to destOutput after skipping skipByteLength bytes,
	 * flushing after each chunk of up to 2048 bytes; a missing row raises an exception. destOutput
	 * is left open for the caller.
	 */
	@Override
	public void readFile(String srcFilePath, OutputStream destOutput, long skipByteLength) throws Exception {
		ensureOpened();
		srcFilePath = validatePathString(srcFilePath);
		String sql = "select filedata from " + tableName + " where filepath = ? ";
		Connection con = session.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = this.getNativeConn(con);
			ps = con.prepareStatement(sql);
			// Driver-specific tuning for large values: adaptive response buffering on SQL Server,
			// which reads column data as it is consumed, and a one-row prefetch on Oracle, since
			// only one row is expected.
			if (ps instanceof SQLServerStatement) {
				((SQLServerStatement) ps).setResponseBuffering("adaptive");
			} else if (ps instanceof OracleStatement) {
				((OracleStatement) ps).setRowPrefetch(1);
			}
			ps.setString(1, srcFilePath);
			rs = ps.executeQuery();
			if (rs.next() == false) {
				throw new Exception("file isn't be exist");
			}
			InputStream in = null;
			try {
				// Oracle content is read through its Blob, other databases through the column's
				// binary stream.
				if (isOracle()) {
					in = rs.getBlob(1).getBinaryStream();
				} else {
					in = rs.getBinaryStream(1);
				}
				byte[] buf = new byte[2048];
				int len = -1;
				// 跳过skipByteLength字节
				if (skipByteLength > 0) {
					in.skip(skipByteLength);
				}
				while ((len = in.read(buf)) != -1) {
					destOutput.write(buf, 0, len);
					destOutput.flush();
				}
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {

				}
			}
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				Logger.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Unlike readFile, returns a stream for the caller to read and close; the result set and
	 * statement are closed here only when no stream was created, for example when the row is
	 * missing.
	 */
	@Override
	public InputStream openInputStream(String srcFilePath) throws Exception {
		ensureOpened();
		srcFilePath = validatePathString(srcFilePath);
		String sql = "select filedata from " + tableName + " where filepath = ? ";
		InputStream in = null;
		Connection con = session.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = getNativeConn(con);
			ps = con.prepareStatement(sql);
			if (ps instanceof SQLServerStatement) {
				((SQLServerStatement) ps).setResponseBuffering("adaptive");
			} else if (ps instanceof OracleStatement) {
				((OracleStatement) ps).setRowPrefetch(1);
			}
			ps.setString(1, srcFilePath);
			rs = ps.executeQuery();
			if (!rs.next()) {
				throw new Exception("file isn't be exist");
			}
			// The result set and statement stay open while the stream is read; closing the stream
			// closes them.
			if (isOracle()) {
				in = rs.getBlob(1).getBinaryStream();
			} else {
				in = rs.getBinaryStream(1);
			}
			in = new ResultSetInputStream(in, rs, ps);
		} finally {
			try {
				if (in == null && rs != null) {
					rs.close();
				}
				if (in == null && ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				Logger.error(e.getMessage(), e);
			}
		}
		return in;
	}

	/**
	 * Same query, driver tuning and stream choice as readFile with a skip, but stops after length
	 * bytes.
	 */
	@Override
	public void readFile(String srcFilePath, OutputStream destOutput, long skipByteLength, long length)
			throws Exception {
		ensureOpened();
        srcFilePath = validatePathString(srcFilePath);
        String sql = "select filedata from "+tableName+" where filepath = ? ";
        Connection con = session.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
        	con = this.getNativeConn(con);
        	ps = con.prepareStatement(sql);
        	if(ps instanceof SQLServerStatement){
        		((SQLServerStatement)ps).setResponseBuffering("adaptive");
        	}else if(ps instanceof OracleStatement){
        		((OracleStatement)ps).setRowPrefetch(1);
        	}
        	ps.setString(1, srcFilePath);
        	rs = ps.executeQuery();
        	if(rs.next()==false){
        		throw new Exception("file isn't be exist");
        	}
        	InputStream in = null;
        	try{
        		if(isOracle()){
        			in = rs.getBlob(1).getBinaryStream();
        		}else{
        			in = rs.getBinaryStream(1);
        		}
        		byte[] buf = new byte[2048];
        		int len = -1;
        		//跳过skipByteLength字节
        		if(skipByteLength>0){
        			in.skip(skipByteLength);
        		}
        		// Reads until the requested length is copied or the data ends.
        		long remainder = length;
        		// Each read asks for the smaller of the buffer size and what remains: for length
        		// 5000 that is 2048, 2048, then 904; a length of 0 or less copies nothing. The
        		// cast never truncates because the minimum is at most 2048.
        		while(remainder>0 && (len = in.read(buf, 0, (int)Math.min(buf.length, remainder)))!=-1){
        			destOutput.write(buf, 0, len);
            		destOutput.flush();
            		remainder -= len;
        		}
        	}finally{
        		try{
        			if(in!=null){
            			in.close();
            		}
        		}catch(Exception e){
        			
        		}
        	}
        }finally{
        	try{
	        	if(rs!=null){
	        		rs.close();
	        	}
	        	if(ps!=null){
	        		ps.close();
	        	}
        	}catch(SQLException e){
        		Logger.error(e.getMessage(), e);
        	}
        }
	}

	// 读完整个流统计字节数，再复位到开头
	private int getInputStreamLength(InputStream in) throws Exception {
		if (in == null) {
			return 0;
		}
		// The read limit is Integer.MAX_VALUE so reset stays valid however long the stream is;
		// this needs mark support, which writeFile provides by wrapping the source in
		// BufferedInputStream. The count is an int, and the content stays buffered until reset.
		in.mark(Integer.MAX_VALUE);
		int total = 0;
		while (in.read() != -1) {
			total++;
		}
		in.reset();
		return total;
	}
}
