/*
 * Joins one file header with an array of IFileStorageExt values. The header comes from the
 * constructor; extVos stays null until setExtVos runs, and getExtVos returns it exactly as stored,
 * null included.
 */
package fendetor.pub.fs.domain.basic;

import java.io.Serializable;

import fendetor.pub.fs.domain.ext.IFileStorageExt;

public class FileHeaderCombineModel implements Serializable {

    private static final long serialVersionUID = 5174400562530393094L;

    private FileHeader fileHeader;
    private IFileStorageExt[] extVos;

    public FileHeaderCombineModel(FileHeader fileHeader) {
        this.fileHeader = fileHeader;
    }

    public FileHeader getFileHeader() {
        return fileHeader;
    }

    public void setFileHeader(FileHeader fileHeader) {
        this.fileHeader = fileHeader;
    }

    public IFileStorageExt[] getExtVos() {
        return extVos;
    }

    public void setExtVos(IFileStorageExt[] extVos) {
        this.extVos = extVos;
    }
}
