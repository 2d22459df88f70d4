/*
 * Gives concrete servers download and persistence lookup. doDownload gets a persistence from
 * PersistenceFactory for the subclass's persistence type, target URL and store data source, sets
 * the meta data source on it, then lets it write the file to out; user and group ids come from the
 * current invocation context.
 */
package fendetor.pub.dc.fileSystem;

import java.io.OutputStream;
import java.io.Serializable;

import nc.bs.framework.common.InvocationInfoProxy;

/**
 * 文件服务器基类：按服务器的持久化类型取得持久化对象下载文件
 */
public abstract class AbstractServer implements IServer {

	@Override
	public void doDownload(Serializable fileVO, OutputStream out,
			String dcDsName_Meta, String dcDsName_Store) throws Exception {
		IPersistence persistence = getPersistence(dcDsName_Store);
		persistence.setMetaDsName(dcDsName_Meta);
		persistence.download(fileVO, out);
	}

	@Override
	public IPersistence getPersistence(String dsName) {
		return PersistenceFactory.generatePersistence(getPersistenceType(),
				getTargetServerURL(), dsName);
	}

	@Override
	public String getUserId() {
		return InvocationInfoProxy.getInstance().getUserId();
	}

	@Override
	public String getGroupId() {
		return InvocationInfoProxy.getInstance().getGroupId();
	}
}
