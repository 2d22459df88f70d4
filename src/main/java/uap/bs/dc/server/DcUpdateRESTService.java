/*
 * Servlet that reads serialized Java objects from the request body and passes file metadata or
 * file content to the handler service. GET and POST both reach doPost, which sends 403 unless the
 * module path starts with /files. onPut reads a HashMap, switches on its "operated" entry, calls
 * dealVoList or dealFile, and replies with a serialized "success" string or the caught exception.
 */
package uap.bs.dc.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nc.bs.framework.common.NCLocator;
import nc.bs.logging.Logger;

import org.apache.commons.lang3.StringUtils;

import uap.bs.dc.handler.IDcUpdateHandlerService;
import fendetor.pub.dc.transfer.IDcTransfer;
import fendetor.pub.dc.vo.FileCategoryVO;
import fendetor.pub.dc.vo.FileVersionVO;
import fendetor.pub.dc.vo.NCFileVO;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.util.FileStorageUtil;

/**
 * RestService for DcUpdate
 *
 *
 */
public class DcUpdateRESTService extends HttpServlet {

	protected static final String PATH_FILES = "/files";
	private static final long serialVersionUID = -8382979211027357004L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        doPost(req, resp);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // Example: the relative path "/m/files/a" gives "/files/a", which passes, while "/files/a"
        // itself becomes "/a" and gets 403.
        String path = getModulePath(req);
		if (!path.startsWith(PATH_FILES)) {
			// 403
			resp.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		if (path.startsWith(PATH_FILES)) {
			onPut(req, resp);
		} else {
			// 404
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, req.getRequestURI());
        }
    }

    /**
     * 对文件进行上传的接口
     * @param req
     * @param resp
     */
	private void onPut(HttpServletRequest req, HttpServletResponse resp) {
		
		// 输入数据流
		ObjectInputStream ois = null;
		
		// 返回数据流
		ObjectOutputStream oos = null;
		
		try {
			ServletInputStream inputStream = req.getInputStream();
			ois = new ObjectInputStream(inputStream);
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object object = ois.readObject();
			
			// A body that is not a HashMap gets 400 and an empty reply, since no output stream
			// exists yet.
			if (object == null || !(object instanceof HashMap)) {
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			
			@SuppressWarnings("rawtypes")
			HashMap map = (HashMap)object;
			// The cast unboxes an Integer, so a missing "operated" entry throws
			// NullPointerException into the catch before oos exists, and nothing is written back.
			int oper = (int)map.get("operated");
			
			// Opened only after the request map is read, so earlier failures are logged and
			// rethrown without a serialized reply.
			oos = new ObjectOutputStream(resp.getOutputStream());
			IDcUpdateHandlerService handlerService = getHandlerService();
			
			// An operation that matches neither case writes nothing beyond the object stream
			// header.
			switch (oper) {
			case IDcTransfer.TRANSFER_VO:
				NCFileVO[] fileVoList = (NCFileVO[])map.get("NcFileVO");
				FileVersionVO[] versionVoList = (FileVersionVO[])map.get("FileVersionVO");
				FileCategoryVO[] categoryVoList = (FileCategoryVO[])map.get("FileCategoryVO");
				
				handlerService.dealVoList(fileVoList, versionVoList, categoryVoList);
				
				oos.writeObject("success");
				
				break;
			case IDcTransfer.TRANSFER_FILE:
				NCFileVO fileVo = (NCFileVO)map.get("NcFileVO");
				FileVersionVO versionVo = (FileVersionVO)map.get("FileVersionVO");
				
				// The object stream itself is passed on, so the handler reads the file content
				// from what follows the map in the request body, before finally closes the stream.
				handlerService.dealFile(fileVo, versionVo, ois);
				
				oos.writeObject("success");
				
				break;
			}

		} catch (Exception e) {
			Logger.error("请求出错");
			Logger.error(e);
			if (oos != null) {
				try {
					oos.writeObject(e);
				} catch (IOException ex) {
					Logger.error(ex);
				}
			}
			// Rethrown as an unchecked FileStorageException, after the finally block has run.
			throw new FileStorageException("Send post request error:", e);
		} finally {
			closeInputStream(ois);
			closeOutputStream(oos);
		}
	}

    
    /**
     * Drops the first path segment when a second slash follows: "/m/files" gives "/files", while
     * "/files" and "/" come back unchanged. The loop body returns on its first pass.
     */
    protected String getModulePath(HttpServletRequest req) throws FileStorageException {
        String path = getRelativePath(req);
        while (true) {
            if (path.length() < 2) {
                return path;
            }
            int slash = path.substring(1).indexOf('/');
            if (slash == -1) {
                return path;
            }
            return path.substring(slash + 1);
        }
    }
    
	/**
	 * close input stream
	 *
	 * @param is not null inputStream
	 */
	protected void closeInputStream(InputStream is) {
		if (null != is) {
			try {
				is.close();
			} catch (IOException e) {
				throw new FileStorageException("close inputStream error:" + e.getMessage());
			}
		}
	}

	/**
	 * close output stream
	 *
	 * @param os not null outputStream
	 */
	protected void closeOutputStream(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				throw new FileStorageException("close outputStream error:" + e.getMessage());
			}
		}
	}

	private IDcUpdateHandlerService getHandlerService() {
		return NCLocator.getInstance().lookup(IDcUpdateHandlerService.class);
	}

	/**
	 * Strips the context path and servlet path from the URI: context "/app", servlet "/dc" and URI
	 * "/app/dc/m/files" give "/m/files", and an empty remainder gives "/".
	 */
	protected String getRelativePath(HttpServletRequest request) {
		String uri = request.getRequestURI();
		String servletPath = request.getContextPath() + request.getServletPath();
		String path = uri.substring(servletPath.length());
		if (StringUtils.isEmpty(path)) {
			path = "/";
		}
		return path;
	}
}
