package fendetor.pub.dc.file.core;

import java.util.Map;

/**
 * A factory is created by reflection from a class name in configuration, so implementations need a
 * public no-argument constructor.
 */
public interface IFileStoreViewFactory {

	/**
	 * 参数 params 一般存储当前 IFileStoreViewFactory 实现创建到文件存储方的连接的设置信息，
	 * 如ftp存储下，host、port等等的信息
	 * 
	 * @param params
	 * @return
	 */
	IFileStoreView createfileStoreView(Map<String, String> params);
}
