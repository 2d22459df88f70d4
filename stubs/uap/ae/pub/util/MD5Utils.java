// Stand-in for the application server's uap.ae.pub.util.MD5Utils: the MD5 digest of a text
// (UTF-8) as lower-case hex.
package uap.ae.pub.util;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.DigestUtils;

public class MD5Utils {

	private MD5Utils() {
	}

	public static String encrypt(String text) {
		return text == null ? null : DigestUtils.md5Hex(text.getBytes(StandardCharsets.UTF_8));
	}
}
