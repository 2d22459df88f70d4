/*
 * Serializable description of one stored file: its name, group key, storage path and data source,
 * plus content and a signed copy that is recomputed whenever the original content is set.
 */
package fendetor.pub.dc.fileSystem;

import java.io.Serializable;

public class FileVO implements Serializable {

	private static final long serialVersionUID = -3795997484070168888L;
	private String fileName;
	private String pk_group;
	private String realpath;
	private String dsName;
	private String originalContent;
	private String signedContent;
	public static final String PK_FILE = "pk_file";
	public static final String PK_GROUP = "pk_group";
	public static final String REALPATH = "realpath";

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getPk_group() {
		return pk_group;
	}

	public void setPk_group(String pk_group) {
		this.pk_group = pk_group;
	}

	public String getRealpath() {
		return realpath;
	}

	public void setRealpath(String realpath) {
		this.realpath = realpath;
	}

	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public String getOriginalContent() {
		return originalContent;
	}

	public void setOriginalContent(String originalContent) {
		this.originalContent = originalContent;
		// The signed value has no setter of its own, so setting the original content is the only
		// way signedContent changes.
		this.signedContent = this.doSign(originalContent);
	}

	/**
	 * Returns its input unchanged, so getSignedContent gives the same string as
	 * getOriginalContent, null included.
	 */
	private String doSign(String originalContent) {

		return originalContent;
	}

	public String getSignedContent() {

		return this.signedContent;
	}
}
