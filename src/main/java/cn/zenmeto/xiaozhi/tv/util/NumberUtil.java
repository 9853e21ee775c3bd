/*
 * True only for non-null, non-empty runs of ASCII digits, so "" and "-1" fail.
 */
package cn.zenmeto.xiaozhi.tv.util;

public class NumberUtil {

	/**
	 * 是否全为数字
	 */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("\\d+");
	}
}
