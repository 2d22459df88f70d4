/*
 * Streams a stored file, found by the realpath of a FileVO, from the file-store view built from
 * DocumentStoreConfige's configuration into an output stream. The storage data source name is
 * fixed at construction. Each download checks that name against the server's configured data
 * sources, ignoring case, then binds the view to it, opens a connection, reads from an offset and
 * closes the connection.
 */
package fendetor.pub.dc.fileSystem;

import java.io.OutputStream;
import java.io.Serializable;

import nc.bs.framework.server.ServerConfiguration;
import nc.bs.logging.Logger;

import fendetor.pub.dc.file.core.FileStoreConf;
import fendetor.pub.dc.file.core.FileStoreViewGenerator;
import fendetor.pub.dc.file.core.IFileStoreView;
import fendetor.pub.dc.transfer.DocumentStoreConfige;
import fendetor.pub.fs.exception.FileStorageException;

import org.apache.commons.lang3.ArrayUtils;

public class LocalFilePersistence implements IPersistence {

	private String dcDsName_Store = null;

	public LocalFilePersistence(String dsname) {
		this.dcDsName_Store = dsname;
		Logger.debug("=========initialize LocalFilePersistence with dsname is "
				+ dsname);
	}

	@Override
	public Object download(Serializable fileVO, OutputStream out)
			throws Exception {
		return download(fileVO, out, 0L);
	}

	/**
	 * Any argument that is not a FileVO is skipped, and null is returned in every case; reading
	 * starts at byte offset begin, which the two-argument form sets to 0.
	 */
	public Object download(Serializable fileVO, OutputStream out, long begin)
			throws Exception {
		FileVO fileInfo = null;
		if (fileVO instanceof FileVO) {
			fileInfo = (FileVO) fileVO;
			String fileName = fileInfo.getFileName();
			if (fileName == null) {
				fileName = "download.txt";
			}
			String path = fileInfo.getRealpath();
			IFileStoreView fsv = null;
			try {
				String[] propDSs = ServerConfiguration.getServerConfiguration()
						.getDataSourceNames();
				// Fails before a view is built, so no connection is opened when the server has no
				// data sources.
				if (ArrayUtils.isEmpty(propDSs))
					throw new FileStorageException("No effective datasource!");
				// 判断数据源DsName
				if (!this.contains(propDSs, dcDsName_Store, true)) {
					throw new FileStorageException(
							"The datasource is not effective!");
				}
				fsv = getFilesView();
				fsv.setUserDataSource(dcDsName_Store);
				fsv.openConnection(null);
				fsv.readFile(path, out, begin);
			} catch (Exception e) {
				Logger.error(e);
				// Logs and rethrows the same exception so the caller still sees the failure; the
				// finally block closes the connection only if the view was created.
				throw e;
			} finally {
				if (fsv != null) {
					fsv.closeConnection();
				}
			}
		}
		return null;
	}

	private IFileStoreView getFilesView() throws Exception {

		FileStoreConf conf = DocumentStoreConfige.getInstance().getFsConf();
		return FileStoreViewGenerator.generatorFileStoreView(conf);
	}

	@Override
	public void setMetaDsName(String metaDsName) {

	}

	@Override
	public String getMetaDsName() {

		return null;
	}

	/**
	 * A null array gives false, and a null target matches only a null element; otherwise each
	 * element is compared, e.g. "Design" matches "design" when ignoreCase is true.
	 */
	private boolean contains(String[] array, String stringToFind,
			boolean ignoreCase) {
		if (array == null)
			return false;
		if (stringToFind == null) {
			for (int i = 0; i < array.length; i++) {
				if (array[i] == null) {
					return true;
				}
			}
		} else {
			for (String stringToCompare : array) {
				if (ignoreCase) {
					if (stringToFind.equalsIgnoreCase(stringToCompare))
						return true;
				} else {
					if (stringToFind.equals(stringToCompare))
						return true;
				}
			}
		}
		return false;

	}
}
