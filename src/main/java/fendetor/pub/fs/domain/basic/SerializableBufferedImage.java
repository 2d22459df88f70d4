/*
 * Holds an image as encoded JPEG bytes so it can travel through Java serialization, which a
 * BufferedImage cannot. The constructor encodes once through ImageIO; deserializeImage decodes the
 * bytes into a new BufferedImage on each call. JPEG is lossy, so the decoded pixels need not match
 * the original exactly. A null image or a failed encode leaves the bytes null.
 */
package fendetor.pub.fs.domain.basic;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

import javax.imageio.ImageIO;

import fendetor.pub.fs.util.FsLogger;

public class SerializableBufferedImage implements Serializable {

    private static final long serialVersionUID = -1126544255250724614L;
    private byte[] thumbBytes;

    public SerializableBufferedImage(BufferedImage image) {
        // A null image is only logged; no exception reaches the caller and thumbBytes stays null.
        if(image==null||image.getData()==null) {
            FsLogger.error("Image data is null");
        }else {
            serializeImage(image);
        }
    }

    private void serializeImage(BufferedImage image) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Encodes as JPEG; an image the JPEG writer refuses (one with an alpha channel) or a
            // failure leaves thumbBytes null.
            if (!ImageIO.write(image,"jpg",bos)) {
                throw new IOException("No JPEG writer for the image type " + image.getType());
            }
            thumbBytes = bos.toByteArray();
        }catch(Exception e) {
            FsLogger.error(e.getMessage(), e);
            thumbBytes = null;
        }
        finally {
            if(bos != null) {
                try {
                    bos.close();
                }catch(IOException e) {
                    FsLogger.error(e.getMessage(), e);
                }
            }
        }
    }

    public BufferedImage deserializeImage() {
        BufferedImage image = null;
        // No bytes, after a null image or a failed encode, give null.
        if (thumbBytes == null) {
            return null;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(thumbBytes);
        try {
            // ImageIO.read returns null when no reader recognises the bytes, and any exception is
            // logged, so in both cases the method returns null rather than throwing.
            image = ImageIO.read(bis);
        }catch(Exception e) {
            FsLogger.error(e.getMessage(), e);
        }finally {
            if(bis != null) {
                try {
                    bis.close();
                }catch(IOException e){
                    FsLogger.error(e.getMessage(), e);
                }
            }
        }
        return image;
    }

    /**
     * Returns the stored array itself, not a copy; null when nothing was encoded.
     */
    public byte[] getThumbBytes() {
        return thumbBytes;
    }
}
