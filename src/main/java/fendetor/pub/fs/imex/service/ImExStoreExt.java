/*
 * Wraps one storage extension with the header id it belongs to, its extension info and an
 * encryption flag, and is itself an IFileStorageExt so it can sit in FileImExVO's ext array.
 */
package fendetor.pub.fs.imex.service;

import fendetor.pub.fs.domain.ext.FileStoreExtInfo;
import fendetor.pub.fs.domain.ext.IFileStorageExt;

public class ImExStoreExt implements IFileStorageExt{

	private static final long serialVersionUID = 7766547809310564062L;

	/**
	 * 头guid，在导出的时候有用
	 */
	private String headId;
	
	/**
	 * 标记是否需要加密
	 */
	private boolean isEncrypt = false;

	/**
	 * 扩展信息
	 */
	private FileStoreExtInfo extInfo;
	
	/**
	 * 扩展数据，实际的影像信息
	 */
	private IFileStorageExt ext;
	
	/**
	 * The encryption flag stays false here; call setEncrypt afterwards when the data must be
	 * encrypted.
	 */
	public ImExStoreExt(String headId, FileStoreExtInfo extInfo,
			IFileStorageExt ext) {
		super();
		this.headId = headId;
		this.extInfo = extInfo;
		this.ext = ext;
	}

	public String getHeadId() {
		return headId;
	}

	public void setHeadId(String headId) {
		this.headId = headId;
	}

	public FileStoreExtInfo getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(FileStoreExtInfo extInfo) {
		this.extInfo = extInfo;
	}

	public IFileStorageExt getExt() {
		return ext;
	}

	public void setExt(IFileStorageExt ext) {
		this.ext = ext;
	}

	public boolean isEncrypt() {
		return isEncrypt;
	}

	public void setEncrypt(boolean isEncrypt) {
		this.isEncrypt = isEncrypt;
	}
	
}
