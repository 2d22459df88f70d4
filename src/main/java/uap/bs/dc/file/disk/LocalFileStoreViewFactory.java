/*
 * Builds a LocalFileStoreView from the given parameter map; the view stays unopened until
 * openConnection is called.
 */
package uap.bs.dc.file.disk;

import java.util.Map;

import fendetor.pub.dc.file.core.IFileStoreView;
import fendetor.pub.dc.file.core.IFileStoreViewFactory;

public class LocalFileStoreViewFactory implements IFileStoreViewFactory {
  
  @Override
  public IFileStoreView createfileStoreView(Map<String, String> params) {
    return  new LocalFileStoreView(params);
  }
}
