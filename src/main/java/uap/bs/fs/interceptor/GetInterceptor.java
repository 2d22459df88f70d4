/*
 * Serves GET requests. /files paths stream a stored file, whole or as a byte range, by the module
 * and file id taken from the URI. /ufiles paths first look up the file's metadata, or a bill
 * item's attachment, to set the content type and file name before streaming. Every GET ends the
 * chain, even for other paths, and errors are logged and rethrown as FileStorageException.
 */
package uap.bs.fs.interceptor;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import nc.vo.ml.NCLangRes4VoTransl;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import uap.bs.fs.server.FileTypeHelper;
import fendetor.pub.fs.domain.basic.FileBody;
import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.domain.ext.BaFileStoreExt;
import fendetor.pub.fs.domain.ext.FileStorageExtPackage;
import fendetor.pub.fs.exception.FileStorageException;
import uap.pub.fs.meta.service.IFileMetaQueryService;
import fendetor.pub.fs.storage.service.IFileStorageService;
import fendetor.pub.fs.util.FileStorageUtil;
import fendetor.pub.fs.util.FsLogger;
import fendetor.pub.fs.util.FsServiceUtil;
import uap.sec.esapi.UAPESAPI;

public class GetInterceptor implements IServiceInterceptor {
	@Override
	public boolean execute(ServiceContext context) throws FileStorageException {
		String reqMethod = context.getRequest().getMethod();
		if (!ServiceContext.Method.GET.name().equalsIgnoreCase(reqMethod)) {
			return true;
		}
		String path = context.getStartPath();
		if (path.startsWith("/files")) {
			getService(context, "/files");
		} else if (path.startsWith("/ufiles")) {
			getUrlService(context);
		}
		return false;
	}

	private void getUrlService(ServiceContext context) {
		try {
			String bucket = context.getModuleId("/ufiles");
			// The bucket and the path are both run through UAPESAPI.sqlEncode before they reach
			// the metadata queries.
			bucket = UAPESAPI.sqlEncode(bucket);
			String strBill = (String) context.getParam("isbill");
			// Boolean.valueOf is true only for a case-insensitive "true", so a missing isbill
			// selects the path branch.
			boolean isBill = Boolean.valueOf(strBill);
			if (isBill) {
				String billItem = (String) context.getParam("billitem");
				// When isbill is true but billitem is empty, nothing is looked up or written.
				if (!StringUtils.isEmpty(billItem)) {
					FileHeader header = getHeaderByBill(bucket, billItem);
					if (header != null) {
						// Headers are set before downloadByBill writes the body, because they
						// cannot change once the response is committed.
						addFileName(context, false, header);
					} else {
						throw new FileStorageException("cannot find the file of the bill item.");
					}
					downloadByBill(context, header);
					context.getRequestInfo().setContent(bucket + "#" + header.getPath());
				}
			} else {
				String strView = (String) context.getParam("isView");
				boolean isView = Boolean.valueOf(strView);

				String filePath = context.getFileIdByURI("/ufiles");
				filePath = UAPESAPI.sqlEncode(filePath);
				FileHeader fileHeader = FsServiceUtil.getMetaQueryService().queryHeaderByPath(bucket, filePath);
				if (fileHeader != null) {
					// When no header is found, the file is still streamed, only without a content
					// type or file name.
					addFileName(context, isView, fileHeader);
				}
				getService(context, "/ufiles");
			}
		} catch (Exception e) {
			FsLogger.error("download file by url error.", e);
			throw new FileStorageException(e.getMessage());
		}
	}

