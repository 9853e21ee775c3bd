// Stand-in for the FreeRDP Android client's Log helper (not served by any registry):
// hands each call on to android.util.Log.
package com.freerdp.freerdpcore.utils;

public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
