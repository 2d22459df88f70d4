/*
 * Declares the operations a storage back end offers to FileStorageClient: header and
 * extension-property queries, plain and new-version uploads, and downloads of whole files or
 * ranges by path or FileVersion. It also covers removal, copy, rename, existence checks, paged
 * header queries and the ncc-prefixed variants. Extending IFileStorageConst gives implementers and
 * callers its constants. FileStorageClient picks an implementation by reflection and calls only
 * part of this contract.
 */
package fendetor.pub.fs.client;

import java.io.InputStream;
import java.io.OutputStream;

import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.domain.basic.FileHeaderCollection;
import fendetor.pub.fs.domain.basic.FileHeaderCombineModel;
import fendetor.pub.fs.domain.basic.FileVersion;
import fendetor.pub.fs.domain.basic.IFileStorageConst;
import fendetor.pub.fs.domain.basic.QueryParams;
import fendetor.pub.fs.domain.ext.IFileStorageExt;

public abstract interface IFileTransfer extends IFileStorageConst {

    public abstract FileHeader[] queryHeader(String... filePath);

    public abstract FileHeader[] queryHeaders(IFileStorageExt... fileExt);

    public abstract FileHeaderCombineModel[] queryHeaderCombModel(
            String... filePaths);

    public abstract FileHeaderCombineModel[] queryHeaderCombModel(
            IFileStorageExt... fileExt);

    public abstract IFileStorageExt[] queryExtProps(FileHeader... headers);

    public abstract IFileStorageExt[] queryExtProps(String... filePath);

    /**
     * This overload takes no bucket; FileStorageClient uses it with its own bucket field and
     * passes uploadMode 0, 1 or 2, with a null stream for 1.
     */
    public abstract FileHeader upload(String fileName,
            InputStream inStream, boolean override, int uploadMode,
            IFileStorageExt... fileExt);

    public abstract FileHeader upload(String bucket,
            String fileName, InputStream inStream,
            boolean override, int uploadMode,
            IFileStorageExt... fileExt);

    public abstract FileHeader uploadNewVersionFile(String bucket,
            String filePath, InputStream inStream);

    public abstract FileHeader update(FileHeader header,
            InputStream in, IFileStorageExt... fileExts);

    public abstract void download(String filePath,
            OutputStream out);

    /**
     * FileStorageClient passes startPosition and endPosition through unchanged; the implementation
     * decides how the bounds are read.
     */
    public abstract void download(String filePath,
            OutputStream out, long startPosition, long endPosition);

    public abstract void download(FileVersion fileVersion,
            OutputStream outStream);

    public abstract void download(FileVersion fileVersion,
            OutputStream outStream, long startPosition, long endPosition);

    public abstract void remove(String filePath);

    public abstract void remove(FileVersion fileVersion);

    public abstract FileHeader copy(String filePath, String newName,
            IFileStorageExt... fileExts);

    public abstract FileHeader copy(String filePath, String newBucket,
            String newFileName, IFileStorageExt... fileExts);

    public abstract boolean exist(String filePath);

    public abstract void rename(String filePath, String newName);

    /**
     * pageNumber and pageSize select the page of results; sortAttr orders it, descending when desc
     * is true.
     */
    public abstract FileHeaderCollection queryHeaders(QueryParams queryParams,
            int pageNumber, int pageSize, String sortAttr, boolean desc);

    public abstract FileVersion[] queryVersions(String... filePaths);

    public abstract void nccdownload(String filePath, OutputStream outStream);

    /**
     * The mode parameter is named modeAll here; FileStorageClient always passes 0.
     */
    public abstract FileHeader nccupload(String bucket, String fileName, InputStream inStream, boolean override, int modeAll, String targetPath, String targetFileName);

    public abstract boolean nccremove(String realPath);

}
