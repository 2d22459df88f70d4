/*
 * Offers two IPv4 checks. One tells whether two addresses share a subnet under a mask, by turning
 * each dotted quad into a 32-bit number. The other tells whether an address starts with one of a
 * list of configured prefixes.
 */
package fendetor.pub.fs.util;

import org.apache.commons.lang3.StringUtils;

/**
 * IPv4 网段判断
 */
public class IpV4Util {

	/**
	 * 两个地址在掩码下是否同一网段;任一地址或掩码无效时为false
	 */
	public static boolean checkSameSegment(String ip, String otherIp, String mask) {
		long a = toLong(ip), b = toLong(otherIp), m = toLong(mask);
		if (a < 0 || b < 0 || m < 0) {
			return false;
		}
		return (a & m) == (b & m);
	}

	/**
	 * 地址是否属于指定的内网网段;网段以逗号或分号分隔,每段为地址前缀,如 192.168. 或 10.1.*
	 */
	public static boolean isSpecialNet(String ip, String intranetCase) {
		if (StringUtils.isBlank(ip) || StringUtils.isBlank(intranetCase)) {
			return false;
		}
		for (String seg : intranetCase.split("[,;]")) {
			// A single trailing * is dropped; a blank segment leaves an empty prefix, which is
			// skipped so it cannot match every address.
			String prefix = StringUtils.removeEnd(seg.trim(), "*");
			if (prefix.length() > 0 && ip.trim().startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	private static long toLong(String ip) {
		if (StringUtils.isBlank(ip)) {
			// -1 marks invalid input; a valid address fits in 32 bits of a long, so it is never
			// negative.
			return -1;
		}
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4) {
			return -1;
		}
		long value = 0;
		for (String part : parts) {
			try {
				int n = Integer.parseInt(part);
				if (n < 0 || n > 255) {
					return -1;
				}
				value = (value << 8) | n;
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return value;
	}
}
