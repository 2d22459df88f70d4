/*
 * Builds an FTPFileStoreView from the given parameter map; no server connection is made until
 * openConnection.
 */
package uap.bs.dc.file.ftp;

import java.util.Map;

import fendetor.pub.dc.file.core.IFileStoreView;
import fendetor.pub.dc.file.core.IFileStoreViewFactory;

public class FTPFileStoreViewFactory implements IFileStoreViewFactory {
	
	@Override
	public IFileStoreView createfileStoreView(Map<String, String> params) {
		return new FTPFileStoreView(params);
	}
}
