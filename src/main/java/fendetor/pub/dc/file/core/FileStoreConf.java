package fendetor.pub.dc.file.core;

import fendetor.pub.dc.file.upload.FileUploadConf;

/**
 * 文件存储配置信息：对应 documentConfig.xml 中的一个 fileStoreConf 节点;
 * 编码、名称、文件存储视图工厂类名和参数取自 FileUploadConf
 */
public class FileStoreConf extends FileUploadConf {
	/**
	 * Keeps serialized instances readable while the class adds no fields.
	 */
	private static final long serialVersionUID = 4318873095518231607L;
}
