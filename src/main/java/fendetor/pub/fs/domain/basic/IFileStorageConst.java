package fendetor.pub.fs.domain.basic;

/**
 * Common supertype of the file storage classes; it declares no constant of its own.
 */
public interface IFileStorageConst {

}
