/*
 * Looks up file headers and bodies by module, path, name and version, and removes one version's
 * metadata. Headers are matched by module and path, bodies by headId and version number.
 * deleteMetaData either drops the header with its extension rows or resets the header's current
 * version to the highest remaining one.
 */
package fendetor.bs.fs.meta;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

import fendetor.pub.fs.domain.basic.FileBody;
import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.domain.basic.FileVersion;
import uap.pub.fs.meta.service.IFileMetaQueryService;
import uap.pub.fs.meta.service.IFileMetaStorageService;

/**
 * 文件表头(bap_fs_header)、表体(bap_fs_body)的查询与删除
 */
public class FileMetaServiceImpl implements IFileMetaQueryService, IFileMetaStorageService {

	@Override
	public FileHeader queryHeaderByPath(String module, String path) {
		List<FileHeader> headers = FileMetaDao.select(FileHeader.class, "module=? and path=?", module, path);
		// Returns only the first header when several share a module and path, and null when none
		// matches.
		return headers.isEmpty() ? null : headers.get(0);
	}

	@Override
	public FileBody queryBodyByVersion(String headerGuid, int version) {
		List<FileBody> bodies = FileMetaDao.select(FileBody.class, "headId=? and version=?", headerGuid, version);
		return bodies.isEmpty() ? null : bodies.get(0);
	}

	@Override
	public FileVersion[] queryVersionByPaths(String module, String... paths) {
		List<FileVersion> versions = new ArrayList<FileVersion>();
		for (String path : paths) {
			FileHeader header = queryHeaderByPath(module, path);
			if (header == null) {
				continue;
			}
			// Versions are listed per path in ascending version order; a path with no header is
			// skipped.
			for (FileBody body : FileMetaDao.select(FileBody.class, "headId=? order by version", header.getGuid())) {
				versions.add(new FileVersion(path, body.getVersion()));
			}
		}
		return versions.toArray(new FileVersion[0]);
	}

	@Override
	public FileHeader[] queryHeaderByName(String module, String... names) {
		List<FileHeader> headers = new ArrayList<FileHeader>();
		// With no names, every header in the module is returned; otherwise results are appended
		// name by name, so a repeated name repeats its headers.
		if (ArrayUtils.isEmpty(names)) {
			headers.addAll(FileMetaDao.select(FileHeader.class, "module=?", module));
		} else {
			for (String name : names) {
				headers.addAll(FileMetaDao.select(FileHeader.class, "module=? and name=?", module, name));
			}
		}
		return headers.toArray(new FileHeader[0]);
	}

	@Override
	public void deleteMetaData(FileHeader header, int version, boolean isLastVersion) {
		// Reloads the header so that the stored guid and ext fields are used rather than those of
		// the object passed in.
		FileHeader stored = queryHeaderByPath(header.getModule(), header.getPath());
		if (stored == null) {
			return;
		}
		FileMetaDao.delete(FileBody.class, "headId=? and version=?", stored.getGuid(), version);
		if (isLastVersion) {
			// Extension rows are found through the reloaded header's table list.
			ExtPropDao.delete(stored);
			FileMetaDao.delete(FileHeader.class, "guid=?", stored.getGuid());
		} else {
			// fileVersion becomes the highest remaining body version, e.g. deleting version 3 out
			// of 1..3 sets it to 2.
			FileMetaDao.update("update bap_fs_header set fileVersion=(select max(version) from bap_fs_body where headId=?) where guid=?",
					stored.getGuid(), stored.getGuid());
		}
	}
}
