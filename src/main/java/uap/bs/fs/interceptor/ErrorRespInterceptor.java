/*
 * Runs first in the chain. A request whose method or path the context rejects gets a 404 carrying
 * the request URI, and the chain stops there. A failure to send that error becomes a
 * FileStorageException.
 */
package uap.bs.fs.interceptor;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.util.FsLogger;

public class ErrorRespInterceptor implements IServiceInterceptor{

	@Override
	public boolean execute(ServiceContext context) throws FileStorageException {
		if(context.isLegalMethod() && context.isLegalPath()){
			return true;
		}else{
			try {
				context.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND, context.getRequestURI());
			} catch (IOException e) {
				FsLogger.error("can not found service with the request url.",e);
				throw new FileStorageException(e.getMessage());
			}
			return false;
		}
	}
	

}
