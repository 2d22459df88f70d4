/*
 * Builds an FTPFileStoreView from the given parameters; nothing connects until openConnection is
 * called.
 */
package fendetor.bs.dc.file.ftp;

import java.util.Map;

import fendetor.pub.dc.file.core.IFileStoreView;
import fendetor.pub.dc.file.core.IFileStoreViewFactory;

public class FTPFileStoreViewFactory implements IFileStoreViewFactory {

	@Override
	public IFileStoreView createfileStoreView(Map<String, String> params) {
		return new FTPFileStoreView(params);
	}

}
