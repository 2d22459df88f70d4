/*
 * Handles POST requests under /files. The body is a Java-serialized Map of parameters, followed in
 * the same stream by the file content for upload-type operations. execute reads the map through a
 * filtered ObjectInputStream and records the user and a module#operated string on the request
 * info. dispatch then maps the integer operated code to a service call. Whatever dispatch returns,
 * or the exception it throws, is written back as one serialized object, so a caller tells failure
 * from success by the type of object it reads.
 */
package uap.bs.fs.interceptor;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

import fendetor.pub.fs.domain.basic.FileBody;
import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.domain.basic.QueryParams;
import fendetor.pub.fs.domain.ext.FileStorageExtPackage;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.storage.service.IFileStorageService;
import fendetor.pub.fs.util.FileStorageUtil;
import fendetor.pub.fs.util.FsLogger;
import fendetor.pub.fs.util.FsServiceUtil;

/**
 * POST 请求拦截器:请求体为序列化的参数Map(上传类操作其后紧跟文件内容),按 operated 调用文件存储服务,
 * 结果或异常序列化后返回
 */
public class PostInterceptor implements IServiceInterceptor {

	@Override
	public boolean execute(ServiceContext context) throws FileStorageException {
		String reqMethod = context.getRequest().getMethod();
		// Non-POST requests return true and are left untouched; every POST returns false or
		// throws, whether or not its path is under /files.
		if (!ServiceContext.Method.POST.name().equalsIgnoreCase(reqMethod)) {
			return true;
		}
		if (!context.getStartPath().startsWith("/files")) {
			return false;
		}
		String module = context.getModuleId("/files");
		ObjectInputStream in = null;
		ObjectOutputStream out = null;
		Object result;
		try {
			in = new ObjectInputStream(context.getRequest().getInputStream());
			// The filter has to be installed before the first readObject, since Java refuses to
			// set it once reading has begun.
			in.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Map<?, ?> infoMap = (Map<?, ?>) in.readObject();
			context.getRequestInfo().setRequestUser((String) infoMap.get("curruser"));
			// The logged content is module#code, e.g. docs#0 for a plain upload into module docs.
			context.getRequestInfo().setContent(module + "#" + infoMap.get("operated"));
			// The same stream is passed on, so upload operations read the file bytes from where
			// the map ended.
			result = dispatch(module, infoMap, in);
		} catch (Exception e) {
			FsLogger.error("post request service error.", e);
			// Any failure, including a bad cast of a map entry or an unsupported code, becomes the
			// response object rather than an HTTP error.
			result = e;
		}
		try {
			context.getResponse().setContentType("application/x-java-serialized-object");
			out = new ObjectOutputStream(context.getResponse().getOutputStream());
			out.writeObject(result);
			out.flush();
		} catch (Exception e) {
			FsLogger.error("write post response error.", e);
			throw new FileStorageException(e.getMessage());
		} finally {
			context.closeInputStream(in);
			context.closeOutputStream(out);
		}
		return false;
	}

	/**
	 * 在指定端口和数据目录启动 mongod 进程,端口可连接时为启动成功
	 */
	private boolean startMongod(String port, String directory) throws Exception {
		File dbPath = new File(directory);
		dbPath.mkdirs();
		Process process = new ProcessBuilder("mongod", "--port", port, "--dbpath", directory)
				.redirectErrorStream(true).redirectOutput(new File(dbPath, "mongod.log")).start();
		for (int i = 0; i < 150 && process.isAlive(); i++) {
			Socket socket = null;
			try {
				socket = new Socket("127.0.0.1", Integer.parseInt(port));
				return true;
			} catch (IOException e) {
				Thread.sleep(200);
			} finally {
				if (socket != null) {
					socket.close();
				}
			}
		}
		return false;
	}

