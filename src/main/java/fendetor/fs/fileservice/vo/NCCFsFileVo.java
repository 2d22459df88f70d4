package fendetor.fs.fileservice.vo;

import java.io.Serializable;

/**
 * Record of one file stored through NCCFileService: the folder path and file name it was stored
 * under, and when the record was made.
 */
public class NCCFsFileVo implements Serializable {

	private static final long serialVersionUID = 7195046620368392415L;

	private String pk;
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

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
