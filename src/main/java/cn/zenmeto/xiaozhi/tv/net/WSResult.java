/*
 * Immutable, serializable pair of an Action and a result string, both fixed by the constructor
 * with no null checks.
 */
package cn.zenmeto.xiaozhi.tv.net;

import java.io.Serializable;

public class WSResult implements Serializable {

	private static final long serialVersionUID = 1L;
	private Action action;
	private String result;

	public WSResult(Action action, String result) {
		this.action = action;
		this.result = result;
	}

	public Action getAction() {
		return action;
	}

	public String getResult() {
		return result;
	}

}
