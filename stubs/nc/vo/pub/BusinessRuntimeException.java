// Stand-in for the application server's nc.vo.pub.BusinessRuntimeException: the unchecked
// business exception.
package nc.vo.pub;

public class BusinessRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BusinessRuntimeException() {
		super();
	}

	public BusinessRuntimeException(String message) {
		super(message);
	}

	public BusinessRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
