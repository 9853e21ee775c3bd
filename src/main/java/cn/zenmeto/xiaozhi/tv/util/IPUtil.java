/*
 * Tells whether a string is a dotted-decimal IPv4 address; null gives false.
 */
package cn.zenmeto.xiaozhi.tv.util;

import java.util.regex.Pattern;

public class IPUtil {

	private static final Pattern IPV4 = Pattern
			.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

	/**
	 * 是否为点分十进制的 IPv4 地址
	 */
	public static boolean check(String ip) {
		return ip != null && IPV4.matcher(ip).matches();
	}
}
