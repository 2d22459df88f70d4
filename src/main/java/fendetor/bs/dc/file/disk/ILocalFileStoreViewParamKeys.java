package fendetor.bs.dc.file.disk;

/**
 * 本地文件系存储
 */
public class ILocalFileStoreViewParamKeys {
	/**
	 * 根目录，文件相关操作从根目录开始<br>
	 * 如果以${nc.home}开始的，${nc.home}会被替换为帐套主目录<br>
	 */
	public static final String ROOT_DIR_PATH = "root.dir.path";
	
}
