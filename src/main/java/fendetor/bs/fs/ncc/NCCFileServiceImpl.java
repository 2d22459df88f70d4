/*
 * Maps the INCCFileService operations onto FileMetaDao calls for NCCFsFileVo records. Inserts get
 * a fresh key, queries pass a where clause with ? placeholders followed by its values in the same
 * order, and list results are turned into arrays by toArray.
 */
package fendetor.bs.fs.ncc;

import java.util.List;
import java.util.UUID;

import fendetor.bs.fs.meta.FileMetaDao;
import fendetor.fs.fileservice.INCCFileService;
import fendetor.fs.fileservice.vo.NCCFsFileVo;

/**
 * NCC 文件记录(NCCFsFileVo)的数据库读写:表 bap_fs_nccfile,数据源为 ufs.config.base.dsname
 */
public class NCCFileServiceImpl implements INCCFileService {

	@Override
	public String insertFTPFile(NCCFsFileVo fileVo) {
		// A random UUID has 36 characters; removing its 4 dashes leaves a 32-character hex key,
		// which is written into the caller's object and also returned.
		fileVo.setPk(UUID.randomUUID().toString().replace("-", ""));
		FileMetaDao.insert(fileVo);
		return fileVo.getPk();
	}

	@Override
	public NCCFsFileVo[] queryFtpFileVo(String filepath) {
		// Ordering by filename gives a stable listing of a folder's records.
		return toArray(FileMetaDao.select(NCCFsFileVo.class, "filepath=? order by filename", filepath));
	}

	@Override
	public boolean updateFTPFile(NCCFsFileVo fileVo) {
		FileMetaDao.updateVO(fileVo);
		// Returns true whatever the DAO did, so callers cannot tell from the result whether any
		// row matched.
		return true;
	}

	@Override
	public boolean deleteFTPFile(String pk) {
		FileMetaDao.delete(NCCFsFileVo.class, "pk=?", pk);
		return true;
	}

	@Override
	public boolean deleteFilebyPathAndName(String filepath, String filename) {
		FileMetaDao.delete(NCCFsFileVo.class, "filepath=? and filename=?", filepath, filename);
		return true;
	}

	@Override
	public NCCFsFileVo[] queryFtpFileVo(String filepath, String filename) {
		return toArray(FileMetaDao.select(NCCFsFileVo.class, "filepath=? and filename=?", filepath, filename));
	}

	@Override
	public NCCFsFileVo[] queryFtpFileVoPK(String pk) {
		return toArray(FileMetaDao.select(NCCFsFileVo.class, "pk=?", pk));
	}

	private static NCCFsFileVo[] toArray(List<NCCFsFileVo> vos) {
		// A zero-length array lets toArray allocate one of the list's size; an empty list yields
		// an empty array, not null.
		return vos.toArray(new NCCFsFileVo[0]);
	}
}
