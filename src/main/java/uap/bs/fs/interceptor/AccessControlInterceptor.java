/*
 * Gates each request on the module named by the bucket parameter. Modules whose ACL flag is 0 pass
 * straight on; any other module needs AccessControl.isAllowed to approve the request. A refusal
 * sets 403 and stops the chain.
 */
package uap.bs.fs.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import fendetor.pub.fs.domain.basic.ModuleStorageCache;
import fendetor.pub.fs.domain.basic.ModuleVO;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.security.AccessControl;
import fendetor.pub.fs.util.FsLogger;

public class AccessControlInterceptor implements IServiceInterceptor {

	@Override
	public boolean execute(ServiceContext context) throws FileStorageException {
		HttpServletRequest request = context.getRequest();
		String moduleId = request.getParameter("bucket");
		ModuleVO module = null;
		try{
			module = ModuleStorageCache.getInstance().getModuleByCode(moduleId);
			if(module == null){
				// An unknown bucket falls back to the module registered under the code default, so
				// that module's ACL flag decides.
				module = ModuleStorageCache.getInstance().getModuleByCode("default");
			}
		}catch(Exception e){
			// A failed module lookup is handled as a denial and does not let the request through.
			FsLogger.error(e.getMessage());
			context.getResponse().setStatus(HttpServletResponse.SC_FORBIDDEN);
			return false;
		}
		if (module.getAclFlag() == 0) {
			return true;
		}
		boolean allowed = AccessControl.isAllowed(request);
		if (allowed) {
			return true;
		}
		context.getResponse().setStatus(HttpServletResponse.SC_FORBIDDEN);
		return false;
	}

}
