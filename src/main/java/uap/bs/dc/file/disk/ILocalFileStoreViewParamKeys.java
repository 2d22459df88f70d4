/*
 * Holds the parameter key whose value names the local store's root directory.
 */
package uap.bs.dc.file.disk;

public class ILocalFileStoreViewParamKeys {
  public static final String ROOT_DIR_PATH = "root.dir.path";
}
