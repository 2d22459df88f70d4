package uap.bs.dc.handler;

import java.io.InputStream;

import fendetor.pub.dc.vo.FileCategoryVO;
import fendetor.pub.dc.vo.FileVersionVO;
import fendetor.pub.dc.vo.NCFileVO;
import fendetor.pub.fs.storage.policy.IFileStoragePolicy;

/**
 * 文件更新Service
 *
 *
 */
public interface IDcUpdateHandler {
	
	/**
	 * 处理数据集合
	 * @param fileVoList
	 * @param versionVoList
	 * @param categoryVoList
	 */
	void dealVoList(NCFileVO[] fileVoList, FileVersionVO[] versionVoList ,FileCategoryVO[] categoryVoList);

	/**
	 * 处理文件保存
	 * @param fileVo
	 * @param versionVo
	 * @param inputStream
	 */
	void dealFile(NCFileVO fileVo, FileVersionVO versionVo, InputStream inputStream);

	IFileStoragePolicy getStorageStrategy();
}
