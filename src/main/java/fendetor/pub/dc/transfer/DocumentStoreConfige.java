/*
 * Lazily builds and caches the file-store configuration on one shared instance. getFsConf reads
 * ierp/sf/documentConfig.xml under the NC home directory when it exists, keeps the first parsed
 * entry, and replaces a DB, FTP or local factory name with this program's class of the same simple
 * name. Without a file or entry it falls back to the DB store factory using "${currThreadDsname}"
 * as its dsname.
 */
package fendetor.pub.dc.transfer;

import java.io.File;
import java.util.List;

import nc.bs.framework.common.RuntimeEnv;

import fendetor.bs.dc.file.db.DBFileStoreViewFactory;
import fendetor.bs.dc.file.disk.LocalFileStoreViewFactory;
import fendetor.bs.dc.file.ftp.FTPFileStoreViewFactory;
import fendetor.pub.dc.file.core.FileStoreConf;
import fendetor.pub.dc.file.core.FileStoreConfParser;

public class DocumentStoreConfige {
	private static DocumentStoreConfige instance = null;
	private static final String configFilePath = "ierp/sf/documentConfig.xml";
	private FileStoreConf fsConf = null;

	private DocumentStoreConfige() {

	}

	public static DocumentStoreConfige getInstance() {
		if (instance == null) {
			synchronized (DocumentStoreConfige.class) {
				if (instance == null) {
					instance = new DocumentStoreConfige();
				}
			}
		}
		return instance;
	}

	public FileStoreConf getFsConf() {
		if (fsConf == null) {
			String ncHome = RuntimeEnv.getInstance().getNCHome();
			File confFile = new File(ncHome, configFilePath);
			if (confFile.exists()) {
				FileStoreConfParser fscp = new FileStoreConfParser(configFilePath);
				List<FileStoreConf> list = fscp.getFileStoreConfList();
				if (list != null && list.size() > 0) {
					fsConf = list.get(0);
					String realClassName = fsConf.getFileStoreViewFactoryClsName();
					// For "a.b.DBFileStoreViewFactory" this yields "DBFileStoreViewFactory"; a
					// name without a dot gives lastIndexOf -1, so the whole name is kept.
					String simpleClassName = realClassName.substring(realClassName.lastIndexOf(".") + 1);
					switch (simpleClassName) {
					case "DBFileStoreViewFactory":
						fsConf.setFileStoreViewFactoryClsName(DBFileStoreViewFactory.class.getName());
						break;
					case "FTPFileStoreViewFactory":
						fsConf.setFileStoreViewFactoryClsName(FTPFileStoreViewFactory.class.getName());
						break;
					case "LocalFileStoreViewFactory":
						fsConf.setFileStoreViewFactoryClsName(LocalFileStoreViewFactory.class.getName());
						break;
					default:
						break;
					}
				}
			}
			// Reached both when the file is missing and when the parser returned no entries.
			if (fsConf == null) {
				fsConf = new FileStoreConf();
				fsConf.setFileStoreViewFactoryClsName(DBFileStoreViewFactory.class.getName());
				fsConf.putParamValue("dbfile.dsname", "${currThreadDsname}");
			}
		}

		return fsConf;
	}

}
