/*
 * Robolectric tests of MainActivity's manual login form, its remembered desktops, the shortcut
 * buttons, the menu key and FreeRDPLink. Each test gets a fresh activity after the static shortcut
 * map in DtoUtils is cleared, and stop() ends that activity's scheduled executor. Tests that need
 * shortcuts on screen call stop(), fill the map and build a new activity, because the buttons are
 * expected to reflect the map as it was when the activity was built. Connection tests open a
 * loopback ServerSocket so that the session the app starts has a listening host to reach.
 */
package cn.zenmeto.xiaozhi.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.zenmeto.xiaozhi.tv.model.User;
import cn.zenmeto.xiaozhi.tv.net.FreeRDPLink;
import cn.zenmeto.xiaozhi.tv.util.DtoUtils;
import cn.zenmeto.xiaozhi.tv.util.LoginUserMsg;

import com.freerdp.freerdpcore.presentation.SessionActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Screens, manual login, remembered desktops, shortcuts, menu key, FreeRDPLink. */
@RunWith(RobolectricTestRunner.class)
public class AccountFormTest {

	private MainActivity activity;

	@Before
	public void start() {
		// The map is static, so entries left by an earlier test would otherwise show up as
		// shortcuts or count toward the limit of ten.
		DtoUtils.getMap().clear();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void stop() {
		// Tests that rebuild the activity call this first, so the old activity's background tasks
		// do not keep running beside the new one's.
		activity.scheduledExecutorService.shutdownNow();
	}

	private <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	private void fill(String address, String port, String domain, String username, String password) {
		// The form is opened before typing, because opening it wipes the password unless
		// remembering is on, as the first test shows.
		view(R.id.openLoginFrom).performClick();
		((EditText) view(R.id.address)).setText(address);
		((EditText) view(R.id.port)).setText(port);
		((EditText) view(R.id.domain)).setText(domain);
		((EditText) view(R.id.username)).setText(username);
		((EditText) view(R.id.password)).setText(password);
	}

	/**
	 * A default test desktop on port 3389 with an empty domain and password pw; the app keys its
	 * shortcut as username:address, for example alice:127.0.0.1.
	 */
	private static User user(String address, String username) {
		User user = new User();
		user.setAddress(address);
		user.setPort("3389");
		user.setDomain("");
		user.setUsername(username);
		user.setPassword("pw");
		return user;
	}

	@Test
	public void screensSwitchAndClearThePasswordUnlessRemembered() {
		((EditText) view(R.id.password)).setText("pw");
		view(R.id.openLoginFrom).performClick();
		assertEquals(View.VISIBLE, view(R.id.input_form).getVisibility());
		assertEquals(View.GONE, view(R.id.scan_code).getVisibility());
		assertEquals("", ((EditText) view(R.id.password)).getText().toString());

		((EditText) view(R.id.password)).setText("pw");
		// With remember ticked, going back to the QR screen and reopening the form must keep pw.
		view(R.id.checkBox_remeberUser).performClick();
		view(R.id.input_login).performClick();
		assertEquals(View.GONE, view(R.id.input_form).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.scan_code).getVisibility());
		view(R.id.openLoginFrom).performClick();
		assertEquals("pw", ((EditText) view(R.id.password)).getText().toString());
	}

