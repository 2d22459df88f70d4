/*
 * Serves file downloads over HTTP in two ways. A POST body is a Java-serialized request: the
 * metadata data source, the storage data source, then a file description. FileVO descriptions go
 * to the FileServer and any others to the NCServer, which writes the file into the response. A GET
 * takes query parameters and resolves a FileVersionVO by version key, or else the latest version
 * of a file key. It then sets the content type and attachment headers from the file name and
 * streams the file through the NCServer.
 */
package fendetor.pub.dc.fileSystem.servlet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.NCLocator;
import nc.bs.logging.Logger;
import nc.vo.pub.BusinessException;

import fendetor.bs.dc.file.pub.MimeType;
import fendetor.pub.dc.fileSystem.FileServer;
import fendetor.pub.dc.fileSystem.FileVO;
import fendetor.pub.dc.fileSystem.IServer;
import fendetor.pub.dc.itf.IFileVersionQueryService;
import fendetor.pub.dc.itf.INCFileSystem;
import fendetor.pub.dc.util.NCServer;
import fendetor.pub.dc.vo.FileVersionVO;
import fendetor.pub.fs.util.FileStorageUtil;

public class DownloadServlet extends HttpServlet {
	private static final long serialVersionUID = 2647448844289111189L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		showFileInWeb(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		ObjectInputStream objin = new ObjectInputStream(req.getInputStream());
		// Installed before the first readObject, so the filter covers all three objects read from
		// the body.
		objin.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
		resp.setContentType("application/x-download"); // 该类型会弹出下载框
		OutputStream out = resp.getOutputStream();
		try {
			// 获取Meta数据源
			String dcDsName_Meta = (String) objin.readObject();
			// 获取实际存储数据源
			String dcDsName_Store = (String) objin.readObject();
			Object obj = objin.readObject();
			if (obj instanceof Serializable) {
				Serializable fileVO = (Serializable) obj;
				// FileVO 由文件服务器处理，其余交给 NC 服务器
				IServer currentServer = getCurrentServer((fileVO instanceof FileVO) ? false
						: true);
				currentServer.doDownload(fileVO, out, dcDsName_Meta,
						dcDsName_Store);
			}
		} catch (Exception e) {
			// Failures are logged here and not turned into an error status, so the client gets
			// whatever bytes were written before the failure.
			e.printStackTrace();
			Logger.error(e.getMessage(), e);
		} finally {
			out.close();
			objin.close();
		}

	}

	private IServer getCurrentServer(boolean netFile) {
		return netFile ? NCServer.getInstance() : FileServer.getInstance();
	}

	private void showFileInWeb(HttpServletRequest request,
			HttpServletResponse response) {
		String fileName = request.getParameter("fileName");
		FileVersionVO latestVersion = null;
		String pk_file = null;
		String pk_version = request.getParameter("pk_version");
		String dsName = request.getParameter("dsname");
		// Sets the user data source used by the service lookups below; when dsname is absent the
		// existing setting stays, yet null is still passed as dsName to the queries.
		if (dsName != null) {
			InvocationInfoProxy.getInstance().setUserDataSource(dsName);
		}
		if (pk_version != null) {
			try {
				latestVersion = getVersionByPK(dsName, pk_version);
			} catch (BusinessException e) {
				Logger.error(e.getMessage(), e);
			}
		}

		// pk_file is read only when no version came from pk_version, so a valid pk_version wins,
		// and a failed or empty version lookup falls back to the file key.
		if (latestVersion == null) {
			pk_file = request.getParameter("pk_file");
			if (pk_file != null) {
				try {
					latestVersion = getLatestVersion(dsName, pk_file);
				} catch (BusinessException e) {
					Logger.error(e.getMessage(), e);
				}
			}
		}
		// A fileName parameter takes precedence over the version's stored name.
		if (fileName == null && latestVersion != null) {
			fileName = latestVersion.getFilename();
		}
		// With no name from either source, nothing is written to the response.
		if (fileName == null) {
			Logger.error("无法找到对应文件: pk_file:" + pk_file + ";pk_version:" + pk_version);
			return;
		}
		OutputStream out = null;
		try {


			// The extension is the text after the last dot, e.g. report.final.pdf gives pdf; for
			// an unknown extension the content type is left unset.
			int index = fileName.lastIndexOf(".");
			if (index != -1) {
				String ext = fileName.substring(index + 1);
				String extContentType = MimeType.getContentType(ext);
				if (extContentType != null) {
					response.setContentType(extContentType);
				}
			}

			// 以平台默认编码的字节写入响应头
			fileName = new String(fileName.getBytes(), "ISO-8859-1");
			// Removes CR, LF and double quotes so the name cannot close the quoted filename value
			// or start another header line.
			fileName = fileName.replaceAll("[\\r\\n\"]", "");
			response.setHeader("Content-Disposition", "attachment;filename=\""
					+ fileName + "\"");
			response.setHeader("Cache-Control", "max-age=36000");

			response.setCharacterEncoding("UTF-8");
			out = response.getOutputStream();

			// A GET always goes through the NCServer, whose data source is set here; the same
			// dsName serves as both metadata and storage source.
			IServer currentServer = getCurrentServer(true);
			currentServer.setDatasourceName(dsName);
			// A resolved version is preferred; otherwise the raw pk_file string is the file
			// description, and with neither nothing is downloaded although the headers are already
			// set.
			if (latestVersion != null) {
				currentServer.doDownload(latestVersion, out, dsName, dsName);
			} else if (pk_file != null) {
				currentServer.doDownload(pk_file, out, dsName, dsName);
			}
		} catch (Exception e) {
			Logger.error(e.getMessage(), e);
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private FileVersionVO getVersionByPK(String dsName, String pk_version)
			throws BusinessException {
		IFileVersionQueryService queryService = NCLocator
				.getInstance().lookup(IFileVersionQueryService.class);
		return queryService.queryByPK(pk_version, dsName);
	}

	private FileVersionVO getLatestVersion(String dsName, String pk_file)
			throws BusinessException {
		INCFileSystem fileService = NCLocator.getInstance().lookup(
				INCFileSystem.class);
		FileVersionVO[] versions = fileService.getLatestVersionVOsByFilePKs(
				dsName, new String[] { pk_file });
		// Only the first returned version is used; a null or empty array means no version.
		if (versions != null && versions.length > 0) {
			return versions[0];
		}
		return null;
	}
}
