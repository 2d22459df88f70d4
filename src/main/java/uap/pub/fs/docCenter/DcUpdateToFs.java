/*
 * Migrates the document-center records in a time range to the file service, one at a time,
 * counting totals and failures. Each failed pk_file is written to a log file that is created on
 * the first failure.
 */
package uap.pub.fs.docCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nc.vo.pub.lang.UFDateTime;

import fendetor.pub.dc.vo.NCFileVO;
import fendetor.pub.fs.util.FsLogger;
import uap.pub.dc.client.DcConverterToFs;

/**
 * 把时间段内文档中心的文档逐页迁移到文件服务,记录总数和失败数;失败的文档写入迁移日志
 */
public class DcUpdateToFs {

	private static final int PAGE_SIZE = 100;

	/**
	 * Set from the count query at the start of each run, not from the number of records actually
	 * fetched.
	 */
	private int totalCount;

	private int errorCount;

	public void updateToFs(UFDateTime begin, UFDateTime end, String metaDs, String storeDs) {
		DcConverterToFs converter = DcConverterToFs.getInstance();
		totalCount = converter.getNCFileVoNum(metaDs, begin, end);
		errorCount = 0;
		// 迁移过的文档不再满足查询条件,故先取全部页再迁移
		List<NCFileVO> fileVos = new ArrayList<NCFileVO>();
		// Pages start at 1; e.g. 250 records fetch pages 1, 2 and 3, and page 4 is not fetched
		// because 300 is not below 250.
		for (int page = 1; (page - 1) * PAGE_SIZE < totalCount; page++) {
			fileVos.addAll(converter.fetchNCFileVOs(metaDs, begin, end, page, PAGE_SIZE));
		}
		File logFile = null;
		for (NCFileVO fileVo : fileVos) {
			try {
				converter.converToFs(fileVo, metaDs, storeDs);
			} catch (Exception e) {
				errorCount++;
				FsLogger.error("update document to file service error, pk_file=" + fileVo.getPk_file(), e);
				try {
					if (logFile == null) {
						// The log file is created only at the first failure, so a clean run leaves
						// none.
						logFile = converter.createLogFile("dc2fs_" + System.currentTimeMillis());
					}
					DcConverterToFs.writeErrorMsg(logFile, fileVo.getPk_file() + ": " + e.getMessage(), true);
				} catch (Exception logError) {
					// A failure while logging is itself only logged, so one bad log write does not
					// stop the migration.
					FsLogger.error("write update log error.", logError);
				}
			}
		}
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getErrorCount() {
		return errorCount;
	}
}
