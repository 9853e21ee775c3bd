// Stand-in for the login service (login-service.example) and the APPCC relay (appcc.example), which
// can't be had here: HTTP and websocket on one port (80 unless told otherwise), on 127.0.0.1.
//   GET /business/sys/gettime            -> {"code":0,"time":<its clock, ms>}
//   websocket /connection/wait?key=K     -> holds the app's socket for key K
//   GET /s?T=3&k=K&t=T (the QR's URL)     -> sends {"action":"scan"} to K
//   GET /connection/send?key=K&data=D    -> sends D (the phone's login message) to K
//   GET /connection/feedback/send?key=K&data=D -> keeps D as K's feedback and prints it
// A key with no socket gets 404.
package server;

import fi.iki.elonen.NanoWSD;

import java.io.IOException;
import java.time.Clock;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppccServer extends NanoWSD {

	public Clock clock = Clock.systemUTC();
	public final Map<String, String> feedback = new ConcurrentHashMap<>();
	private final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();

	public AppccServer(int port) {
		super("127.0.0.1", port);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		new AppccServer(port).start(0, false);
		System.out.println("login service and relay stand-in on 127.0.0.1:" + port);
	}

	@Override
	protected WebSocket openWebSocket(IHTTPSession handshake) {
		final String key = handshake.getParms().get("key");
		return new WebSocket(handshake) {
			protected void onOpen() {
				if ("/connection/wait".equals(getHandshakeRequest().getUri()) && key != null) {
					sockets.put(key, this);
				}
			}

			protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
				sockets.remove(key, this);
			}

			protected void onMessage(WebSocketFrame message) {
			}

			protected void onPong(WebSocketFrame pong) {
			}

			protected void onException(IOException exception) {
				sockets.remove(key, this);
			}
		};
	}

	@Override
	protected Response serveHttp(IHTTPSession session) {
		Map<String, String> parms = session.getParms();
		String uri = session.getUri();
		if ("/business/sys/gettime".equals(uri)) {
			return newFixedLengthResponse(Response.Status.OK, "application/json",
					"{\"code\":0,\"time\":" + clock.millis() + "}");
		}
		String key = "/s".equals(uri) ? parms.get("k") : parms.get("key");
		WebSocket socket = key == null ? null : sockets.get(key);
		if (socket == null || !(uri.equals("/s") || uri.equals("/connection/send")
				|| uri.equals("/connection/feedback/send"))) {
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
		}
		try {
			if (uri.equals("/s")) {
				socket.send("{\"action\":\"scan\"}");
			} else if (uri.equals("/connection/send")) {
				socket.send(parms.get("data"));
			} else {
				feedback.put(key, parms.get("data"));
				System.out.println("feedback " + key + ": " + parms.get("data"));
			}
		} catch (IOException e) {
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
		}
		return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "ok");
	}
}
