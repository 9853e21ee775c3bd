// Stand-in for the login service (login-service.example) and the APPCC relay (appcc.example), which
// can't be had here: HTTP on one port (80 unless told otherwise), on 127.0.0.1, and the same over TLS
// on a second port (443), with the key of a PKCS12 key store; the app's websocket is taken over TLS only.
//   GET /business/sys/gettime            -> {"code":0,"time":<its clock, ms>}
//   websocket /connection/wait?key=K     -> (TLS) holds the app's socket for key K
//   GET /s?T=3&k=K&t=T (the QR's URL)     -> sends {"action":"scan"} to K
//   GET /connection/send?key=K&data=D    -> sends D (the phone's login message) to K
//   GET /connection/feedback/send?key=K&data=D -> keeps D as K's feedback and prints it
// A key with no socket gets 404.
package server;

import fi.iki.elonen.NanoWSD;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Clock;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;

public class AppccServer extends NanoWSD {

	public Clock clock = Clock.systemUTC();
	public final Map<String, String> feedback;
	private final Map<String, WebSocket> sockets;
	private final boolean tls;

	public AppccServer(int port) {
		super("127.0.0.1", port);
		feedback = new ConcurrentHashMap<>();
		sockets = new ConcurrentHashMap<>();
		tls = false;
	}

	private AppccServer(int port, AppccServer plain) {
		super("127.0.0.1", port);
		feedback = plain.feedback;
		sockets = plain.sockets;
		tls = true;
	}

	/** Starts the TLS listener on port, sharing this server's sockets and feedback. */
	public AppccServer startSecure(int port, String keyStore, char[] password) throws IOException {
		AppccServer secure = new AppccServer(port, this);
		try (InputStream in = new FileInputStream(keyStore)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, password);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password);
			secure.makeSecure(makeSSLSocketFactory(ks, kmf), null);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		secure.start(0, false);
		return secure;
	}

	/** Arguments: port (80), TLS port (443), key store (target/appcc.p12), its password (changeit). */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		int tlsPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
		AppccServer server = new AppccServer(port);
		server.start(0, false);
		server.startSecure(tlsPort, args.length > 2 ? args[2] : "target/appcc.p12",
				(args.length > 3 ? args[3] : "changeit").toCharArray());
		System.out.println("login service and relay stand-in on 127.0.0.1:" + port + " and, over TLS, :" + tlsPort);
	}

	@Override
	protected WebSocket openWebSocket(IHTTPSession handshake) {
		final String key = handshake.getParms().get("key");
		return new WebSocket(handshake) {
			protected void onOpen() {
				if (tls && "/connection/wait".equals(getHandshakeRequest().getUri()) && key != null) {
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
