/*
 * Tests the time shown in the QR code and scan login against AppccServer, whose HTTP and TLS
 * listeners share one socket table and one feedback map. Each test builds MainActivity through
 * qrTime(), which also takes the relay key from WSThread.uuid. The phone side then pushes a login
 * message through the relay over plain HTTP. The checks cover the started session, the feedback
 * the app posts back under that key, and the shortcut map.
 */
package cn.zenmeto.xiaozhi.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import cn.zenmeto.xiaozhi.tv.model.User;
import cn.zenmeto.xiaozhi.tv.net.WSThread;
import cn.zenmeto.xiaozhi.tv.util.DtoUtils;

import com.freerdp.freerdpcore.presentation.SessionActivity;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Clock;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppccServer;

/** Server time and scan login, with the stand-in login service and relay on 127.0.0.1:80 and :443. */
@RunWith(RobolectricTestRunner.class)
public class ScanLoginTest {

	/**
	 * Feedback is compared as exact text, so the spacing and key order in these strings must match
	 * what the app posts.
	 */
	private static final String OK = "{\"action\": \"login_fb\", \"success\": true, \"message\": \"\"}";
	private static final String FAIL = "{\"action\": \"login_fb\", \"success\": false, \"message\": \"login fail\"}";
	private static final long DAY = Duration.ofDays(1).toMillis();
	private final AppccServer server = new AppccServer(80);
	private AppccServer tls;
	private MainActivity activity;
	private String key;

	@Before
	public void startRelay() throws Exception {
		DtoUtils.getMap().clear();
		// Static state is reset so that a websocket result left by an earlier test is not seen by
		// this one.
		WSThread.webSocketResult = null;
		server.start(0, true);
		// The client's trust store file doubles as the server's PKCS12 key store, so the default
		// SSL socket factory trusts the relay's certificate; the password property must be set, or
		// toCharArray throws.
		tls = server.startSecure(443, System.getProperty("javax.net.ssl.trustStore"),
				System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
	}

	@After
	public void stop() {
		activity.scheduledExecutorService.shutdownNow();
		server.stop();
		tls.stop();
	}

	private long qrTime() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String text = StartTest.qrText(activity);
		key = WSThread.uuid;
		// The +3 skips the three characters of &t=, so text ending in &t=42 gives 42.
		return Long.parseLong(text.substring(text.indexOf("&t=") + 3));
	}

	/** The phone (after opening the QR's URL, if scanFirst) sends its login message through the relay. */
	private void send(String login, boolean scanFirst) throws Exception {
		qrTime();
		String path = "/connection/send?key=" + key + "&data=" + URLEncoder.encode(login, "UTF-8");
		if (scanFirst) {
			// The relay answers 404 until the app's websocket for this key is registered, and
			// phone() turns errors into -1, so each request is retried until it gets 200.
			Waits.until(5000, () -> phone("/s?T=3&t=0&k=" + key) == 200);
		}
		Waits.until(5000, () -> phone(path) == 200);
	}

	private static int phone(String path) {
		try {
			return ((HttpURLConnection) new URL("http://appcc.example" + path).openConnection()).getResponseCode();
		} catch (Exception e) {
			return -1;
		}
	}

	private static String desktop(String ip, int port, String username) {
		return "{\"ip\":\"" + ip + "\",\"port\":\"" + port + "\",\"username\":\"" + username + "\",\"password\":\"pw\"}";
	}

	private String feedback() throws Exception {
		// The app posts its feedback only after the session attempt, so this polls for up to ten
		// seconds.
		Waits.until(10000, () -> server.feedback.get(key) != null);
		return server.feedback.get(key);
	}

	/**
	 * The port is released on return, so nothing is expected to listen there and a connection to
	 * it should fail.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	public void qrTakesTheLoginServiceTime() throws Exception {
		// The service clock runs one day ahead, so a QR time near now plus DAY can only have come
		// from gettime.
		server.clock = Clock.offset(Clock.systemUTC(), Duration.ofDays(1));
		long t = qrTime();
		assertTrue(t + " is not the service's time", Math.abs(t - System.currentTimeMillis() - DAY) < 60000);
	}

	@Test
	public void qrFallsBackToTheClockWhenTheServiceIsDown() throws Exception {
		server.stop();
		long t = qrTime();
		assertTrue(t + " is not the clock's time", Math.abs(t - System.currentTimeMillis()) < 60000);
	}

	@Test
	public void scannedDesktopOpensAndBecomesShortcutWhenConnected() throws Exception {
		try (ServerSocket rdp = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			int port = rdp.getLocalPort();
			// scanFirst opens the QR's URL before the login is sent; the expected URI has no
			// sec=rdp and no domain, unlike the manual-login one.
			send("{\"action\":\"login\",\"data\":" + desktop("127.0.0.1", port, "alice") + "}", true);
			Intent session = Waits.startedSession(activity);
			assertEquals(Uri.parse("freerdp://alice@127.0.0.1:" + port + "/connect?p=pw"
					+ "&clipboard=%2b&themes=-&microphone=&audio-mode=0&sound=&size=automatic"), session.getData());
			Robolectric.buildActivity(SessionActivity.class, session).setup();
			assertEquals(OK, feedback());
			assertTrue(DtoUtils.getMap().containsKey("alice:127.0.0.1"));
		}
	}

	@Test
	public void scannedDesktopThatDoesNotConnectGetsFeedbackFalse() throws Exception {
		// The session is still started, but with nothing listening the app must send the failure
		// feedback and add no shortcut.
		send("{\"action\":\"login\",\"data\":" + desktop("127.0.0.1", freePort(), "bob") + "}", true);
		Waits.startedSession(activity);
		assertEquals(FAIL, feedback());
		assertTrue(DtoUtils.getMap().isEmpty());
	}

	@Test
	public void scannedListBecomesShortcutsAndOpensTheFirst() throws Exception {
		// A list login with no scan step must save every desktop as a shortcut and open only the
		// first.
		send("{\"action\":\"login\",\"data_type\":\"list\",\"data\":[" + desktop("127.0.0.1", 3389, "carol")
				+ "," + desktop("127.0.0.2", 3390, "dave") + "]}", false);
		assertEquals("127.0.0.1", Waits.startedSession(activity).getData().getHost());
		assertEquals("[carol:127.0.0.1, dave:127.0.0.2]", DtoUtils.getMap().keySet().toString());
	}

	@Test
	public void scannedListPastTenShortcutsGetsFeedbackFalse() throws Exception {
		// Ten stored shortcuts leave no room, so the list login must get false feedback and erin
		// must not be added.
		for (int i = 0; i < 10; i++) {
			User user = new User();
			user.setAddress("127.0.1." + i);
			user.setUsername("u" + i);
			DtoUtils.getMap().put("u" + i + ":127.0.1." + i, user);
		}
		send("{\"action\":\"login\",\"data_type\":\"list\",\"data\":[" + desktop("127.0.0.1", 3389, "erin") + "]}", false);
		assertEquals(FAIL, feedback());
		assertFalse(DtoUtils.getMap().containsKey("erin:127.0.0.1"));
	}
}
