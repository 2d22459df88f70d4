/*
 * Handles DELETE requests on /files paths by deleting a stored file through the file storage
 * service. It then records module#file as the request content and sets 200. Any DELETE request
 * ends the chain, even when its path matches nothing.
 */
package uap.bs.fs.interceptor;

import javax.servlet.http.HttpServletResponse;

import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.storage.service.IFileStorageService;
import fendetor.pub.fs.util.FsLogger;
import fendetor.pub.fs.util.FsServiceUtil;

public class DeleteInterceptor implements IServiceInterceptor {

	@Override
	public boolean execute(ServiceContext context) {
		String reqMethod = context.getRequest().getMethod();
		if (!ServiceContext.Method.DELETE.name().equalsIgnoreCase(reqMethod)) {
			return true;
		}
		String path = context.getStartPath();
		if (path.startsWith("/files")) {
			delService(context);
		}
		return false;
	}

	private void delService(ServiceContext context) {
		String moduleId = context.getModuleId("/files");
		String fileId = context.getFileIdByURI("/files");
		String str_version = (String) context.getParam("versionno");
		try {
			IFileStorageService storageService = FsServiceUtil.getFsService();
			if (context.getParam("filePath") != null) {
				// NCC 删除:filePath 为 NCC 文件记录的主键
				storageService.nccdeleteFile(moduleId, (String) context.getParam("filePath"));
			} else {
				// Without filePath, versionno is required: a missing or non-numeric value makes
				// Integer.valueOf throw, and that exception is logged and rethrown as a
				// FileStorageException.
				storageService.deleteFile(moduleId, fileId, Integer.valueOf(str_version));
			}
			context.getRequestInfo().setContent(moduleId + "#" + fileId);
			context.getResponse().setStatus(HttpServletResponse.SC_OK);
		} catch (Exception e) {
			FsLogger.error("delete service error.", e);
			throw new FileStorageException(e.getMessage());
		}
	}
}
