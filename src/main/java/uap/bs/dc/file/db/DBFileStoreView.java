/*
 * Stores a file tree in one database table, with one row per file or folder keyed by a normalized
 * absolute path and file content in the filedata column. openConnection must run first: it picks
 * the table and data source from the parameters and opens the JdbcSession that the methods use
 * after calling ensureOpened. Path queries match the row itself and every row whose path starts
 * with path plus "/", so a folder can exist and count as a directory without a row of its own.
 * Content goes in through writeFile and comes out through the readFile variants or
 * openInputStream, which read the column over the native JDBC connection.
 */
package uap.bs.dc.file.db;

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

import oracle.jdbc.OracleStatement;

import org.apache.commons.lang3.StringUtils;

import fendetor.bs.dc.file.db.CountLengthInputStream;
import fendetor.bs.dc.file.db.DBFileVO;
import fendetor.bs.dc.file.db.ResultSetInputStream;
import fendetor.pub.dc.file.core.AbstractFileStoreView;
import fendetor.pub.dc.file.core.FileExistOperMode;

public class DBFileStoreView extends AbstractFileStoreView {

	/**
	 * Null until openConnection succeeds and again after closeConnection; queries and updates go
	 * through it.
	 */
	private JdbcSession session = null;
	/**
	 * Passed to JdbcSession and to SequenceGenerator for new primary keys; holds either the
	 * configured name or the resolved current-thread data source.
	 */
	private String dsName = null;
	/**
	 * Used unless the table parameter is non-blank; closeConnection puts this default back.
	 */
	private String tableName = "sm_filestoreview";

	public DBFileStoreView(Map<String, String> params) {
		// Only hands the parameters to the superclass constructor; no session exists until
		// openConnection runs.
		super(params);
	}

	@Override
	public void closeConnection() throws Exception {
		// The base class closes first; the fields below are reset only when a session was open, so
		// a second call does nothing beyond the base call.
		super.closeConnection();
		// 关闭数据库连接
		if (this.session != null) {
			this.session.closeAll();
			this.session = null;
			this.dsName = null;
			this.tableName = "sm_filestoreview";
		}
	}

	@Override
	public void openConnection(Map<String, String> newParams) throws Exception {
		// Any failure runs closeConnection before the exception is rethrown.
		try {
			super.openConnection(newParams);
			// A null or blank value keeps the current table name.
			String theTableName = this.getParamValue(IDBFileStoreViewParamKeys.DBFS_TABLENAME);
			if (theTableName != null && theTableName.trim().length() > 0) {
				this.tableName = theTableName;
			}
			// 获取数据源名
			this.dsName = this.getParamValue(IDBFileStoreViewParamKeys.DBFS_DSNAME);
			// The placeholder is compared case-insensitively; the view's own user data source is
			// tried first, then the invocation context's.
			if ("${currThreadDsname}".equalsIgnoreCase(this.dsName)) {
				// 数据源配置为当前线程数据源
				this.dsName = this.getUserDataSource();
				if (StringUtils.isEmpty(this.dsName)) {
					// 为空时获取调用上下文的数据源名
					this.dsName = InvocationInfoProxy.getInstance().getUserDataSource();
				}
			}
			// Created last, after the table and data source are settled.
			this.session = new JdbcSession(dsName);
		} catch (Exception ex) {
			this.closeConnection();
			throw ex;
		}
	}

	/***
	 * 格式化为/ab/c/abc.doc的格式
	 */
	public static String validatePathString(String path) {
		if (path == null) {
			throw new RuntimeException("file path can't be null");
		}
		// Example: " a\b\c.doc/ " becomes "/a/b/c.doc"; only one trailing slash is removed, and a
		// bare "/" is rejected because removing its slash would leave nothing.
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
		// Example: "/a_b" gives "/a\_b/%", which matches "/a_b/x" and deeper rows but not "/a_b"
		// itself or "/axb/x"; callers add the exact path as a separate condition.
		return path.replace("%", "\\%").replace("_", "\\_") + "/%";
	}

