/*
 * Takes migrated document-center data in two kinds of call. dealVoList stores metadata rows that
 * are not yet present. dealFile uploads content under the document's pk_file and then renames it
 * after the version's filename.
 */
package fendetor.bs.dc.handler;

import java.io.InputStream;

import nc.vo.pub.SuperVO;

import fendetor.bs.fs.meta.FileMetaDao;
import fendetor.pub.dc.vo.FileCategoryVO;
import fendetor.pub.dc.vo.FileVersionVO;
import fendetor.pub.dc.vo.NCFileVO;
import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.storage.service.IFileStorageService;
import fendetor.pub.fs.util.FsServiceUtil;

/**
 * 接收文档中心迁移来的数据:文件存入文件服务的 documentroot 模块,路径为文档的 pk_file,
 * 同一文档的后续版本作为新版本存入
 */
public class DcUpdateHandlerServiceImpl implements IDcUpdateHandlerService {

	public static final String MODULE = "documentroot";

	@Override
	public void dealVoList(NCFileVO[] fileVos, FileVersionVO[] versionVos, FileCategoryVO[] categoryVos) {
		// Handles files, then versions, then categories; each array is treated on its own, and a
		// null array is skipped.
		record(fileVos);
		record(versionVos);
		record(categoryVos);
	}

	@Override
	public void dealFile(NCFileVO fileVo, FileVersionVO versionVo, InputStream input) {
		IFileStorageService service = FsServiceUtil.getFsService();
		// The returned header supplies the stored path that the rename below needs.
		FileHeader header = service.uploadNewVersionFile(MODULE, fileVo.getPk_file(), null, input);
		// 文件名称随最新存入的版本
		if (versionVo.getFilename() != null) {
			service.renameFile(MODULE, header.getPath(), MODULE, versionVo.getFilename());
		}
	}

	/**
	 * 记录尚未存在的文档中心数据
	 */
	private void record(SuperVO[] vos) {
		if (vos == null) {
			return;
		}
		for (SuperVO vo : vos) {
			// Existence is checked by each VO's own primary key field, so sending the same rows
			// again inserts nothing; rows already present are not updated.
			if (FileMetaDao.select(vo.getClass(), vo.getPKFieldName() + "=?", vo.getPrimaryKey()).isEmpty()) {
				FileMetaDao.insert(vo);
			}
		}
	}
}
