/*
 * Holds one stored entry's metadata in plain fields, each set one by one. Only the path and the
 * folder flag can be read back here.
 */
package fendetor.bs.dc.file.db;

import java.io.Serializable;

/**
 * One row of the file store view table (pk, filepath, fcreatetime, flastmodify, flength,
 * isfolder), without the file data.
 */
public class DBFileVO implements Serializable {

	/**
	 * Kept fixed so serialized instances stay compatible after compatible class changes; changing
	 * it makes older serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = -3902184561746238317L;

	private String pk;
	private String filePath;
	private long createTime;
	private long lastModifyTime;
	private long length;
	private boolean folder;

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setLastModifyTime(long lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public boolean isFolder() {
		return folder;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}
}
