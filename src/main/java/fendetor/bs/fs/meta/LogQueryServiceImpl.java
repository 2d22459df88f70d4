/*
 * Reads, adds and clears request log rows through FileMetaDao.
 */
package fendetor.bs.fs.meta;

import java.util.Arrays;
import java.util.List;

import fendetor.pub.fs.domain.basic.RequestInfo;
import fendetor.pub.fs.domain.ext.FileMappingMeta;
import fendetor.pub.fs.meta.service.ILogQueryService;

/**
 * 文件服务的访问日志,存于 bap_fs_log
 */
public class LogQueryServiceImpl implements ILogQueryService {

	@Override
	public RequestInfo[] getLog(String field, String value) {
		// 字段名须为日志的列
		if (!Arrays.asList(FileMappingMeta.getMappingMeta(RequestInfo.class).getColumns()).contains(field)) {
			// An unknown field name returns an empty array without any query, so only mapped
			// column names, matched with exact case, reach the SQL.
			return new RequestInfo[0];
		}
		return toArray(FileMetaDao.select(RequestInfo.class, field + "=? order by startTime", value));
	}

	@Override
	public RequestInfo[] getAllLogs() {
		// The 1=1 lets the order by follow the "where" that select always adds.
		return toArray(FileMetaDao.select(RequestInfo.class, "1=1 order by startTime"));
	}

	@Override
	public void addLog(RequestInfo info) {
		FileMetaDao.insert(info);
	}

	@Override
	public void deleteAllLogs() {
		// Removes every log row in a single statement.
		FileMetaDao.update("delete from bap_fs_log");
	}

	private static RequestInfo[] toArray(List<RequestInfo> logs) {
		return logs.toArray(new RequestInfo[0]);
	}
}
