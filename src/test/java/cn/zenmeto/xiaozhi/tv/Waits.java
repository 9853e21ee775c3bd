package cn.zenmeto.xiaozhi.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.freerdp.freerdpcore.presentation.SessionActivity;

import java.util.function.BooleanSupplier;

/** Waits for what the app does in the background, running the main looper as the device would. */
final class Waits {

	static void until(long millis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** The next activity that the app starts, which must be the RDP session. */
	static Intent startedSession(Activity activity) throws InterruptedException {
		Intent[] started = new Intent[1];
		until(8000, () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(SessionActivity.class.getName(), started[0].getComponent().getClassName());
		return started[0];
	}
}
