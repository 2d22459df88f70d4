package uap.bs.dc.handler;

import java.io.InputStream;

import fendetor.pub.dc.vo.FileCategoryVO;
import fendetor.pub.dc.vo.FileVersionVO;
import fendetor.pub.dc.vo.NCFileVO;

/**
 * DcUpdateRESTService looks this up through NCLocator. Its dealFile receives the request's object
 * stream, already past the request map.
 */
public interface IDcUpdateHandlerService {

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
}
