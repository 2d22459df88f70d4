package fendetor.pub.dc.itf;

import java.io.OutputStream;

import nc.vo.pub.BusinessException;

import fendetor.pub.dc.vo.FileVersionVO;

/***
 * <b>本类主要完成以下功能：</b>
 * 
 * <p>
 * nc file system 对外接口
 * </p>
 * 
 */
public interface INCFileSystem {
	
	/***
	 * 下载文件
	 * 
	 * @param filePk
	 *            文件pk
	 * @param out
	 *            下载文件输出到远程客户端流
	 * @param dsName
	 *            数据源名称
	 * @param storeDsName
	 *            文件存储视图的数据源名称
	 * @throws Exception
	 */
	public void doDownload(String filePk, OutputStream out, String dsName, String storeDsName) throws Exception;

	/***
	 * 下载文件版本
	 * 
	 * @param versionVo
	 *            文件版本vo
	 * @param out
	 *            下载文件输出到远程客户端流
	 * @param dsName
	 *            数据源名称
	 * @param storeDsName
	 *            文件存储视图的数据源名称
	 * @throws Exception
	 */
	public void doDownload(FileVersionVO versionVo, OutputStream out, String dsName, String storeDsName) throws Exception;
	
	//根据多个文件pk一次性查出ds下文件的最新版本
	public FileVersionVO[] getLatestVersionVOsByFilePKs(String dsName, String[] filePkArr) throws BusinessException;
}
