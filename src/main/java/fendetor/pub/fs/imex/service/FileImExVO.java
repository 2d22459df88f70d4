/*
 * Serializable carrier that pairs one file header with its body, plus a growing array of extension
 * records, passed between the metadata fetch and the import and export services.
 */
package fendetor.pub.fs.imex.service;

import java.io.Serializable;

import fendetor.pub.fs.domain.basic.FileBody;
import fendetor.pub.fs.domain.basic.FileHeader;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 导入导出vo
 */
public class FileImExVO implements Serializable
{

	private static final long serialVersionUID = 4955765790425279050L;

	private FileHeader fileHeader;
	
	private FileBody fileBody;
	
	/**
	 * 额外信息，如果是关于影像的，那么则为实际的影像信息 
	 */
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

	/**
	 * A null array is lazily replaced with an empty one, so callers never get null.
	 */
	public  ImExStoreExt[] getExts() {
		if(this.exts == null){
			this.exts = new ImExStoreExt[0];
		}
		return this.exts;
	}

	/**
	 * Appends once exts holds data: with {a} present, setting {b,c} gives {a,b,c}, and a null or
	 * empty argument keeps {a}; only while exts is empty does the argument, even null, replace it.
	 */
	public void setExts(ImExStoreExt[] exts) {
		if(ArrayUtils.isEmpty(this.exts)){
			this.exts = exts;
		}else {
			if(!ArrayUtils.isEmpty(exts)){
				this.exts = ArrayUtils.addAll(this.exts, exts);
			}
		}
	}
	
}
