// Stand-in for the application server's nc.bs.dao.DAOException: the checked exception of
// BaseDAO.
package nc.bs.dao;

import nc.vo.pub.BusinessException;

public class DAOException extends BusinessException {

	private static final long serialVersionUID = 1L;

	public DAOException(String message) {
		super(message);
	}

	public DAOException(String message, Throwable cause) {
		super(message, cause);
	}
}
