/*
 * Holds one action string and a single DesktopInfo payload. PullResult fills it from a socket
 * message with Gson when a login message carries no data type.
 */
package cn.zenmeto.xiaozhi.tv.model;

public class SingleDesktopMessage {

	private String action;
	private DesktopInfo data;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public DesktopInfo getData() {
		return data;
	}

	public void setData(DesktopInfo data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "SingleDesktopMessage [action=" + action + ", data=" + data + "]";
	}

}
