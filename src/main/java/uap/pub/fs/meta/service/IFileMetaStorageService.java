package uap.pub.fs.meta.service;

import fendetor.pub.fs.domain.basic.FileHeader;

/**
 * 文件元数据的维护
 */
public interface IFileMetaStorageService {

	/**
	 * 删除一个版本的元数据;isLastVersion为true时连同表头一并删除
	 */
	void deleteMetaData(FileHeader header, int version, boolean isLastVersion);
}
