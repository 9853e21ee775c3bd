/*
 * Wraps the Java-WebSocket client so that building one starts connecting at once, over the
 * platform's default TLS socket factory when secure is set. Each text frame goes to the one
 * handler registered last. Open, close and error events are only logged. A frame that arrives
 * before any handler is added is dropped, so the handler should be added right after construction.
 */
package cn.zenmeto.xiaozhi.tv.net;

import com.freerdp.freerdpcore.utils.Log;

import java.net.URI;

import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * 连接 APPCC 的 websocket 客户端，构造时即开始连接（握手在后台完成），收到的文本消息交给 MessageHandler
 */
public class WebsocketClientEndpoint extends WebSocketClient {

	private MessageHandler messageHandler;

	public WebsocketClientEndpoint(URI endpointURI, boolean secure) {
		super(endpointURI);
		if (secure) {
			// The factory has to be in place before connect() below, because the socket is created
			// when connecting.
			setSocketFactory(SSLSocketFactory.getDefault());
		}
		connect();
	}

	public void addMessageHandler(MessageHandler msgHandler) {
		this.messageHandler = msgHandler;
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
		Log.d(WebsocketClientEndpoint.class.getName(), "websocket opened : " + getURI());
	}

	@Override
	public void onMessage(String message) {
		if (messageHandler != null) {
			messageHandler.handleMessage(message);
		}
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		Log.d(WebsocketClientEndpoint.class.getName(), "websocket closed : " + reason);
	}

	@Override
	public void onError(Exception ex) {
		Log.d(WebsocketClientEndpoint.class.getName(), "websocket error : " + ex);
	}

	public static interface MessageHandler {
		public void handleMessage(String message);
	}
}
