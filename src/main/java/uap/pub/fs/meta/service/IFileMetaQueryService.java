package uap.pub.fs.meta.service;

import fendetor.pub.fs.domain.basic.FileBody;
import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.domain.basic.FileVersion;

/**
 * 文件元数据(表头、表体)查询
 */
public interface IFileMetaQueryService {

	/**
	 * 按模块和路径查表头,不存在时为null
	 */
	FileHeader queryHeaderByPath(String module, String path);

	/**
	 * 按表头guid和版本号查表体,不存在时为null
	 */
	FileBody queryBodyByVersion(String headerGuid, int version);

	/**
	 * 各路径文件的全部版本
	 */
	FileVersion[] queryVersionByPaths(String module, String... paths);

	/**
	 * 按文件名查表头,names为null时查模块下全部文件
	 */
	FileHeader[] queryHeaderByName(String module, String... names);
}
