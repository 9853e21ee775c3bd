/*
 * Opens a websocket to the wait endpoint for one key and turns each incoming JSON message into
 * state on WSThread's static fields, where other code reads it. connectAppcc returns once the
 * endpoint is built and the handler is registered. Messages are handled later, on whichever thread
 * delivers them. Each message first clears isScan and isLogin, then its action decides which
 * flags, users and WebSocketResult get published.
 */
package cn.zenmeto.xiaozhi.tv.net;

import cn.zenmeto.xiaozhi.tv.model.DesktopGroupMessage;
import cn.zenmeto.xiaozhi.tv.model.DesktopInfo;
import cn.zenmeto.xiaozhi.tv.model.SingleDesktopMessage;
import cn.zenmeto.xiaozhi.tv.model.User;
import cn.zenmeto.xiaozhi.tv.util.DtoUtils;

import com.freerdp.freerdpcore.utils.Log;
import com.google.gson.Gson;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class PullResult {

	/**
	 * Returns false only when the URI is malformed or the endpoint or handler setup throws. The
	 * exception is printed, not rethrown.
	 */
	public static boolean connectAppcc(final String uuidKey) {
		String wss = "wss://";
		String appccServer = "appcc.example";
		String websocketUrl = wss + appccServer +"/connection/wait?key=" + uuidKey;
		Log.d(PullResult.class.getName(), "websocket url : " + websocketUrl);
		try {
			final WebsocketClientEndpoint clientEndPoint = new WebsocketClientEndpoint(new URI(websocketUrl), true);
			clientEndPoint.addMessageHandler(new WebsocketClientEndpoint.MessageHandler() {
				public void handleMessage(String message) {
					// These are reset before parsing, so an UNKNOWN action or an unmatched data
					// type leaves both flags false.
					WSThread.isScan = false;
					WSThread.isLogin = false;
					Gson gson = new Gson();
					Action action = Action.UNKNOWN;
					WebSocketResult webSocketResult = new WebSocketResult();
					CommonMessage commonMsg = gson.fromJson(message, CommonMessage.class);
					action = Action.getActionByMsg(commonMsg.getAction());
					switch (action) {
					case SCAN:
						webSocketResult.setUuid(uuidKey);
						webSocketResult.setWsResult(new WSResult(action, "success"));
						WSThread.isScan = true;
						WSThread.webSocketResult = webSocketResult;
						break;
					case LOGIN:
						// With no data type the payload is one desktop. It becomes WSThread.user,
						// and both flags are set.
						if (null == commonMsg.getData_type()) {
							SingleDesktopMessage singleDeskMsg = gson.fromJson(message, SingleDesktopMessage.class);
							User user = DtoUtils.from(singleDeskMsg.getData());
							WSThread.user = user;
							WSThread.isLogin = true;
							webSocketResult.setUuid(uuidKey);
							webSocketResult.setWsResult(new WSResult(action, "success"));
							WSThread.isScan = true;
							WSThread.webSocketResult = webSocketResult;
							
						} else if ("list".equalsIgnoreCase(commonMsg.getData_type())) {
							DesktopGroupMessage groupDeskMsg = gson.fromJson(message, DesktopGroupMessage.class);
							if (null != groupDeskMsg) {
								List<DesktopInfo> desktops = groupDeskMsg.getData();
								// The handler appends to userList and does not clear it, so
								// repeated list messages add up. The first desktop becomes the
								// current user.
								if (null != desktops && desktops.size() > 0) {
									WSThread.isScan = true;
									WSThread.isLogin = true;
									for (DesktopInfo di : desktops) {
										WSThread.userList.add(DtoUtils.from(di));
									}
									WSThread.user = DtoUtils.from(desktops.get(0));
								}
							}
							// The result is published even for a missing or empty list. In that
							// case both flags stay false.
							webSocketResult = new WebSocketResult();
							webSocketResult.setUuid(uuidKey);
							webSocketResult.setWsResult(new WSResult(action, "success"));
							WSThread.webSocketResult = webSocketResult;
						}
						break;
					case AUTH_LOGIN:
						webSocketResult.setUuid(uuidKey);
						webSocketResult.setWsResult(new WSResult(action, "success"));
						WSThread.isScan = true;
						WSThread.webSocketResult = webSocketResult;
						break;
					default:
						break;
					}
				}
			});
			return true;
		} catch (URISyntaxException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
