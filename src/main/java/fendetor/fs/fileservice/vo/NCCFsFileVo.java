package fendetor.fs.fileservice.vo;

import java.io.Serializable;

import fendetor.pub.fs.annotation.DBPrimaryKey;
import fendetor.pub.fs.annotation.DBTableName;

/**
 * Record of one file stored through NCCFileService: the folder path and file name it was stored
 * under, and when the record was made. Each instance maps to one row of bap_fs_nccfile, keyed by pk.
 */
@DBTableName("bap_fs_nccfile")
public class NCCFsFileVo implements Serializable {

	private static final long serialVersionUID = 7195046620368392415L;

	/**
	 * Assigned as a 32-character hexadecimal key by NCCFileServiceImpl.insertFTPFile.
	 */
	@DBPrimaryKey
	private String pk;
	/**
	 * filepath + "/" + filename is the path FileStorageServiceImpl uses to find the matching file
	 * header.
	 */
	private String filepath;
	private String filename;
	private String createtime;

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
