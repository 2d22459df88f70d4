package fendetor.pub.dc.file.upload;

/**
 *<li>上传文件该类型将传递给 <code>IBeforeFileUpload</code> 或者 <code>IAfterFileUpload</code>
 * 标识文件的操作类型 
 */
public enum FileUploadOpr {
	/**
	 * This value is passed to the before and after hooks so they can tell which operation they are
	 * handling.
	 */
	UPLOAD_FILE,
	DOWNLOAD_FILE,
	DELETE_FILE
}
