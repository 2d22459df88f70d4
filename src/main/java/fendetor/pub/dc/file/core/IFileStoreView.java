package fendetor.pub.dc.file.core;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public interface IFileStoreView {

	/**
	 * 打开连接到文件存储方
	 * @param params
	 * @throws Exception
	 */
	void openConnection(final Map<String, String> params) throws Exception;
	
	
	/**
	 * 关闭当前到文件存储方的连接
	 * @throws Exception
	 */
	void closeConnection() throws Exception;
	
	/**
	 * 将in指定的输入流写到remoteAbsolutePath指定的地址，该文件存储地的根目录不直接显示
	 * @param in
	 * @param remoteAbsolutePath
	 * @throws Exception
	 */
	void writeFile(final InputStream in ,final String remoteAbsolutePath,final FileExistOperMode operMode) throws Exception;
	
	/**
	 * @return 当前实现是否支持operMode指定的模式
	 */
	boolean isSupportFileExistOperMode(final FileExistOperMode operMode);
	
	/**
	 * 读取remoteAbsolutePath指定的文件，写到out指定的输出流，remoteAbsolutePath所在的根目录不直接显示
	 * @param remoteAbsolutePath
	 * @param out
	 * @throws Exception
	 */
	void readFile(final String remoteAbsolutePath,final OutputStream out) throws Exception;
	/**
	 * 读取remoteAbsolutePath指定的文件，写到out指定的输出流，偏移 begin 位置后读取，remoteAbsolutePath所在的根目录不直接显示
	 * @param remoteAbsolutePath
	 * @param out
	 * @throws Exception
	 */
	void readFile(final String remoteAbsolutePath,final OutputStream out,final long begin) throws Exception;
	/**
	 * 读取remoteAbsolutePath指定的文件，写到out指定的输出流仅 length 指定的长度，偏移 begin 位置后读取
	 * 当读取位置之后的长度小于 length 时，读取 begin 之后全部内容
	 * @param remoteAbsolutePath
	 * @param out
	 * @throws Exception
	 */
	void readFile(final String remoteAbsolutePath,final OutputStream out,final long begin,final long length) throws Exception;
	
	/**
	 * 打开一个到 remoteAbsolutePath 指定文件的输入流，使用完毕后记得 close
	 * @param remoteAbsolutePath
	 * @throws Exception
	 */
	InputStream openInputStream(final String remoteAbsolutePath) throws Exception; 
	
	/**
	 * 列出remotePathName指定的路径下的一级目录下的所有文件,包括子目录
	 * @param remotePathName 当前需要列出的子目录名,以/分隔
	 * @return
	 * @throws Exception
	 */
	List<String> listChildFile(final String remotePathName) throws Exception;
	
	/**
	 * @param pathName
	 * @return 判断pathName指向的文件是否是目录
	 * @throws Exception
	 */
	boolean isDirectory(final String pathName) throws Exception;

	/**
	 * @param remoteAbsoluteFilePathName
	 * @return 判断remoteAbsoluteFilePathName指向的文件是否存在
	 * @throws Exception
	 */
	boolean exists(final String remoteAbsoluteFilePathName) throws Exception;
	
	/** 
	 * 在 remoteAbsoluteDirPathName 指向的路径下创建目录
	 * @param remoteAbsoluteDirPathName
	 * @throws Exception
	 */
	boolean  mkDirs(final String remoteAbsoluteDirPathName) throws Exception;
	
	
	/**
	 * 删除 remoteAbsolutePath 指定的文件
	 * @param remoteAbsolutePath
	 * @throws Exception
	 */
	boolean deleteFile(final String remoteAbsolutePath) throws Exception;
	
	/**
	 * 将 oldPathName 指定的文件重命名为 newPathName 指定的文件
	 * @param oldPathName
	 * @param newPathName
	 * @throws Exception
	 */
	boolean renameFile(final String oldPathName ,final String newPathName) throws Exception;

	/**
	 * 给 IFileStoreView 实现对象设置使用的 DataSource
	 * @param dsName
	 */
	void setUserDataSource(final String dsName);

	/**
	 * @return 获取当前IFileStoreView实现对象使用的 DataSource
	 */
	String getUserDataSource();

}
