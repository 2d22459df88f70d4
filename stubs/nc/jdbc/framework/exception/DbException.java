// Stand-in for the application server's nc.jdbc.framework.exception.DbException: the checked
// exception of the data access layer.
package nc.jdbc.framework.exception;

public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(String message, Throwable cause) {
		super(message, cause);
	}
}
