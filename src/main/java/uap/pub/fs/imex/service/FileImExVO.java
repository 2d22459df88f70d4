/*
 * Carries one file's header, body and extension records through import and export.
 */
package uap.pub.fs.imex.service;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

import fendetor.pub.fs.domain.basic.FileBody;
import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.imex.service.ImExStoreExt;

public class FileImExVO implements Serializable {
	
	private static final long serialVersionUID = 4955765790425279050L;
	private FileHeader fileHeader;
	private FileBody fileBody;
	private ImExStoreExt[] exts;
	
	public FileHeader getFileHeader() {
		return fileHeader;
	}
	public void setFileHeader(FileHeader fileHeader) {
		this.fileHeader = fileHeader;
	}
	public FileBody getFileBody() {
		return fileBody;
	}
	public void setFileBody(FileBody fileBody) {
		this.fileBody = fileBody;
	}
	public ImExStoreExt[] getExts() {
		// A null array is lazily replaced by an empty one, so callers never receive null.
		if (exts == null) {
			exts = new ImExStoreExt[0];
		}
		return exts;
	}
	public void setExts(ImExStoreExt[] exts) {
		// Once the holder has data, this setter appends instead of replacing: two stored records
		// plus three passed gives five. A null or empty argument is then ignored, while an empty
		// holder takes the argument as is, even when it is null.
		if (ArrayUtils.isEmpty(this.exts)) {
			this.exts = exts;
		} else if (!ArrayUtils.isEmpty(exts)) {
			this.exts = ArrayUtils.addAll(this.exts, exts);
		}
	}
}
