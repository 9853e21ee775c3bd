package cn.zenmeto.xiaozhi.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenmeto.xiaozhi.tv.model.AppccTime;
import cn.zenmeto.xiaozhi.tv.model.User;
import cn.zenmeto.xiaozhi.tv.net.Action;
import cn.zenmeto.xiaozhi.tv.net.FeedBackAppc;
import cn.zenmeto.xiaozhi.tv.net.WSResult;
import cn.zenmeto.xiaozhi.tv.net.WSThread;
import cn.zenmeto.xiaozhi.tv.net.WebSocketResult;
import cn.zenmeto.xiaozhi.tv.util.DtoUtils;
import cn.zenmeto.xiaozhi.tv.util.IPUtil;
import cn.zenmeto.xiaozhi.tv.util.LoginUserMsg;
import cn.zenmeto.xiaozhi.tv.util.NumberUtil;

import com.freerdp.freerdpcore.presentation.SessionActivity;
import com.freerdp.freerdpcore.utils.Log;
import com.google.gson.Gson;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Base HTTP address used both as the QR code payload prefix and for the server time request.
	 */
	public static final String APPCC_URL = "http://login-service.example";
	public static final String APPCC_WS = "ws://login-service.example";

	private AutoCompleteTextView address;
	private EditText port, domain, username, password;
	private ImageView imageView;
	private LinearLayout inputForm;
	private LinearLayout scanCode;
	/**
	 * Regenerated on every QR refresh and copied into WSThread.uuid, so the displayed code and the
	 * socket listener carry the same value.
	 */
	private String uniqueCode;
	/**
	 * Server time in milliseconds, written by the time-fetch thread and read when the QR URL is
	 * built; it stays 0 until the first fetch or fallback completes.
	 */
	private static Long APPCC_TIME = 0L;

	/**
	 * Kept index-parallel with oneIpMutiUser: entry i is "address--username" for the User at index
	 * i, and both lists are rebuilt from the saved file by initAutoCompleteTextViewItem.
	 */
	List<String> items = new ArrayList<>();
	List<User> oneIpMutiUser = new ArrayList<>();

	/**
	 * Two pool threads serve three periodic tasks; a run of one task never overlaps a later run of
	 * the same task, so a long run only delays the next one.
	 */
	ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(2);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		imageView = findViewById(R.id.image_content);
		scanCode = findViewById(R.id.scan_code);
		inputForm = findViewById(R.id.input_form);
		address = findViewById(R.id.address);
		initAutoCompleteTextViewItem();

		port = findViewById(R.id.port);
		domain = findViewById(R.id.domain);
		username = findViewById(R.id.username);
		password = findViewById(R.id.password);

		Button loginRdp = findViewById(R.id.loginRdp);
		loginRdp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The checks run from password up to address and each failure overwrites
				// focusView, so the last failing check wins: an invalid address takes focus ahead
				// of port, port ahead of username, and so on.
				boolean isInValid = false;
				View focusView = null;
				address.setError(null);
				port.setError(null);
				domain.setError(null);
				username.setError(null);
				password.setError(null);
				String passwordTxt = password.getText().toString().trim();
				if (TextUtils.isEmpty(passwordTxt)) {
					password.setError("请输入密码！");
					focusView = password;
					isInValid = true;
				}

				String usernameTxt = username.getText().toString().trim();
				if (TextUtils.isEmpty(usernameTxt)) {
					username.setError("请输入用户名！");
					focusView = username;
					isInValid = true;
				}

				String domainTxt = domain.getText().toString().trim();
				String portTxt = port.getText().toString().trim();
				// The length check rejects more than five characters before parseInt is reached,
				// which keeps long digit strings from overflowing; && binds tighter than ||, so
				// "0" passes while "00" fails, and "70000" fails the 65535 limit.
				if (TextUtils.isEmpty(portTxt) || !NumberUtil.isNumeric(portTxt) || portTxt.length() > 5
						|| Integer.parseInt(portTxt) < 0
						|| Integer.parseInt(portTxt) > 65535 || Integer.parseInt(portTxt) == 0 && portTxt.length() > 1) {
					port.setError("您输入的端口不合法！");
					focusView = port;
					isInValid = true;
				}

				String addressTxt = address.getText().toString().trim();
				if (TextUtils.isEmpty(addressTxt) || !IPUtil.check(addressTxt)) {
					address.setError("您输入的IP不合法！");
					focusView = address;
					isInValid = true;
				}

				if (isInValid) {
					focusView.requestFocus();

				} else {
					User user = new User();
					user.setAddress(addressTxt);
					user.setPort(portTxt);
					user.setDomain(domainTxt);
					user.setUsername(usernameTxt);
					user.setPassword(passwordTxt);
  
					// Credentials are saved before the login is attempted, so they are kept even
					// if the connection later fails.
					CheckBox checkBox_remeberUser = findViewById(R.id.checkBox_remeberUser);
					if (checkBox_remeberUser.isChecked()) {
						remeberUser(user);
					}

					// Runs loginRdp and the 3-second connection check off the UI thread.
					UserLoginTask userLoginTask = new UserLoginTask(user);
					userLoginTask.execute((Void) null);
				}
			}
		});

		CheckBox checkBox_remeberUser = findViewById(R.id.checkBox_remeberUser);
		checkBox_remeberUser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Only unchecking acts: it deletes the saved entry for the current address and
				// username. Checking the box saves nothing until a login is submitted.
				if (!isChecked) {
					String addressTxt = address.getText().toString().trim();
					String usernameTxt = username.getText().toString().trim();
					if (!TextUtils.isEmpty(addressTxt) && IPUtil.check(addressTxt) && !TextUtils.isEmpty(usernameTxt)) {
						deleteRemeberUser(addressTxt, usernameTxt);
					} else {
						Toast.makeText(getApplicationContext(), "请输入合法IP以及非空用户名！", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// 手机扫码登录颜色切换
		TextView textViewToScannerLogin = findViewById(R.id.input_login);
		textViewToScannerLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Unfocused labels are underlined and the focused one is plain, giving a
					// visible cue when the selection moves by remote control.
					textViewToScannerLogin.setText(Html.fromHtml("<u>手机扫码登录</u>"));
				} else {
					textViewToScannerLogin.setText("手机扫码登录");
				}
			}
		});
		// 账号密码登陆颜色切换
		TextView textViewToAccountLogin = findViewById(R.id.openLoginFrom);
		textViewToAccountLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					textViewToAccountLogin.setText(Html.fromHtml("<u>账号密码登录</u>"));
				} else {
					textViewToAccountLogin.setText("账号密码登录");
				}
			}
		});

		// The time fetch starts at once and repeats every 30 s. The QR refresh starts after one
		// second and repeats every 2 minutes. The login poll starts at 300 ms and repeats every
		// second.
		scheduledExecutorService.scheduleAtFixedRate(new AppTimeTask("appcc-time"), 0, 30000, TimeUnit.MILLISECONDS);
		scheduledExecutorService.scheduleAtFixedRate(new QRCodeTask("qrcode-refresh"), 1000, 120000,
				TimeUnit.MILLISECONDS);
		scheduledExecutorService.scheduleAtFixedRate(new LoginTask("login-ing"), 300, 1000, TimeUnit.MILLISECONDS);

	}

	@Override
	protected void onDestroy() {
		// shutdownNow interrupts running tasks, such as a LoginTask sleeping through its 3-second
		// wait.
		scheduledExecutorService.shutdownNow();
		super.onDestroy();
	}

	/**
	 * Created during activity construction on the main thread, so it runs there and may update
	 * imageView. Each message makes a new code, sets WSThread.uuid before the listener is
	 * interrupted, and draws a 200x200 QR image with the logo overlaid.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			uniqueCode = getUUID8();
			WSThread.uuid = uniqueCode;
			String loginUrl = APPCC_URL + "/s?T=3&k=" + uniqueCode + "&t=" + APPCC_TIME;
			Log.i(MainActivity.class.getName(), "qrcode url : " + loginUrl);
			Bitmap mBitmap = CodeUtils.createImage(loginUrl, 200, 200,
					BitmapFactory.decodeResource(getResources(), R.drawable.logoicon));
			imageView.setImageBitmap(mBitmap);

			WSThread.getInstance().interrupt();
			if (!WSThread.getInstance().isAlive()) {
				WSThread.getInstance().start();
			}

			super.handleMessage(msg);
		};
	};

	/**
	 * Starts a separate thread because the HTTP request cannot run on the main thread. The connect
	 * timeout is 2 s; the JSON response is parsed with Gson, and a code of 0 supplies the time.
	 */
	private Handler appTimeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			new Thread() {

				@Override
				public void run() {

					Gson gson = new Gson();
					try {
						URL url = new URL(APPCC_URL + "/business/sys/gettime");
						URLConnection uc = url.openConnection();
						uc.setConnectTimeout(2000);
						uc.connect();
						BufferedReader rd = new BufferedReader(new InputStreamReader(uc.getInputStream()));
						StringBuilder sb = new StringBuilder();
						String in;
						while ((in = rd.readLine()) != null) {
							sb.append(in);
						}
						rd.close();
						AppccTime at = gson.fromJson(sb.toString(), AppccTime.class);
						if (at.getCode() == 0) {
							android.util.Log.i("AppTime", "return the time is " + sb.toString());
							APPCC_TIME = at.getTime();
						} else {
							// Throwing sends a non-zero code to the same fallback as network
							// errors, which is the local clock from getSHTime.
							throw new RuntimeException("get time has error because code is not 0");
						}
					} catch (Exception e) {
						e.printStackTrace();
						APPCC_TIME = getSHTime();
					}
				}
			}.start();

			super.handleMessage(msg);

		};
	};

	@Override
	protected void onStart() {

		super.onStart();
		// Runs on every start, so shortcuts added while a session was open appear on return. Every
		// child is hidden first, then child i is reused for map entry i in iteration order.
		LinearLayout linear = findViewById(R.id.linear1);
		int buttonCount = linear.getChildCount();
		int i;
		for (i = 0; i < buttonCount; i++) {
			linear.getChildAt(i).setVisibility(View.GONE);
		}

		List<Map.Entry<String, User>> list = new ArrayList<Map.Entry<String, User>>();
		for (Map.Entry<String, User> entry : DtoUtils.getMap().entrySet()) {
			list.add(entry);
		}

		for (i = 0; i < list.size(); i++) {
			User user = list.get(i).getValue();
			Button btn = (Button) linear.getChildAt(i);
			btn.setText(user.getUsername().trim() + "\n" + user.getAddress().trim());
			// The tag equals the map key "username:address", which lets onClick and onLongClick
			// find the entry again.
			btn.setTag(user.getUsername().trim() + ":" + user.getAddress().trim());
			btn.setOnClickListener(this);
			btn.setOnLongClickListener(this);
			btn.setAllCaps(false);
			ColorStateList white = getResources().getColorStateList(R.color.white);
			btn.setTextColor(white);
			btn.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Lets background callers of loginRdp show the shortcut-limit toast on the main thread.
	 */
	private Handler toastHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Toast.makeText(MainActivity.this, "桌面快捷方式最多10个,请长按快捷方式删除后再连接", Toast.LENGTH_LONG).show();
			super.handleMessage(msg);
		};
	};

	private String getUUID8() {

		// Yields 8 hexadecimal characters: the first 8 of a random UUID with its dashes removed.
		return UUID.randomUUID().toString().replace("-", "").substring(0, 8);
	}

	private boolean isConnectionEstablished(User user) {

		String addressTxt = user.getAddress();
		String portTxt = user.getPort();
		// Malformed address or port values never reach the shell command, and null values are
		// rejected first.
		if (addressTxt == null || portTxt == null || !IPUtil.check(addressTxt) || !NumberUtil.isNumeric(portTxt)) {
			return false;
		}
		return LinuxConnection.checkConnection("netstat -nt | grep " + addressTxt + ":" + portTxt
				+ " | grep ESTABLISHED");
	}

	/**
	 * Has a side effect: it makes Asia/Shanghai the process's default time zone. The epoch
	 * milliseconds returned do not depend on the zone.
	 */
	public long getSHTime() {

		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai"); // 时区定义并进行时间获取
		TimeZone.setDefault(tz);
		Date date = new Date();
		return date.getTime();
	}

	public void openLoginFrom(View v) {

		inputForm.setVisibility(View.VISIBLE);
		CheckBox checkBox_remeberUser = findViewById(R.id.checkBox_remeberUser);
		// Unless credentials are being remembered, the form reopens with the password field
		// cleared.
		if (!checkBox_remeberUser.isChecked()) {
			((TextView) findViewById(R.id.password)).setText("");
		}

		scanCode.setVisibility(View.GONE);
	}

	public void openMain(View v) {

		inputForm.setVisibility(View.GONE);
		scanCode.setVisibility(View.VISIBLE);

	}

	public void loginRdp(User user) {

		// Refuses a login only when 10 shortcuts already exist and this username:address is not
		// one of them, so existing shortcuts still reconnect.
		if (DtoUtils.getMap().size() >= 10
				&& DtoUtils.getMap().get(user.getUsername().trim() + ":" + user.getAddress().trim()) == null) {

			toastHandler.sendMessage(new Message());
		} else {
			String uri = null;
			String username = user.getUsername();
			String domain = user.getDomain();
			try {
				uri = "freerdp://"
						+ (TextUtils.isEmpty(domain) ? username
								: URLEncoder.encode(username + "@" + domain, "UTF-8"))
						+ "@" + user.getAddress() + ":" + user.getPort() + "/connect" + "?p="
						+ URLEncoder.encode(user.getPassword(), "UTF-8")
						+ "&clipboard=%2b&themes=-&microphone=&audio-mode=0&sound=&size=automatic";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The RDP security option is appended only for domain logins.
			if (!TextUtils.isEmpty(domain)) {
				uri = uri + "&sec=rdp";
			}

			// the URI carries the password, so only the target is logged
			Log.i(MainActivity.class.getName(), user.getAddress() + ":" + user.getPort());

			Intent intent = new Intent(this, SessionActivity.class);
			Uri data = Uri.parse(uri);
			intent.putExtra("DESKTOP_NAME", user.getUsername());
			intent.putExtra("HIDE_STATUS_BAR", false);
			intent.setData(data);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {

		// Looks up the User by the tag string set in onStart.
		User user = DtoUtils.getMap().get(v.getTag());
		loginRdp(user);
	}

	@Override
	public boolean onLongClick(final View v) {
		new AlertDialog.Builder(this).setTitle("删除快捷方式").setMessage("确定删除该桌面的快捷方式吗？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Hiding the button and removing its map entry is enough; the next onStart
						// lays out the remaining entries again.
						v.setVisibility(View.GONE);
						DtoUtils.getMap().remove(v.getTag());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				}).show();
		return true;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;

		switch (keyCode) {
		// The menu key shows the app version string instead of the default handling.
		case KeyEvent.KEYCODE_MENU:
			String app_version = getResources().getString(R.string.app_version);
			Toast.makeText(getApplicationContext(), app_version, Toast.LENGTH_SHORT).show();
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}

		return handled;
	}

	/**
	 * Replaces the first saved entry with the same address and username, appends the new one and
	 * writes the file. The rebuild at the end reloads both lists from that file, replacing the two
	 * adds just before it.
	 */
	public void remeberUser(User user) {

		List<User> users = LoginUserMsg.xmlRead(getFilesDir());

		for (int i = 0; i < users.size(); i++) {
			User usertemp = users.get(i);
			if (usertemp.getAddress().equals(user.getAddress()) && usertemp.getUsername().equals(user.getUsername())) {
				users.remove(i);
				break;
			}
		}
		users.add(user);

		items.add(user.getAddress() + "--" + user.getUsername());
		oneIpMutiUser.add(user);

		LoginUserMsg.xmlWrite(users, this.getFilesDir());
		initAutoCompleteTextViewItem();
	}

	public void showRemeberUser(String ip_username) {

		// Text without "--", such as a bare IP typed by hand, is ignored.
		if (TextUtils.isEmpty(ip_username) || ip_username.indexOf("--") == -1) {

		} else {
			String[] arr = ip_username.split("--");
			User user = new User();
			int i;
			for (i = 0; i < oneIpMutiUser.size(); i++) {
				user = oneIpMutiUser.get(i);
				if (user.getAddress().equals(arr[0]) && user.getUsername().equals(arr[1])) {
					break;
				}
			}

			if (i < oneIpMutiUser.size()) {
				fillUserToEditText(user);
			}
		}
	}

	/**
	 * Also ticks the remember box, since the values came from saved credentials.
	 */
	public void fillUserToEditText(User user) {
		port.setText(user.getPort());
		domain.setText(user.getDomain());
		username.setText(user.getUsername());
		password.setText(user.getPassword());
		address.setText(user.getAddress());
		((CheckBox) findViewById(R.id.checkBox_remeberUser)).setChecked(true);
	}

	/**
	 * Removes the first match from the saved file list, from oneIpMutiUser and from items, then
	 * rewrites the file and rebuilds the autocomplete from it.
	 */
	public void deleteRemeberUser(String addressTxt, String usernameTxt) {

		List<User> users = LoginUserMsg.xmlRead(getFilesDir());

		int i = 0;
		for (i = 0; i < users.size(); i++) {
			if (users.get(i).getAddress().equals(addressTxt) && users.get(i).getUsername().equals(usernameTxt)) {
				users.remove(i);
				break;
			}
		}
		for (i = 0; i < oneIpMutiUser.size(); i++) {
			if (oneIpMutiUser.get(i).getAddress().equals(addressTxt)
					&& oneIpMutiUser.get(i).getUsername().equals(usernameTxt)) {
				oneIpMutiUser.remove(i);
				break;
			}
		}
		for (i = 0; i < items.size(); i++) {
			if (items.get(i).equals(addressTxt + "--" + usernameTxt)) {
				items.remove(i);
				break;
			}
		}

		LoginUserMsg.xmlWrite(users, this.getFilesDir());
		initAutoCompleteTextViewItem();
	}

	/**
	 * Both lists are rebuilt from the saved file and a new adapter is attached. Choosing a
	 * suggestion or leaving a non-empty address field fills the form through showRemeberUser.
	 */
	private void initAutoCompleteTextViewItem() {

		oneIpMutiUser = new ArrayList<User>();
		items = new ArrayList<String>();

		List<User> users = LoginUserMsg.xmlRead(getFilesDir());
		if (users != null && users.size() > 0) {
			for (int i = 0; i < users.size(); i++) {
				User user = users.get(i);
				oneIpMutiUser.add(user);
				items.add(oneIpMutiUser.get(i).getAddress() + "--" + oneIpMutiUser.get(i).getUsername());
			}
		}
		ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.ip_username_items, items);
		address.setAdapter(arrayAdapter);

		address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				showRemeberUser(address.getText().toString().trim());
			}
		});

		address.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {
					String addressTxt = address.getText().toString().trim();
					if (TextUtils.isEmpty(addressTxt)) {

					} else {
						showRemeberUser(addressTxt);
					}
				}
			}

		});
	}

	/**
	 * Takes one form-entered User through loginRdp, waits 3 s for the session to come up, then
	 * records the shortcut if the netstat check finds the connection and fewer than 10 are stored.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

		private User user;

		public UserLoginTask(User user) {
			this.user = user;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			loginRdp(user);
			try {
				TimeUnit.SECONDS.sleep(3);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if (isConnectionEstablished(user)
					&& DtoUtils.getMap().size() < 10) {
				DtoUtils.getMap().put(user.getUsername().trim() + ":" + user.getAddress().trim(), user);

			}

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Polled every second. When WSThread.isLogin is set, it first copies any queued userList
	 * entries into the shortcut map until the limit, reporting failure if the limit is hit. Then,
	 * unless the action is AUTH_LOGIN, it launches WSThread.user, clears isLogin, waits 3 s and
	 * reports true or false depending on the connection check.
	 */
	class LoginTask extends Thread {

		public LoginTask(String name) {
			super(name);
		}

		public void run() {
			// Any pending scan flag is cleared on each poll.
			if (WSThread.isScan) {
				WSThread.isScan = false;
			}
			if (WSThread.isLogin) {
				if (WSThread.userList.size() > 0) {
					// 有复数个用户，但是 freerdp 桌面快捷方式创建有上限
					for (User user : WSThread.userList) {
						if (DtoUtils.getMap().size() >= 10) {
							// 达到上限时停止，并向 APPCC 反馈失败
							FeedBackAppc.feedbackToAPPCC(WSThread.webSocketResult.getUuid(), false);
							break;
						} else {
							DtoUtils.getMap().put(user.getUsername().trim() + ":" + user.getAddress().trim(), user);
						}
					}
					WSThread.userList.clear();
				}
				WebSocketResult webSocketResult = WSThread.webSocketResult;
				WSResult wsResult = webSocketResult.getWsResult();
				Action action = wsResult.getAction();
				if (Action.AUTH_LOGIN == action) {
					// 暂不支持
					Toast.makeText(MainActivity.this, "暂不支持此auth login 协议", Toast.LENGTH_LONG).show();
				} else {
					String uuid = webSocketResult.getUuid();
					if("success".equalsIgnoreCase(wsResult.getResult())) {
						Log.d(MainActivity.class.getName(), "扫码成功>>> " + uuid);
					}
					User user = WSThread.user;
					loginRdp(user);
					WSThread.isLogin = false;
					try {
						TimeUnit.SECONDS.sleep(3);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (isConnectionEstablished(user)) {
						// A working connection is reported as a success even when the shortcut map
						// is already full and the user is not stored.
						if (DtoUtils.getMap().size() < 10)
							DtoUtils.getMap().put(user.getUsername().trim() + ":" + user.getAddress().trim(), user);
						FeedBackAppc.feedbackToAPPCC(uuid, true);
					} else {
						FeedBackAppc.feedbackToAPPCC(uuid, false);
					}
				}
			}
		}
	}

	/**
	 * Scheduled as a Runnable, so it runs on a pool thread. It only posts a message, so the QR
	 * work happens on the main-thread handler.
	 */
	class QRCodeTask extends Thread {
		public QRCodeTask(String name) {
			super(name);
		}

		public void run() {
			android.os.Message message = new android.os.Message();
			handler.sendMessage(message);
		}
	}

	/**
	 * Like QRCodeTask, it only posts to appTimeHandler, which then starts its own network thread.
	 */
	class AppTimeTask extends Thread {
		public AppTimeTask(String name) {
			super(name);
		}

		public void run() {
			android.os.Message message = new android.os.Message();
			appTimeHandler.sendMessage(message);
		}
	}
}
