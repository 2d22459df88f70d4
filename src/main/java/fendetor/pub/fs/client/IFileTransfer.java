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

/**
 * Operations each storage backend must provide; FileStorageClient instantiates implementations
 * reflectively by class name.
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

    public abstract void nccdownload(String ptah, OutputStream outStream);

    /**
     * modeAll follows the same 0, 1, 2 mode values as upload; targetPath and targetFileName set
     * where the file is stored.
     */
    public abstract FileHeader nccupload(String bucket, String fileName, InputStream inStream, boolean override, int modeAll, String targetPath, String targetFileName);

    /**
     * Returns whether the file at realPath was removed, unlike remove, which returns nothing.
     */
    public abstract boolean nccremove(String realPath);

}
