/*
 * Read-only action and data_type strings, named like the keys of the phone's JSON login messages.
 */
package cn.zenmeto.xiaozhi.tv.net;

public class CommonMessage {

	private String action;
	private String data_type;

	public String getAction() {
		return action;
	}

	public String getData_type() {
		return data_type;
	}

}
