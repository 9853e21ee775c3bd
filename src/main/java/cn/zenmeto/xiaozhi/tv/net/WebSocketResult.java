/*
 * Pairs the key a websocket session was opened with and the WSResult for the last handled action.
 * PullResult builds one per message and stores it in WSThread.webSocketResult.
 */
package cn.zenmeto.xiaozhi.tv.net;

import java.io.Serializable;

public class WebSocketResult implements Serializable {

	private static final long serialVersionUID = 1L;
	private String uuid;
	private WSResult wsResult;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public WSResult getWsResult() {
		return wsResult;
	}

	public void setWsResult(WSResult wsResult) {
		this.wsResult = wsResult;
	}

	@Override
	public String toString() {
		return "WebSocketResult [uuid=" + uuid + ", wsResult=" + wsResult + "]";
	}

}
