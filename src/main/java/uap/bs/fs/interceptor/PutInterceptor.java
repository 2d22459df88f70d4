/*
 * Handles PUT requests on /files as a rename. The body is a Java-serialized map whose filePath and
 * newfileName entries name the file and its new name within the bucket taken from the URI.
 * Deserialization accepts only map and string classes. Any PUT request ends the chain, and
 * failures are logged and rethrown as FileStorageException.
 */
package uap.bs.fs.interceptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.storage.service.IFileStorageService;
import fendetor.pub.fs.util.FsLogger;
import fendetor.pub.fs.util.FsServiceUtil;

/**
 * 重命名文件拦截器
 * 
 */
public class PutInterceptor implements IServiceInterceptor {

	@Override
	public boolean execute(ServiceContext context) throws FileStorageException {
		String reqMethod = context.getRequest().getMethod();
		if (!ServiceContext.Method.PUT.name().equalsIgnoreCase(reqMethod)) {
			return true;
		}
		String path = context.getStartPath();
		if (path.startsWith("/files")) {
			String moduleId = context.getModuleId("/files");
			String fileId = null;
			String newFileName = null;
			String currUser = null;
			ObjectInputStream in = null;
			try {
				in = createMapInputStream(context.getRequest().getInputStream());
				Object object = in.readObject();
				// A body that decodes to anything other than a HashMap, a LinkedHashMap included,
				// leaves every field null, so no rename happens.
				if (object != null && object instanceof HashMap<?, ?>) {
					HashMap<?, ?> params = (HashMap<?, ?>) object;
					fileId = (String) params.get("filePath");
					newFileName = (String) params.get("newfileName");
					currUser = (String) params.get("curruser");
				}
				// An empty or missing new name skips the rename and sets no status, but the
				// content is still recorded below.
				if (!StringUtils.isEmpty(newFileName)) {
					IFileStorageService storageService = FsServiceUtil.getFsService();
					storageService.renameFile(moduleId, fileId, moduleId, newFileName);
					context.getResponse().setStatus(HttpServletResponse.SC_OK);
				}
				context.getRequestInfo().setContent(moduleId + "#" + fileId);
			} catch (Exception e) {
				FsLogger.error("put request service error.");
				throw new FileStorageException(e.getMessage());
			} finally {
				context.closeInputStream(in);
			}
		}
		return false;
	}

	private ObjectInputStream createMapInputStream(InputStream input) throws IOException {
		return new ObjectInputStream(input) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				// Only HashMap, LinkedHashMap and String may be resolved. Any other class in the
				// stream throws InvalidClassException before it is loaded, and execute turns that
				// into a FileStorageException.
				if (!HashMap.class.getName().equals(name) && !LinkedHashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
					throw new InvalidClassException(name, "unexpected class in request body");
				}
				return super.resolveClass(desc);
			}
		};
	}

}
