/*
 * Maps a file extension to a Content-Type through FileTypeHelper, turning both empty input and an
 * empty lookup result into null.
 */
package fendetor.bs.dc.file.pub;

import org.apache.commons.lang3.StringUtils;

import uap.bs.fs.server.FileTypeHelper;

/**
 * 文件扩展名对应的 Content-Type，取自文件服务的 mime 配置
 */
public final class MimeType {

	private MimeType() {
	}

	/**
	 * @param ext
	 *            文件扩展名，不带"."
	 * @return HTTP Content-Type；没有对应类型时返回null
	 */
	public static String getContentType(String ext) {
		if (StringUtils.isEmpty(ext)) {
			return null;
		}
		String contentType = FileTypeHelper.getContentType(ext);
		// An empty string from the helper becomes null, so callers test for only one value.
		return StringUtils.isEmpty(contentType) ? null : contentType;
	}
}