	@Override
	public boolean deleteFile(String filePath) throws Exception {
		this.ensureOpened();

		filePath = validatePathString(filePath);

		// One statement removes the path's row and every row beneath it.
		String sql = "delete from " + tableName + " where filepath=? or filepath like ? escape '\\'";
		SQLParameter param = new SQLParameter();
		param.addParam(filePath);
		param.addParam(childPattern(filePath));
		session.executeUpdate(sql, param);

		// Returns true whether or not any row was deleted.
		return true;
	}

	@Override
	public boolean exists(String filePath) throws Exception {
		this.ensureOpened();

		filePath = validatePathString(filePath);

		// A folder with only descendant rows still exists, e.g. "/a" exists when "/a/b.txt" is
		// stored and "/a" is not.
		String sql = "select 1 from " + tableName + " where filepath = ? or filepath like ? escape '\\'";
		SQLParameter param = new SQLParameter();
		param.addParam(filePath);
		param.addParam(childPattern(filePath));

		Boolean isExist = (Boolean) session.executeQuery(sql, param, new ResultSetProcessor() {
			private static final long serialVersionUID = 1L;

			public Object handleResultSet(ResultSet rs) throws SQLException {
				boolean b = false;
				// Only the first row matters; an empty result means false.
				if (rs.next()) {
					b = true;
				}
				return b;
			}
		});

		return isExist;
	}

