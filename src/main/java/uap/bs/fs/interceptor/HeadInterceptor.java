/*
 * Answers HEAD requests on /files with a bare 200 and no body. Any HEAD request, whatever its
 * path, stops the chain here.
 */
package uap.bs.fs.interceptor;

import javax.servlet.http.HttpServletResponse;

import fendetor.pub.fs.exception.FileStorageException;

public class HeadInterceptor implements IServiceInterceptor {

	@Override
	public boolean execute(ServiceContext context) throws FileStorageException {
		String reqMethod = context.getRequest().getMethod();
		if (!ServiceContext.Method.HEAD.name().equalsIgnoreCase(reqMethod)) {
			return true;
		}
		String path = context.getStartPath();
		if (path.startsWith("/files")) {
			context.getResponse().setStatus(HttpServletResponse.SC_OK);
		}
		return false;
	}

}
