/*
 * Pairs a file path with its thumbnail, kept as a SerializableBufferedImage so the whole value can
 * be serialized; both fields start null and are filled through the setters.
 */
package fendetor.pub.fs.domain.basic;

import java.io.Serializable;

public class ImageThumbnail implements Serializable {

    private static final long serialVersionUID = -4070678655824998090L;
    private String filePath;
    private SerializableBufferedImage thumbnail;


    public String getFilePath() {
        return filePath;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    public SerializableBufferedImage getThumbnail() {
        return thumbnail;
    }
    public void setThumbnail(SerializableBufferedImage thumbnail) {
        this.thumbnail = thumbnail;
    }

}