	private void getService(ServiceContext context, String pathFile) {
		FsLogger.error("@UFS pathFile:" + pathFile);
		String moduleId = context.getModuleId(pathFile);
		String fileId = context.getFileIdByURI(pathFile);
		FsLogger.error("@UFS moduleId:" + moduleId);
		FsLogger.error("@UFS fileId:" + fileId);
		IFileStorageService storageService = FsServiceUtil.getFsService();
		ServletOutputStream outputStream = null;

		// A preview request that carries pkDoc replaces the file id parsed from the URI.
		String newFileId = dealPreviewName(context);
		fileId = newFileId == null ? fileId : newFileId;
		String str_beginPos = (String) context.getParam("beginPos");
		String str_endPos = (String) context.getParam("endPos");
		String strVersionno = (String) context.getParam("versionno");
		FsLogger.error("@UFS str_beginPos:" + str_beginPos);
		FsLogger.error("@UFS str_endPos:" + str_endPos);
		FsLogger.error("@UFS strVersionno:" + strVersionno);
		// A missing or non-numeric versionno becomes 0, because Integer.valueOf throws
		// NumberFormatException in both cases.
		int versionno = 0;
		try{
			versionno = Integer.valueOf(strVersionno);
		}catch(NumberFormatException ee){
			versionno = 0;
		}
		FsLogger.error("@UFS versionno:" + versionno);
		boolean section = false;
		long beginPos = 0L;
		long endPos = 0L;
		// Supplying either position switches to a range read. If only one is given, Long.valueOf
		// on the other throws and the request fails with 500.
		if ((StringUtils.isEmpty(str_beginPos)) && (StringUtils.isEmpty(str_endPos))) {
			section = false;
		} else {
			section = true;
		}
		try {
			outputStream = context.getResponse().getOutputStream();
			// A filePath parameter bypasses versions and ranges entirely.
			if (context.getParam("filePath") != null) {
				// NCC 下载:filePath 为 NCC 文件记录的主键
				storageService.nccreadFile(moduleId, (String) context.getParam("filePath"), outputStream);
			} else if (!section) {
				// FileStorageUtil decides whether versionno names a specific version; otherwise
				// the first matching header is read with version 0.
				boolean isSpecialVersion = FileStorageUtil.isSpecialVersion(versionno);
				if (!isSpecialVersion) {
					downloadLastVersion(context.getResponse(), moduleId, fileId, storageService, outputStream);
				} else {
					downloadSpecifyVersion(context.getResponse(), moduleId, fileId, versionno, storageService, outputStream);
				}
			} else {
				beginPos = Long.valueOf(str_beginPos);
				endPos = Long.valueOf(str_endPos);
				FileHeader fileHeader = queryHeader(moduleId, fileId, storageService);
				// The size comes from the body record for the requested version, or for the
				// header's own version when versionno isn't special.
				Long fileSize = getFileBody(fileHeader, versionno).getFileSize();
				FsLogger.error("@UFS fileSize:" + fileSize);
				// An endPos past the end, or not positive, means read to the last byte. With
				// fileSize 1000, beginPos 100 and endPos 0, endPos becomes 999 and the length is
				// 999-100+1 = 900.
				if ((endPos >= fileSize) || (endPos <= 0L)) {
					endPos = fileSize - 1L;
				}
				Long length = Long.valueOf(endPos - beginPos + 1L);
				context.getResponse().setContentLength(length.intValue());
				// Every non-positive version is passed to readFile as 0.
				if (versionno <= 0) {
					FsLogger.error("@UFS readFile");
					storageService.readFile(moduleId, fileId, 0, beginPos, endPos, outputStream);
				} else {
					storageService.readFile(moduleId, fileId, versionno, beginPos, endPos, outputStream);
				}
			}
			context.getRequestInfo().setContent(moduleId + "#" + fileId);
		} catch (Exception e) {
			FsLogger.error("download file error.", e);
			context.getResponse().setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			throw new FileStorageException(e.getMessage());
		} finally {
			context.closeOutputStream(outputStream);
		}
		context.getResponse().setStatus(HttpServletResponse.SC_OK);
	}

	/**
	 * Starts from the header's recorded size and prefers the on-disk length of the version's store
	 * path when that path is an existing regular file. It is used only when the body record
	 * reports a size of 0.
	 */
	private Long getFileSize(FileHeader fileHeader, int version) {
		Long fileSize = fileHeader.getFileSize();
		FileBody fileBody = getFileBody(fileHeader, version);
		File f = new File(fileBody.getStorePath());
		if ((f.exists()) && (f.isFile())) {
			fileSize = Long.valueOf(f.length());
		}
		return fileSize;
	}

	/**
	 * Unless FileStorageUtil marks versionno as special, the header's own file version is looked
	 * up instead. A missing body record, like any query failure, surfaces as a
	 * FileStorageException wrapping the cause.
	 */
	private FileBody getFileBody(FileHeader fileHeader, int versionno) {
		String headerId = fileHeader.getGuid();
		FileBody fileBody = null;
		try {
			boolean isSpecialVersion = FileStorageUtil.isSpecialVersion(versionno);
			if (!isSpecialVersion) {
				versionno = fileHeader.getFileVersion();
			}
			FsLogger.error("@UFS-getFileBody-versionno:" + versionno);
			IFileMetaQueryService metaQueryService = FsServiceUtil.getMetaQueryService();
			fileBody = metaQueryService.queryBodyByVersion(headerId, versionno);
			if (fileBody == null) {
				String msg = "cannot find FileBody record in DB, the path=" + fileHeader.getPath() + " and version=" + versionno;
				FsLogger.error(msg);
				throw new FileStorageException(msg);
			}
		} catch (Exception e) {
			FsLogger.error("query store info of file error", e);
			throw new FileStorageException("query store info of file error", e);
		}
		return fileBody;
	}

	/**
	 * Streams the first header found for the file id with version 0; no content length is set
	 * here.
	 */
	private void downloadLastVersion(HttpServletResponse resp, String moduleId, String fileId, IFileStorageService storageService, ServletOutputStream outputStream) {
		FileHeader fileHeader = queryHeader(moduleId, fileId, storageService);
		storageService.readFile(fileHeader, 0, outputStream);
	}

	/**
	 * Takes the first of the headers matching the module and file id. If none is found, it throws
	 * a localized message naming fileId.
	 */
	private FileHeader queryHeader(String moduleId, String fileId, IFileStorageService storageService) {
		FileHeader[] queryHeaders = storageService.queryHeaders(moduleId, fileId);
		FileHeader fileHeader = null;
		if (!ArrayUtils.isEmpty(queryHeaders)) {
			fileHeader = queryHeaders[0];
		}
		if (fileHeader == null) {
			String msg = NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-0006", null, new String[] { fileId });
			FsLogger.error(msg);
			throw new FileStorageException(msg);
		}
		return fileHeader;
	}

