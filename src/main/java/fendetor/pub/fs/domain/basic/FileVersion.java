package fendetor.pub.fs.domain.basic;

import java.io.Serializable;

/**
 * One stored version of a file: the file's path in its module and the version number.
 */
public class FileVersion implements Serializable {
    private static final long serialVersionUID = 1L;
    private String filePath;
    private int version;

    /**
     * Together the path and number address one version, as the FileVersion overloads of download
     * and remove in IFileTransfer take it.
     */
    public FileVersion(String filePath, int version) {
        this.filePath = filePath;
        this.version = version;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getVersion() {
        return version;
    }

}
