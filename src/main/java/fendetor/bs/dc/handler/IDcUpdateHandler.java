/*
 * Declares a handler that stores arrays of file, version and category metadata and single file
 * contents, and that exposes its storage policy through getStorageStrategy.
 */
package fendetor.bs.dc.handler;

import java.io.InputStream;

import fendetor.pub.dc.vo.FileCategoryVO;
import fendetor.pub.dc.vo.FileVersionVO;
import fendetor.pub.dc.vo.NCFileVO;
import fendetor.pub.fs.storage.policy.IFileStoragePolicy;

public abstract interface IDcUpdateHandler {
  public abstract void dealVoList(NCFileVO[] fileVos, FileVersionVO[] versionVos, FileCategoryVO[] categoryVos);

  public abstract void dealFile(NCFileVO fileVo, FileVersionVO versionVo, InputStream input);

  public abstract IFileStoragePolicy getStorageStrategy();
}