	/**
	 * Resolves the header as queryHeader does, then looks up the body record. The content length
	 * comes from the version's body record, falling back to getFileSize when that record reports
	 * 0, and is set before any bytes are written.
	 */
	private void downloadSpecifyVersion(HttpServletResponse resp, String moduleId, String fileId, int versionno, IFileStorageService storageService, ServletOutputStream outputStream) {
		FileHeader[] queryHeaders = storageService.queryHeaders(moduleId, fileId);
		FileHeader fileHeader = null;
		Long fileSize = Long.valueOf(0L);
		if (ArrayUtils.isEmpty(queryHeaders)) {
			fileSize = Long.valueOf(0L);
		} else {
			fileHeader = queryHeaders[0];
		}
		if (fileHeader == null) {
			String msg = NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-0006", null, new String[] { fileId });
			FsLogger.error(msg);
			throw new FileStorageException(msg);
		}
		FileBody body = FsServiceUtil.getMetaQueryService().queryBodyByVersion(fileHeader.getGuid(), versionno);
		fileSize = body.getFileSize();
		if (fileSize.longValue() == 0L) {
			fileSize = getFileSize(fileHeader, versionno);
		}
		resp.setContentLength(fileSize.intValue());
		storageService.readFile(fileHeader, versionno, outputStream);
	}

	/**
	 * Finds attachments by bill item through an extension package built on BaFileStoreExt, and
	 * returns the first header or null when none match.
	 */
	private FileHeader getHeaderByBill(String moduleId, String billItem) {
		BaFileStoreExt ext = new BaFileStoreExt();
		ext.setPk_billitem(billItem);
		FileStorageExtPackage extPackage = new FileStorageExtPackage(ext);
		FileHeader[] fileHeaders = FsServiceUtil.getFsService().queryHeaders(moduleId, extPackage);
		if (ArrayUtils.isEmpty(fileHeaders)) {
			return null;
		}
		return fileHeaders[0];
	}

	/**
	 * Streams version 0 of the header's file, addressed by the header's module and path rather
	 * than the bucket from the URI. A null header writes nothing.
	 */
	private void downloadByBill(ServiceContext context, FileHeader fileHeader) {
		if (fileHeader == null) {
			return;
		}
		OutputStream outputStream = null;
		try {
			outputStream = context.getResponse().getOutputStream();
			FsServiceUtil.getFsService().readFile(fileHeader.getModule(), fileHeader.getPath(), 0, outputStream);
		} catch (IOException e) {
			FsLogger.error("get request error, downloadByBill.");
			throw new FileStorageException(e.getMessage());
		} finally {
			context.closeOutputStream(outputStream);
		}
	}

	/**
	 * Sets the content type and Content-Disposition only when the request carries no
	 * Content-Disposition header. The type comes from the file type, defaulting to
	 * application/octet-stream, and the extension is appended to the name.
	 */
	private void addFileName(ServiceContext context, boolean isView, FileHeader fileHeader) throws UnsupportedEncodingException {
		if (StringUtils.isBlank(context.getRequest().getHeader("Content-Disposition"))) {
			String fileType = fileHeader.getFileType();
			String contentType = FileTypeHelper.getContentType(fileType);
			if (StringUtils.isEmpty(contentType)) {
				contentType = "application/octet-stream";
			}
			String fileName = fileHeader.getFileName();
			if (!StringUtils.isEmpty(fileType)) {
				fileName += "." + fileType;
			}
			String headerValue = "attachment;";
			// URLEncoder turns spaces into '+', so they are rewritten to %20: "my report.pdf"
			// becomes my%20report.pdf in both the quoted filename and the UTF-8 filename* form.
			headerValue += " filename=\"" + URLEncoder.encode(fileName, "UTF-8").replaceAll("\\+", "%20") + "\";";
			headerValue += " filename*=utf-8''" + URLEncoder.encode(fileName, "UTF-8").replaceAll("\\+", "%20");

			context.getResponse().setContentType(contentType);

			// 以inline方式打开pdf时不设置Content-Disposition
			if (!(contentType.equals("application/pdf") && isView)) {
				// When viewing, types other than PDF get a bare inline disposition with no file
				// name.
				context.getResponse().addHeader("Content-Disposition", isView ? "inline" : headerValue);
			}
		}
	}

	/**
	 * 处理页签预览的名字，isPreview与pkDoc都不为空时以pkDoc作为文件标识
	 * 
	 * @param context
	 * @return pkDoc，否则为null
	 */
	public String dealPreviewName(ServiceContext context) {
		String isPreview = (String) context.getParam("isPreview");
		String pkDoc = (String) context.getParam("pkDoc");
		if (StringUtils.isNotBlank(isPreview) && StringUtils.isNotBlank(pkDoc)) {
			return pkDoc;
		}
		return null;
	}

}
