/*
 * Non-instantiable holder whose single method hands deletion of a file or folder tree to
 * FileStorageUtil.
 */
package fendetor.bs.dc.file.disk;

import java.io.File;

import fendetor.pub.fs.util.FileStorageUtil;

/**
 * 本地文件操作工具
 */
public class FileUtil {

	private FileUtil() {
	}

	/**
	 * 删除文件；目录先删除其下全部内容再删除自身
	 * 
	 * @return 全部删除成功返回true；文件不存在返回false
	 */
	public static boolean deleteFile(File file) {
		return FileStorageUtil.deleteFile(file);
	}
}