	private Object dispatch(String module, Map<?, ?> map, ObjectInputStream in) throws Exception {
		IFileStorageService service = FsServiceUtil.getFsService();
		// Map entries are cast to the types each operation expects; a missing operated entry fails
		// on unboxing, and execute returns that exception as the response.
		String user = (String) map.get("curruser");
		FileStorageExtPackage[] exts = (FileStorageExtPackage[]) map.get("extProps");
		String fileName = (String) map.get("fileName");
		Object filePath = map.get("filePath");
		int op = (Integer) map.get("operated");
		switch (op) {
		case 0:
			// With targetPath set, the upload goes to nccwriteFile with the target path and name
			// and skips the override check; encryption is on when the module's isCrypted value is
			// 1.
			if (map.get("targetPath") != null) {
				return service.nccwriteFile(module, fileName, in, FileStorageUtil.isCrypted(module) == 1, user,
						(String) map.get("targetPath"), (String) map.get("targetFileName"));
			}
			// override arrives as a String, so only "true" in any letter case enables it; null
			// gives false.
			if (Boolean.valueOf((String) map.get("override"))) {
				// 覆盖上传:同模块下已有同名文件时替换其内容
				FileHeader[] exists = FsServiceUtil.getMetaQueryService().queryHeaderByName(module,
						FileStorageUtil.validateFileName(fileName));
				if (!ArrayUtils.isEmpty(exists)) {
					return service.update(exists[0], in, user, exts);
				}
			}
			return service.writeFile(module, fileName, in, FileStorageUtil.isCrypted(module) == 1, user, exts);
		case 1:
			return service.updateExtProps(module, fileName, null, exts);
		case 2:
			FileHeader updated = service.updateFile(module, fileName, null, in);
			// The content is updated first; only when extension props are sent is the returned
			// header replaced by the result of updateExtProps.
			return ArrayUtils.isEmpty(exts) ? updated : service.updateExtProps(module, fileName, null, exts);
		case 3:
			return service.queryHeaders(module, (String[]) filePath);
		case 4:
			return service.queryHeaders(module, exts);
		case 5:
			return service.queryExtProps((FileHeader[]) map.get("fileheader"));
		case 6:
			return service.queryExtProps(module, (String[]) filePath);
		case 7:
		case 8:
			return service.copy(module, (String) filePath, (String) map.get("crossBucket"), (String) map.get("newfileName"), exts);
		case 9:
			return service.queryHeaderCombModel(module, (String[]) filePath);
		case 10:
			return service.queryHeaderCombModel(module, exts);
		case 11:
			return Boolean.valueOf(service.isExist(module, fileName));
		case 12:
			return service.update((FileHeader) map.get("fileheader"), in, user, exts);
		case 13:
			return service.queryStoreInfo(module, (String) filePath, (Integer) map.get("versionno"));
		case 14:
			// 存储文件的路径放在 md5 参数处传入
			return service.uploadMeta(module, fileName, false, (String) map.get("storePath"), null,
					(Long) map.get("fileSize"), (FileHeader) map.get("existHeader"), exts);
		case 15:
			int pageIndex = (Integer) map.get("pageIndex");
			int pageSize = (Integer) map.get("pageSize");
			// pageIndex counts from 1 and anything below 1 counts as 1, so pageIndex 3 with
			// pageSize 20 asks for offset 40; desc is inverted before it is passed on.
			return service.queryHeaders((QueryParams) map.get("queryParams"), (Math.max(pageIndex, 1) - 1) * pageSize,
					pageSize, (String) map.get("columnInHeader"), !(Boolean) map.get("desc"));
		case 16:
			return service.queryFileHeaderAndBody((QueryParams) map.get("queryParams"));
		case 17:
			// A copy within the same module passes the module itself as the target bucket.
			return service.copy(module, (String) filePath, module, (String) map.get("newfileName"), exts);
		case 18:
			return service.queryRelatedInfo(module, (String) filePath, (Integer) map.get("versionno"));
		case 19:
			return service.updateMeta((FileHeader) map.get("fileheader"), (FileBody) map.get("filebody"), user, exts);
		case 20:
			return service.uploadNewVersionFile(module, (String) filePath, null, in);
		case 21:
			return service.uploadNewVersionFile((FileHeader) map.get("fileheader"), (FileBody) map.get("filebody"), null);
		case 22:
			return service.queryVersions(module, (String[]) filePath);
		case 25:
			return Boolean.valueOf(startMongod((String) map.get("mongoPort"), (String) map.get("mongoDirectory")));
		default:
			throw new FileStorageException("unsupported operation: " + op);
		}
	}
}
