package fendetor.bs.dc.file.db;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The stream of a column, which keeps its result set and statement open until it is closed.
 */
public class ResultSetInputStream extends FilterInputStream {

	private final ResultSet rs;
	private final Statement ps;

	public ResultSetInputStream(InputStream in, ResultSet rs, Statement ps) {
		super(in);
		this.rs = rs;
		this.ps = ps;
	}

	@Override
	public void close() throws IOException {
		try {
			super.close();
		} finally {
			// The result set and statement are closed even if closing the column stream throws. A
			// SQLException from them replaces any IOException from the stream.
			try {
				rs.close();
				ps.close();
			} catch (SQLException e) {
				throw new IOException(e);
			}
		}
	}
}