	@Test
	public void manualLoginShowsEachBadFieldsError() {
		// All-empty input must flag address, port, username and password together, not only the
		// first bad field.
		fill("", "", "", "", "");
		view(R.id.loginRdp).performClick();
		for (int id : new int[] { R.id.address, R.id.port, R.id.username, R.id.password }) {
			assertNotNull(((EditText) view(id)).getError());
		}
		// 65536 is one past the largest TCP port, so only port is flagged, and the address error
		// from the first attempt must be gone.
		fill("127.0.0.1", "65536", "", "alice", "pw");
		view(R.id.loginRdp).performClick();
		assertNotNull(((EditText) view(R.id.port)).getError());
		assertNull(((EditText) view(R.id.address)).getError());
		fill("127.0.0.256", "3389", "", "alice", "pw");
		view(R.id.loginRdp).performClick();
		assertNotNull(((EditText) view(R.id.address)).getError());
		assertNull(((EditText) view(R.id.port)).getError());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void manualLoginOpensSessionAndBecomesShortcutWhenConnected() throws Exception {
		try (ServerSocket rdp = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			int port = rdp.getLocalPort();
			// Domain corp and a password containing & and # test the URI encoding: the user part
			// becomes alice%40corp, and p becomes p%26w%231 so that it cannot end the query or
			// start a fragment.
			fill("127.0.0.1", "" + port, "corp", "alice", "p&w#1");
			view(R.id.loginRdp).performClick();
			Intent session = Waits.startedSession(activity);
			assertEquals(Uri.parse("freerdp://alice%40corp@127.0.0.1:" + port + "/connect?p=p%26w%231&clipboard=%2b"
					+ "&themes=-&microphone=&audio-mode=0&sound=&size=automatic&sec=rdp"), session.getData());
			assertEquals("p&w#1", session.getData().getQueryParameter("p"));
			// The shortcut is expected only after the session activity has been built against the
			// listening socket, and within eight seconds.
			Robolectric.buildActivity(SessionActivity.class, session).setup();
			Waits.until(8000, () -> DtoUtils.getMap().containsKey("alice:127.0.0.1"));
		}
	}

	@Test
	public void rememberedDesktopIsOfferedFilledAndForgotten() throws Exception {
		fill("127.0.0.1", "3389", "corp", "alice", "pw");
		view(R.id.checkBox_remeberUser).performClick();
		view(R.id.loginRdp).performClick();
		assertEquals(1, LoginUserMsg.xmlRead(activity.getFilesDir()).size());

		// A new activity must load the one saved entry from disk and offer it in the drop-down as
		// address--username.
		stop();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		view(R.id.openLoginFrom).performClick();
		AutoCompleteTextView address = view(R.id.address);
		assertEquals("127.0.0.1--alice", address.getAdapter().getItem(0));
		// The drop-down has to be shown and the main looper run before a row can be selected and
		// completed.
		address.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		address.setListSelection(0);
		address.performCompletion();
		assertEquals("127.0.0.1", address.getText().toString());
		assertEquals("corp", ((EditText) view(R.id.domain)).getText().toString());
		assertEquals("pw", ((EditText) view(R.id.password)).getText().toString());
		CheckBox remember = view(R.id.checkBox_remeberUser);
		assertTrue(remember.isChecked());

		// With an incomplete IP, clicking remember must leave the saved file unchanged and show
		// the toast that asks for a valid IP and a non-empty username.
		address.setText("127.0.0");
		remember.performClick();
		assertEquals("请输入合法IP以及非空用户名！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, LoginUserMsg.xmlRead(activity.getFilesDir()).size());

		// With a valid address, these clicks must end with the entry forgotten, which empties both
		// the saved file and the drop-down.
		address.setText("127.0.0.1");
		remember.performClick();
		remember.performClick();
		assertTrue(LoginUserMsg.xmlRead(activity.getFilesDir()).isEmpty());
		assertTrue(address.getAdapter().isEmpty());
	}

	@Test
	public void savedDesktopsKeepTheDefaultMark() {
		User alice = user("127.0.0.1", "alice");
		alice.setDefault(true);
		LoginUserMsg.xmlWrite(Arrays.asList(alice, user("127.0.0.2", "bob")), activity.getFilesDir());
		List<User> users = LoginUserMsg.xmlRead(activity.getFilesDir());
		assertTrue(users.get(0).isDefault());
		assertFalse(users.get(1).isDefault());
	}

	@Test
	public void shortcutsReconnectAndAreDeletedOnLongClick() throws Exception {
		// The activity from start() was built while the map was empty, so it is dropped and
		// rebuilt after the two shortcuts are added.
		stop();
		DtoUtils.getMap().put("alice:127.0.0.1", user("127.0.0.1", "alice"));
		DtoUtils.getMap().put("bob:127.0.0.2", user("127.0.0.2", "bob"));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout linear = view(R.id.linear1);
		Button alice = (Button) linear.getChildAt(0), bob = (Button) linear.getChildAt(1);
		assertEquals(View.VISIBLE, alice.getVisibility());
		// A shortcut button reads username, newline, address in white text; unused buttons such as
		// the third stay hidden.
		assertEquals("alice\n127.0.0.1", alice.getText().toString());
		assertEquals(Color.WHITE, alice.getCurrentTextColor());
		assertEquals(View.GONE, linear.getChildAt(2).getVisibility());

		alice.performClick();
		assertEquals("alice@127.0.0.1:3389", Waits.startedSession(activity).getData().getAuthority());

		// A long click asks for confirmation with a 删除 (delete) button; the looper must run before
		// the button hides and bob's entry leaves the map.
		bob.performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("删除", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bob.getVisibility());
		assertFalse(DtoUtils.getMap().containsKey("bob:127.0.0.2"));
	}

	@Test
	public void eleventhDesktopGivesTheToastAndStartsNothing() throws Exception {
		for (int i = 0; i < 10; i++) {
			DtoUtils.getMap().put("u" + i + ":127.0.1." + i, user("127.0.1." + i, "u" + i));
		}
		fill("127.0.0.1", "3389", "", "alice", "pw");
		view(R.id.loginRdp).performClick();
		// Ten shortcuts already fill the limit, and the refusal comes from background work, so the
		// test polls up to five seconds for the toast telling the user to delete one by long
		// press.
		Waits.until(5000, () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("桌面快捷方式最多10个,请长按快捷方式删除后再连接", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void menuKeyShowsTheVersion() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(activity.getString(R.string.app_version), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void freeRdpLinkLogsTheLinkWithoutThePassword() {
		User user = user("127.0.0.1", "alice");
		user.setDomain("corp");
		user.setPassword("secret");
		// Unlike the manual-login intent, this logged link carries the domain as d=corp, adds
		// rfx=, uses size=fitWidth and shows the password as ******.
		FreeRDPLink.openRdpClient(user);
		assertEquals("freerdp://alice@127.0.0.1:3389/connect?rfx=&p=******&clipboard=%2b&themes=-&microphone="
				+ "&audio-mode=0&sound=&size=fitWidth&sec=rdp&d=corp",
				ShadowLog.getLogsForTag(FreeRDPLink.class.getName()).get(0).msg);
	}
}
