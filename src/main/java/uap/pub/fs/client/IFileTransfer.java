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

    public abstract FileHeader[] queryHeader(String... paramVarArgs);

    public abstract FileHeader[] queryHeaders(IFileStorageExt... paramVarArgs);

    public abstract FileHeaderCombineModel[] queryHeaderCombModel(
            String... paramVarArgs);

    public abstract FileHeaderCombineModel[] queryHeaderCombModel(
            IFileStorageExt... paramVarArgs);

    public abstract IFileStorageExt[] queryExtProps(FileHeader... headers);

    public abstract IFileStorageExt[] queryExtProps(String... paramVarArgs);

    /**
     * The int argument selects the upload mode; callers pass 0 for a new upload, 1 for properties
     * only and 2 for replacing content.
     */
    public abstract FileHeader upload(String paramString,
            InputStream paramInputStream, boolean paramBoolean, int paramInt,
            IFileStorageExt... paramVarArgs);

    public abstract FileHeader upload(String paramString1,
            String paramString2, InputStream paramInputStream,
            boolean paramBoolean, int paramInt,
            IFileStorageExt... paramVarArgs);

    public abstract FileHeader uploadNewVersionFile(String paramString1,
            String paramString2, InputStream paramInputStream);

    public abstract FileHeader update(FileHeader header,
            InputStream paramInputStream, IFileStorageExt... paramVarArgs);

    public abstract void download(String paramString,
            OutputStream paramOutputStream);

    /**
     * The two long arguments give the start and end positions of a partial download.
     */
    public abstract void download(String paramString,
            OutputStream paramOutputStream, long paramLong1, long paramLong2);

    public abstract void download(FileVersion paramFileVersion,
            OutputStream paramOutputStream);

    public abstract void download(FileVersion paramFileVersion,
            OutputStream paramOutputStream, long paramLong1, long paramLong2);

    public abstract void remove(String paramString);

    public abstract void remove(FileVersion paramFileVersion);

    public abstract FileHeader copy(String paramString1, String paramString2,
            IFileStorageExt... paramVarArgs);

    public abstract FileHeader copy(String paramString1, String paramString2,
            String paramString3, IFileStorageExt... paramVarArgs);

    public abstract boolean exist(String paramString);

    public abstract void rename(String paramString1, String paramString2);

    public abstract FileHeaderCollection queryHeaders(QueryParams paramQueryParams,
            int paramInt1, int paramInt2, String paramString, boolean paramBoolean);

    public abstract FileVersion[] queryVersions(String... paramVarArgs);

    /**
     * Thumbnails of the given images, each scaled to width x height.
     */
    public abstract ImageThumbnail[] queryImageThumbnails(int width, int height, String... filePaths);

}
