/*
 * Client-side contract for file operations. It covers header and extension queries by path or by
 * extension values, uploads, updates, whole or ranged downloads, copies, renames and removal. It
 * also covers paged header queries, version lists and image thumbnails. Overloads taking a String
 * path address the file, while those taking a FileVersion address one stored version of it.
 */
package uap.pub.fs.client;

import java.io.InputStream;
import java.io.OutputStream;

import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.domain.basic.FileHeaderCollection;
import fendetor.pub.fs.domain.basic.FileHeaderCombineModel;
import fendetor.pub.fs.domain.basic.FileVersion;
import fendetor.pub.fs.domain.basic.IFileStorageConst;
import fendetor.pub.fs.domain.basic.ImageThumbnail;
import fendetor.pub.fs.domain.basic.QueryParams;
import fendetor.pub.fs.domain.ext.IFileStorageExt;

/**
 * Operations of the uap transfers: those of fendetor.pub.fs.client.IFileTransfer without the ncc
 * variants, plus image thumbnails.
 */
public abstract interface IFileTransfer extends IFileStorageConst {

    /**
     * Varargs let one call fetch headers for several paths at once.
     */
    public abstract FileHeader[] queryHeader(String... filePath);

    public abstract FileHeader[] queryHeaders(IFileStorageExt... fileExt);

    public abstract FileHeaderCombineModel[] queryHeaderCombModel(
            String... filePaths);

    public abstract FileHeaderCombineModel[] queryHeaderCombModel(
            IFileStorageExt... fileExt);

    public abstract IFileStorageExt[] queryExtProps(FileHeader... headers);

    public abstract IFileStorageExt[] queryExtProps(String... filePath);

    public abstract FileHeader upload(String fileName,
            InputStream inStream, boolean override, int uploadMode,
            IFileStorageExt... fileExt);

    /**
     * This overload names the target bucket explicitly; the one above takes none.
     */
    public abstract FileHeader upload(String bucket,
            String fileName, InputStream inStream,
            boolean override, int uploadMode,
            IFileStorageExt... fileExt);

    /**
     * Unlike upload, this takes no override flag, mode or extensions, only a bucket, a path and
     * the content.
     */
    public abstract FileHeader uploadNewVersionFile(String bucket,
            String filePath, InputStream inStream);

    public abstract FileHeader update(FileHeader header,
            InputStream in, IFileStorageExt... fileExts);

    public abstract void download(String filePath,
            OutputStream out);

    /**
     * The two positions bound the byte range written to out; the overload above sends the whole
     * file.
     */
    public abstract void download(String filePath,
            OutputStream out, long startPosition, long endPosition);

    public abstract void download(FileVersion fileVersion,
            OutputStream outStream);

    public abstract void download(FileVersion fileVersion,
            OutputStream outStream, long startPosition, long endPosition);

    public abstract void remove(String filePath);

    public abstract void remove(FileVersion fileVersion);

    /**
     * This copy gives only a new name; the four-argument form below also names a target bucket.
     */
    public abstract FileHeader copy(String filePath, String newName,
            IFileStorageExt... fileExts);

    public abstract FileHeader copy(String filePath, String newBucket,
            String newFileName, IFileStorageExt... fileExts);

    public abstract boolean exist(String filePath);

    public abstract void rename(String filePath, String newName);

    /**
     * Paged query taking a page number, page size, sort attribute and direction; it returns a
     * FileHeaderCollection rather than an array.
     */
    public abstract FileHeaderCollection queryHeaders(QueryParams queryParams,
            int pageNumber, int pageSize, String sortAttr, boolean desc);

    public abstract FileVersion[] queryVersions(String... filePaths);

    /**
     * Thumbnails of the given images, each scaled to width x height.
     */
    public abstract ImageThumbnail[] queryImageThumbnails(int width, int height, String... filePaths);

}
