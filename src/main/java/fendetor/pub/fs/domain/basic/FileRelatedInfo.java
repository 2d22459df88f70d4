/*
 * Immutable, serializable record of one stored file: its module, file name and store path, plus
 * how many file versions point at that stored file. All fields are set once by the constructor and
 * only read afterwards.
 */
package fendetor.pub.fs.domain.basic;

import java.io.Serializable;

/**
 * Where a version's bytes are stored and how many file versions share that stored file.
 */
public class FileRelatedInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String module;
    private String fileName;
    private String storepath;
    //共用该存储文件的版本数
    private int relatedNum;

    public FileRelatedInfo(String module, String fileName, String storepath, int relatedNum) {
        this.module = module;
        this.fileName = fileName;
        this.storepath = storepath;
        this.relatedNum = relatedNum;
    }

    public String getModule() {
        return module;
    }

    public String getFileName() {
        return fileName;
    }

    public String getStorepath() {
        return storepath;
    }

    public int getRelatedNum() {
        return relatedNum;
    }

}
