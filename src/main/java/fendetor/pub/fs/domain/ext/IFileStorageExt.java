package fendetor.pub.fs.domain.ext;

import java.io.Serializable;

/**
 * Marker type: an extension only has to be Serializable.
 */
public interface IFileStorageExt extends Serializable {
}
