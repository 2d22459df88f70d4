/*
 * Declares storage of file headers with their bodies, either as lists, as lists plus storage
 * extensions keyed by string, or as a single header, body and extension; each method may throw
 * DbException.
 */
package fendetor.bs.dc.service;

import java.util.List;
import java.util.Map;

import nc.jdbc.framework.exception.DbException;

import fendetor.pub.fs.domain.basic.FileBody;
import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.domain.ext.IFileStorageExt;

public interface IDocumentUpdateService {
  public void insertFileVOList(List<FileHeader> headers,
      List<FileBody> bodies) throws DbException;

  public void insertFileVOList(List<FileHeader> headers,
      List<FileBody> bodies,
      Map<String, IFileStorageExt[]> extMap) throws DbException;

  public void insertFileVO(FileHeader header, FileBody body,
      IFileStorageExt ext) throws DbException;
}
