/*
 * Read-only holder of an int code and a long time value.
 */
package cn.zenmeto.xiaozhi.tv.model;

public class AppccTime {

	private int code;
	private long time;

	public int getCode() {
		return code;
	}

	public long getTime() {
		return time;
	}

}
