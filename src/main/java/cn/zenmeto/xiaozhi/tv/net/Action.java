/*
 * Maps the action strings found in socket messages to enum constants, matching them without regard
 * to case.
 */
package cn.zenmeto.xiaozhi.tv.net;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public enum Action {
	SCAN("scan"), LOGIN("login"), CANCEL("cancel"), AUTH_LOGIN("auth_login"), UNKNOWN("unknown");

	private String msg;

	private Action(String msg) {
		this.msg = msg;
	}
	
	public String getMessage() {
		return this.msg;
	}
	
	/**
	 * Checks each constant in declaration order, so "Scan" or "SCAN" both give SCAN; a null or
	 * unrecognised string matches nothing and gives UNKNOWN.
	 */
	public static Action getActionByMsg(String msg) {
		List<Action> actList = Arrays.asList(Action.values());
		Iterator<Action> iterator = actList.iterator();
		while (iterator.hasNext()) {
			Action act = iterator.next();
			if (act.getMessage().equalsIgnoreCase(msg)) {
				return act;
			}
		}
		return Action.UNKNOWN;
	}
}
