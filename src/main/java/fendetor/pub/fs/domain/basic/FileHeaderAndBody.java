/*
 * Pairs one file header with one file body in a single serializable value; both are set only
 * through the constructor, since there are no setters.
 */
package fendetor.pub.fs.domain.basic;

import java.io.Serializable;

public class FileHeaderAndBody implements Serializable {

    private static final long serialVersionUID = 6950323857504390325L;

    private FileHeader fileHeader;
    private FileBody fileBody;

    public FileHeaderAndBody(FileHeader fileHeader, FileBody fileBody) {
        this.fileHeader = fileHeader;
        this.fileBody = fileBody;
    }


    public FileHeader getFileHeader() {
        return fileHeader;
    }

    public FileBody getFileBody() {
        return fileBody;
    }


}
