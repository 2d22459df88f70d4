/*
 * Moves one document-center file version into the file service when storage is FTP. The bytes go
 * over a fresh FTP connection to the path the configured disk policy gives. A FileHeader and
 * FileBody describing that stored file are then posted to the file service's /files endpoint as
 * operation 21. Finally the document is renamed to the version's file name. The order matters,
 * because the posted metadata carries the size and store path that only the FTP write produces.
 */
package uap.pub.dc.transfer;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.logging.Logger;
import sun.net.ftp.FtpClient;

import fendetor.bs.dc.handler.DcUpdateHandlerServiceImpl;
import fendetor.pub.dc.transfer.AbstractDcTransfer;
import fendetor.pub.dc.vo.FileVersionVO;
import fendetor.pub.dc.vo.NCFileVO;
import fendetor.pub.fs.client.FileStorageClient;
import fendetor.pub.fs.client.FtpFileTransfer;
import fendetor.pub.fs.client.UfsHostURI;
import fendetor.pub.fs.domain.basic.FileBody;
import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.domain.ext.FileStorageExtPackage;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.prop.service.FsPropertyReader;
import fendetor.pub.fs.util.FileStorageUtil;

/**
 * FTP存储方式下的文档迁移:文件内容经FTP存到存储策略给出的位置(与客户端FTP传输相同),
 * 元数据作为文档 pk_file 路径下的新版本记入文件服务的 documentroot 模块
 */
public class FtpDcTransfer extends AbstractDcTransfer {

	public void transferFile(NCFileVO ncFileVo, FileVersionVO versionVo, InputStream in) {
		if (ncFileVo == null || versionVo == null) {
			// A missing file or version record is skipped without error.
			return;
		}
		FtpFileTransfer transfer = (FtpFileTransfer) FileStorageClient.getInstance()
				.getFileTransfer(DcUpdateHandlerServiceImpl.MODULE);
		String storePath = FileStorageUtil.getStoragePolicy(FsPropertyReader.getInstance().readConf("ufs.config.disk.policy"))
				.getFtpStorePath(DcUpdateHandlerServiceImpl.MODULE, versionVo.getFilename());
		FileBody fileBody = new FileBody();
		FtpClient ftpClient = UfsHostURI.connectFTP();
		try {
			// writeFtpFile returns the byte count, which becomes the file size of both the body
			// and the header.
			fileBody.setFileSize(transfer.writeFtpFile(in, storePath, ftpClient));
		} finally {
			UfsHostURI.disconnectFTP(ftpClient);
		}
		fileBody.setStorePath(storePath);
		FileHeader fileHeader = new FileHeader();
		fileHeader.setModule(DcUpdateHandlerServiceImpl.MODULE);
		// The document's pk_file serves as the file path, so every version of one document is
		// recorded under the same header path.
		fileHeader.setPath(ncFileVo.getPk_file());
		fileHeader.setName(versionVo.getFilename());
		fileHeader.setFileSize(fileBody.getFileSize());

		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			// 文件服务与文档迁移服务同一主机和端口
			URL uri = new URL(new URL(getHostURI()), "/fs/service/" + DcUpdateHandlerServiceImpl.MODULE + "/files");
			conn = (HttpURLConnection) getConnection(uri.toString());
			conn.setRequestMethod(SERVLET_POST);
			oos = new ObjectOutputStream(conn.getOutputStream());
			HashMap<String, Object> infoMap = new HashMap<String, Object>();
			infoMap.put("curruser", InvocationInfoProxy.getInstance().getUserId());
			infoMap.put("fileheader", fileHeader);
			infoMap.put("filebody", fileBody);
			infoMap.put("extProps", new FileStorageExtPackage[0]);
			// 新版本元数据
			infoMap.put("operated", 21);
			oos.writeObject(infoMap);
			oos.flush();
			ois = new ObjectInputStream(conn.getInputStream());
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			// The server sends exceptions back as the response object; rethrowing it here routes
			// it to the catch below, where it is wrapped in a FileStorageException.
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
			// 文件名称随最新存入的版本
			transfer.rename(ncFileVo.getPk_file(), versionVo.getFilename());
		} catch (Exception e) {
			Logger.error("transfer dc file meta data error. " + e.getMessage());
			throw new FileStorageException("transfer dc file meta data error. ", e);
		} finally {
			closeOutputStream(oos);
			closeInputStream(ois);
			closeConnection(conn);
		}
	}
}
