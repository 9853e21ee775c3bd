// Plain stand-in for the FreeRDP Android client's RDP session screen (not served by any registry).
// It draws no desktop: it takes the freerdp:// URI from its intent and, while it lives, holds a TCP
// connection to that URI's host:port, as an RDP client's first step, so that the app's connection
// check (LinuxConnection, netstat ... ESTABLISHED) sees a session.
package com.freerdp.freerdpcore.presentation;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.freerdp.freerdpcore.utils.Log;

import java.io.IOException;
import java.net.Socket;

public class SessionActivity extends Activity {

	private volatile Socket socket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Uri uri = getIntent().getData();
		new Thread("rdp-connect") {
			public void run() {
				try {
					socket = new Socket(uri.getHost(), uri.getPort());
				} catch (IOException e) {
					Log.d(SessionActivity.class.getName(), "connect " + uri.getHost() + ":" + uri.getPort() + " failed: " + e);
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			Log.d(SessionActivity.class.getName(), "close failed: " + e);
		}
		super.onDestroy();
	}
}