	@Override
	public boolean isDirectory(String filePath) throws Exception {
		this.ensureOpened();

		filePath = validatePathString(filePath);

		// Copied into a final local so the anonymous processor can read it.
		final String _filePath = filePath;
		String sql = "select filepath, isfolder from " + tableName + " where filepath = ? or filepath like ? escape '\\'";
		SQLParameter param = new SQLParameter();
		param.addParam(filePath);
		param.addParam(childPattern(filePath));

		Boolean isFolder = (Boolean) session.executeQuery(sql, param, new ResultSetProcessor() {
			private static final long serialVersionUID = 1L;

			public Object handleResultSet(ResultSet rs) throws SQLException {
				boolean b = false;
				// Rows come in no fixed order, and the loop stops at whichever relevant row it
				// reads first: the path's own row decides by its isfolder flag, while a descendant
				// row means a directory.
				while (rs.next()) {
					String thePath = rs.getString(1);
					if (_filePath.equals(thePath)) {
						// 找到自身，根据自身的isfolder属性返回
						String theStr = rs.getString(2);// isfolder
						// Only "Y" in any case, after trimming, marks a folder; null or any other
						// value means a file.
						b = theStr == null ? false : "Y".equalsIgnoreCase(theStr.trim());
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

	@Override
	public boolean isSupportFileExistOperMode(FileExistOperMode operMode) {
		// Append is reported as supported only on the Oracle type, matching writeFile's append
		// branch; every other mode is reported as supported.
		if (FileExistOperMode.FILE_EXIST_APPEND == operMode && !this.isOracle()) {
			return false;
		}
		return true;
	}

	@Override
	public List<String> listChildFile(String parentFilePath) throws Exception {
		this.ensureOpened();

		parentFilePath = DBFileStoreView.validatePathString(parentFilePath);
		// Used only for its length, to cut the parent prefix and slash from each returned path.
		final String theFilePath = parentFilePath + "/";

		// Returns all descendants, not just direct children: under "/a", a stored "/a/b/c.txt" is
		// listed as "b/c.txt".
		String sql = "select filepath from " + tableName + " where filepath like ? escape '\\'";
		SQLParameter param = new SQLParameter();
		param.addParam(childPattern(parentFilePath));

		Object listPathsObj = session.executeQuery(sql, param, new ResultSetProcessor() {
			private static final long serialVersionUID = 1L;

			public Object handleResultSet(ResultSet rs) throws SQLException {
				List<String> list = new ArrayList<String>();
				int pLen = theFilePath.length();
				while (rs.next()) {
					String filePath = rs.getString(1);
					filePath = filePath.substring(pLen);
					list.add(filePath);
				}
				return list;
			}
		});
		List<String> listPaths = (List<String>) listPathsObj;
		return listPaths;
	}

	@Override
	public boolean mkDirs(String dirPath) throws Exception {
		// If the path or anything beneath it already exists, nothing is inserted and the result is
		// still true.
		this.ensureOpened();
		// 目录存在时，直接返回true
		if (!this.exists(dirPath)) {
			// 格式化路径，去掉末尾/
			dirPath = DBFileStoreView.validatePathString(dirPath);
			// Inserts one folder row for the path itself with length 0 and both timestamps set to
			// now; intermediate folders get no rows but still count as folders through their
			// descendants.
			String sql = "insert into " + tableName + " (pk,filepath,fcreatetime,flastmodify,flength, isfolder) values (?,?,?,?,?,?) ";
			SQLParameter param = new SQLParameter();
			// The key comes from the data source's sequence generator, as in writeFile.
			String pk = new SequenceGenerator(this.dsName).generate();
			param.addParam(pk);
			param.addParam(dirPath);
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
	 * Loads the path's own row and all its descendant rows as DBFileVO objects, one per row, in
	 * the order the database returns them.
	 */
	public List<DBFileVO> queryDBFileVOs(String filePath) throws Exception {
		this.ensureOpened();

		filePath = validatePathString(filePath);

		String sql = "select pk,filepath,fcreatetime,flastmodify,flength, isfolder from " + tableName + " where filepath = ? or filepath like ? escape '\\'";
		SQLParameter param = new SQLParameter();
		param.addParam(filePath);
		param.addParam(childPattern(filePath));

		Object result = session.executeQuery(sql, param, new ResultSetProcessor() {
			private static final long serialVersionUID = 1L;

			public Object handleResultSet(ResultSet rs) throws SQLException {
				List<DBFileVO> list = new ArrayList<DBFileVO>();
				while (rs.next()) {
					String pk = rs.getString(1);
					String thePath = rs.getString(2);
					long createtime = rs.getLong(3);
					long lastmodify = rs.getLong(4);
					long length = rs.getLong(5);
					String strIsFolder = rs.getString(6);
					// A null flag means a file; only "Y" in any case means a folder.
					boolean isFolder = strIsFolder == null ? false : "Y".equalsIgnoreCase(strIsFolder);

					DBFileVO fileVO = new DBFileVO();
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
		List<DBFileVO> listVOs = (List<DBFileVO>) result;
		return listVOs;
	}

	private boolean isOracle() {
		// Compares the session's database type code with 1; append support, writeFile and the read
		// methods branch on this check.
		return this.session.getDbType() == 1;
	}

	private Connection getNativeConn(Connection con) throws SQLException {
		// Unwraps the cross-database wrapper, then lets the extractor reach the driver's own
		// connection, so vendor statement classes and BLOB writes are available.
		if (con instanceof CrossDBConnection) {
			con = ((CrossDBConnection) con).getPConnection();
		}
		return NativeJdbcExtractorFactory.createJdbcExtractor().getNativeConnection(con);
	}

	@Override
	public void readFile(String srcFilePath, OutputStream destOutput) throws Exception {
		// Same as reading from offset 0 with no length limit.
		this.readFile(srcFilePath, destOutput, 0L);
	}

	@Override
	public boolean renameFile(String oldFilePath, String newFilePath) throws Exception {
		return false;
	}

	@Override
	public void writeFile(InputStream srcInput, String outFilePath, FileExistOperMode operMode) throws Exception {
		this.ensureOpened();
		// Normalized before the existence check so the insert and all updates use the same stored
		// path.
		outFilePath = DBFileStoreView.validatePathString(outFilePath);

		// 文件不存在时直接写
		boolean isExist = this.exists(outFilePath);

		// 存在已有文件且忽略不写时，直接返回
		if (isExist && operMode == FileExistOperMode.FILE_EXIST_DO_NOTHING) {
			// An existing path, whether file or folder, is left untouched without an error.
			return;
		}

		PreparedStatement ps = null;
		try {
			// The insert and overwrite statements use the session connection; only the append
			// branch switches to the native one.
			Connection con = this.session.getConnection();
			// The caller ids are used only in the debug log lines.
			String userId = InvocationInfoProxy.getInstance().getUserId();
			String groupId = InvocationInfoProxy.getInstance().getGroupId();
			// The row is inserted with length 0 and then updated with times and size, because the
			// size is known only after the driver has read the stream.
			if (!isExist) {
				// 文件不存在直接写入
				String sql = "insert into " + tableName + " (pk,filepath, flength, isfolder, filedata) values (?,?,?,?,?) ";
				ps = con.prepareStatement(sql);
				String pk = new SequenceGenerator(this.dsName).generate();
				ps.setString(1, pk);
				ps.setString(2, outFilePath);
				ps.setLong(3, 0);
				ps.setString(4, "N");

				// 写入大数据字段，根据数据库类型设置
				CountLengthInputStream clin = null;
				int streamLength = 0;
				// Type 7 needs the length before the write, so the stream is made markable,
				// counted and rewound; other types stream without a length and the size is read
				// from the wrapper's count afterwards.
				if (this.session.getDbType() == 7) {
					// sqlserver需要知道长度，否则无法写
					if (!srcInput.markSupported()) {
						srcInput = new BufferedInputStream(srcInput);
					}
					clin = new CountLengthInputStream(srcInput);
					streamLength = getInputStreamLength(clin);
					ps.setBinaryStream(5, clin, streamLength);
				} else {
					clin = new CountLengthInputStream(srcInput);
					ps.setBinaryStream(5, clin);
				}
				ps.executeUpdate();

				// 更新文件大小、创建时间、lastmodify
				sql = "update " + tableName + " set fcreatetime=?,flastmodify=?,flength = ? where pk = ?";
				// The update matches on the primary key just generated, which identifies the
				// inserted row.
				SQLParameter param = new SQLParameter();
				long fileLen;
				long time = System.currentTimeMillis();
				param.addParam(time);
				param.addParam(time);
				if (this.session.getDbType() == 7) {
					fileLen = streamLength;
					param.addParam(streamLength);
				} else {
					fileLen = clin.getCount();
					param.addParam(clin.getCount());
				}
				param.addParam(pk);

				Logger.debug("Write file to DB, userId=" + userId + ",groupId=" + groupId + "," + "tableName=" + tableName + ",The file Pk=" + pk + ",filePath=" + outFilePath + ",fileSize=" + fileLen + ",createTime=" + time
						+ "lastmodify" + time);
				session.executeUpdate(sql, param);
			} else {
				// Content is refused for a path that its own row or its descendants mark as a
				// folder.
				boolean isDir = this.isDirectory(outFilePath);// 是否目录
				if (isDir) {
					throw new Exception("the file path is Directory:" + outFilePath);
				}

				// 存在且需要替换
				if (operMode == FileExistOperMode.FILE_EXIST_OVERWIRT) {
					// 直接替换原文件字段内容
					String sql = "update " + tableName + " set filedata=? where filepath=? ";
					// Overwrite replaces the content in place and keeps the pk and creation time;
					// only length and last-modified time change afterwards.
					ps = con.prepareStatement(sql);

					// 写入大数据字段，根据数据库类型设置
					CountLengthInputStream clin = null;
					int streamLength = 0;
					if (this.session.getDbType() == 7) {
						// sqlserver需要知道长度，否则无法写
						if (!srcInput.markSupported()) {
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

					// 更新文件大小和lastmodify
					sql = "update " + tableName + " set flength = ?, flastmodify=? where filepath = ?";
					SQLParameter param = new SQLParameter();
					long time = System.currentTimeMillis();
					long fileLen;
					if (this.session.getDbType() == 7) {
						fileLen = streamLength;
						param.addParam(streamLength);
					} else {
						fileLen = clin.getCount();
						param.addParam(clin.getCount());
					}
					param.addParam(time);
					param.addParam(outFilePath);
					Logger.debug("Write file to DB, userId=" + userId + ",groupId=" + groupId + "," + "tableName=" + tableName + ",The filepath" + outFilePath + ",fileSize=" + fileLen + ",lastmodify=" + time);
					session.executeUpdate(sql, param);
				} else if (operMode == FileExistOperMode.FILE_EXIST_APPEND) {
					// 追加写入仅支持oracle
					if (this.isOracle()) {
						// The row is locked with for update so that its BLOB can be written in
						// place over the native connection.
						String sql = "select filedata,flength from " + tableName + " where filepath=? for update";
						con = this.getNativeConn(con);
						ResultSet rs = null;
						try {
							ps = con.prepareStatement(sql);
							ps.setString(1, outFilePath);
							rs = ps.executeQuery();
							// When no row is found, nothing is written and no error is raised.
							if (rs.next()) {
								Blob blob = rs.getBlob(1);
								long fLen = rs.getLong(2);

								CountLengthInputStream clin = new CountLengthInputStream(srcInput);
								OutputStream out = null;
								byte[] buf = new byte[1024];
								int len = -1;
								try {
									// Appends after the current length. BLOB positions are
									// 1-based, so an empty BLOB starts at 1 and e.g. length 10
									// continues at position 11.
									out = blob.setBinaryStream(fLen <= 0 ? 1 : (fLen + 1));
									while (clin != null && (len = clin.read(buf)) != -1) {
										out.write(buf, 0, len);
									}
								} catch (Exception e) {
									// Write failures are logged and wrapped; the finally block
									// still tries to close the BLOB stream and ignores any error
									// from closing it.
									Logger.error(e.getMessage(), e);
									throw new Exception(e.getMessage(), e);
								} finally {
									try {
										if (out != null) {
											out.close();
										}
									} catch (Exception e) {
									}
								}

								// 更新文件大小和lastmodify
								sql = "update " + tableName + " set flength = ?, flastmodify=? where filepath = ?";
								SQLParameter param = new SQLParameter();
								long time = System.currentTimeMillis();
								// Example: a stored length of 10 plus 5 bytes read gives 15.
								long newLen = fLen + clin.getCount();
								param.addParam(newLen);
								param.addParam(time);
								param.addParam(outFilePath);
								Logger.debug("Write file to DB, userId=" + userId + ",groupId=" + groupId + "," + "tableName=" + tableName + ",The filepath" + outFilePath + ",fileSize=" + newLen + ",lastmodify=" + time);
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
							} catch (SQLException sqle) {
								Logger.error(sqle.getMessage(), sqle);
							}
						}
					}
				}
			}
		} finally {
			// Closes whatever statement the chosen branch left in ps; closing a JDBC statement a
			// second time has no effect.
			if (ps != null)
				ps.close();
		}
	}

	@Override
	public void readFile(String srcFilePath, OutputStream destOutput, long skipByteLength) throws Exception {
		this.ensureOpened();

		srcFilePath = DBFileStoreView.validatePathString(srcFilePath);

		String sql = "select filedata from " + tableName + " where filepath = ? ";

		Connection con = this.session.getConnection();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The native connection lets the statement be matched against the vendor classes
			// below.
			con = this.getNativeConn(con);
			ps = con.prepareStatement(sql);
			// Adaptive buffering and a prefetch of one row keep the driver from loading the whole
			// column into memory before it is read.
			if (ps instanceof SQLServerStatement) {
				SQLServerStatement sqlserverSream = (SQLServerStatement) ps;
				sqlserverSream.setResponseBuffering("adaptive");
			} else if (ps instanceof OracleStatement) {
				OracleStatement oracleStream = (OracleStatement) ps;
				oracleStream.setRowPrefetch(1);
			}
			ps.setString(1, srcFilePath);

			rs = ps.executeQuery();

			if (rs.next()) {
				InputStream in = null;
				try {
					// On the Oracle type the column is read as a BLOB stream, elsewhere as a plain
					// binary stream.
					if (this.isOracle()) {
						in = rs.getBlob(1).getBinaryStream();
					} else {
						in = rs.getBinaryStream(1);
					}
					byte[] buf = new byte[2048];
					int len = -1;
					// A skip of 0 or less reads from the first byte.
					if (skipByteLength > 0) {
						in.skip(skipByteLength);
					}
					while ((len = in.read(buf)) != -1) {
						destOutput.write(buf, 0, len);
						// Flushed after each chunk of up to 2048 bytes so the receiver gets data
						// as it arrives.
						destOutput.flush();
					}
				} finally {
					try {
						if (in != null)
							in.close();
					} catch (Exception e) {
						// ignore
					}
				}
			} else {
				// Raised when no row has the exact path, e.g. a folder known only through its
				// descendants.
				throw new Exception("file isn't be exist");
			}
		} finally {
			// The caller's output stream stays open; only the result set and statement are closed
			// here.
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException sqle) {
				Logger.error(sqle.getMessage(), sqle);
			}
		}
	}

	@Override
	public InputStream openInputStream(String srcFilePath) throws Exception {
		this.ensureOpened();

		srcFilePath = DBFileStoreView.validatePathString(srcFilePath);

		String sql = "select filedata from " + tableName + " where filepath = ? ";

		// Stays null on every failure path, which tells the finally block to close the result set
		// and statement itself.
		InputStream in = null;
		Connection con = this.session.getConnection();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = this.getNativeConn(con);
			ps = con.prepareStatement(sql);
			if (ps instanceof SQLServerStatement) {
				SQLServerStatement sqlserverSream = (SQLServerStatement) ps;
				sqlserverSream.setResponseBuffering("adaptive");
			} else if (ps instanceof OracleStatement) {
				OracleStatement oracleStream = (OracleStatement) ps;
				oracleStream.setRowPrefetch(1);
			}
			ps.setString(1, srcFilePath);

			rs = ps.executeQuery();

			if (rs.next()) {
				// The result set and statement stay open while the stream is read; closing the
				// stream closes them.
				if (this.isOracle()) {
					in = rs.getBlob(1).getBinaryStream();
				} else {
					in = rs.getBinaryStream(1);
				}
				in = new ResultSetInputStream(in, rs, ps);
			} else {
				throw new Exception("file isn't be exist");
			}
		} finally {
			try {
				// Once a stream has been handed out, rs and ps are left open for it.
				if (in == null && rs != null) {
					rs.close();
				}
				if (in == null && ps != null) {
					ps.close();
				}
			} catch (SQLException sqle) {
				Logger.error(sqle.getMessage(), sqle);
			}
		}

		return in;
	}

	@Override
	public void readFile(String srcFilePath, OutputStream destOutput, long skipByteLength, long length) throws Exception {
		this.ensureOpened();

		srcFilePath = DBFileStoreView.validatePathString(srcFilePath);

		String sql = "select filedata from " + tableName + " where filepath = ? ";

		Connection con = this.session.getConnection();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = this.getNativeConn(con);
			ps = con.prepareStatement(sql);
			if (ps instanceof SQLServerStatement) {
				SQLServerStatement sqlserverSream = (SQLServerStatement) ps;
				sqlserverSream.setResponseBuffering("adaptive");
			} else if (ps instanceof OracleStatement) {
				OracleStatement oracleStream = (OracleStatement) ps;
				oracleStream.setRowPrefetch(1);
			}
			ps.setString(1, srcFilePath);
			rs = ps.executeQuery();
			if (rs.next()) {
				InputStream in = null;
				try {
					if (this.isOracle()) {
						in = rs.getBlob(1).getBinaryStream();
					} else {
						in = rs.getBinaryStream(1);
					}
					byte[] buf = new byte[2048];
					int len = -1;
					if (skipByteLength > 0) {
						in.skip(skipByteLength);
					}

					// Reads until length bytes are written or the data ends.
					long remainder = length;
					// Each read asks for at most the remaining count, e.g. a length of 5000 reads
					// 2048, 2048, then 904 bytes; a length of 0 or less copies nothing.
					while (remainder > 0 && (len = in.read(buf, 0, (int) Math.min(buf.length, remainder))) != -1) {
						destOutput.write(buf, 0, len);
						destOutput.flush();
						remainder -= len;
					}
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (Exception e) {
						// ignore
					}
				}
			} else {
				throw new Exception("file isn't be exist");
			}
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException sqle) {
				Logger.error(sqle.getMessage(), sqle);
			}
		}
	}

	/**
	 * Counts the bytes one at a time, then rewinds to the mark, so it needs a stream whose mark
	 * and reset work; writeFile wraps an unmarkable source in a BufferedInputStream first.
	 */
	private int getInputStreamLength(InputStream in) throws Exception {
		// A null stream counts as zero bytes.
		if (in == null) {
			return 0;
		}
		in.mark(Integer.MAX_VALUE);
		int total = 0;
		while (in.read() != -1) {
			total++;
		}
		in.reset();
		return total;
	}

}
