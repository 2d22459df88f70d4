/*
 * Carries a count and an array of file headers as one serializable value; size is set on its own
 * and is not tied to the array length.
 */
package fendetor.pub.fs.domain.basic;

import java.io.Serializable;

/**
 * 此类用来封装服务器端数据，方便序列化
 */
public class FileHeaderCollection implements Serializable {
    private static final long serialVersionUID = -1646903845195991050L;

    private int size;
    private FileHeader[] displayHeaders;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public FileHeader[] getDisplayHeaders() {
        // A null array is replaced by an empty one and kept, so callers can loop over the result
        // without a null check.
        if(this.displayHeaders==null){
            this.displayHeaders=new FileHeader[0];
        }
        return displayHeaders;
    }

    public void setDisplayHeaders(FileHeader[] displayHeaders) {
        this.displayHeaders = displayHeaders;
    }
}
