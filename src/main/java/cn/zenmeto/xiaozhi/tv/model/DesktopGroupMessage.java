/*
 * Read-only wrapper around a list of DesktopInfo entries held in data.
 */
package cn.zenmeto.xiaozhi.tv.model;

import java.util.List;

public class DesktopGroupMessage {

	private List<DesktopInfo> data;

	public List<DesktopInfo> getData() {
		return data;
	}

}
