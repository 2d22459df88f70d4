/*
 * Declares the contract for sending document-center records and file content to a remote store,
 * with the map keys and operation codes used in those requests.
 */
package fendetor.pub.dc.transfer;

import java.io.InputStream;

import fendetor.pub.dc.vo.FileCategoryVO;
import fendetor.pub.dc.vo.FileVersionVO;
import fendetor.pub.dc.vo.NCFileVO;
import fendetor.pub.fs.domain.basic.IFileStorageConst;

public interface IDcTransfer extends IFileStorageConst {

	int TRANSFER_VO = 0;
	int TRANSFER_FILE = 1;

	String ATTRIBUTE_FILE_VO = "NcFileVO";
	String ATTRIBUTE_VERSION_VO = "FileVersionVO";
	String ATTRIBUTE_CATEGORY_VO = "FileCategoryVO";
	String ATTRIBUTE_META_DSNAME = "dcDsName_Meta";
	String ATTRIBUTE_STORE_DSNAME = "dcDsName_Store";

	public abstract void transferVoList(NCFileVO[] fileVoList, FileVersionVO[] versionVoList,
			FileCategoryVO[] categoryVoList);

	public abstract void transferFile(NCFileVO ncFileVo, FileVersionVO versionVo, InputStream in);
}
