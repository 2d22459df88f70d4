/*
 * The update servlet looks this service up through NCLocator and passes it either metadata arrays
 * or one file's metadata with a stream holding that file's content.
 */
package fendetor.bs.dc.handler;

import java.io.InputStream;

import fendetor.pub.dc.vo.FileCategoryVO;
import fendetor.pub.dc.vo.FileVersionVO;
import fendetor.pub.dc.vo.NCFileVO;

public abstract interface IDcUpdateHandlerService {
  public abstract void dealVoList(NCFileVO[] fileVos, FileVersionVO[] versionVos, FileCategoryVO[] categoryVos);

  public abstract void dealFile(NCFileVO fileVo, FileVersionVO versionVo, InputStream input);
}
