/*
 * Creates a database-backed file store view from the given parameters; each call returns a new
 * instance.
 */
package uap.bs.dc.file.db;

import java.util.Map;

import fendetor.pub.dc.file.core.IFileStoreView;
import fendetor.pub.dc.file.core.IFileStoreViewFactory;

public class DBFileStoreViewFactory implements IFileStoreViewFactory {

	@Override
	public IFileStoreView createfileStoreView(Map<String, String> params) {
		return new DBFileStoreView(params);
	}

}
