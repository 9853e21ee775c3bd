/*
 * Checks the first screen MainActivity shows: the QR view is visible and the form is hidden. The
 * QR image must decode to the login URL carrying an eight-character relay key and a numeric time.
 * Destroying the activity must shut its executor down. ScanLoginTest reuses qrText and reads the
 * time from the same decoded text.
 */
package cn.zenmeto.xiaozhi.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import cn.zenmeto.xiaozhi.tv.net.WSThread;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the app on its QR screen: `mvn -B test -Dtest=StartTest`. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private MainActivity activity;

	@After
	public void stop() {
		activity.scheduledExecutorService.shutdownNow();
	}

	/** The QR text shown by a freshly started MainActivity. */
	static String qrText(MainActivity activity) throws Exception {
		ImageView image = activity.findViewById(R.id.image_content);
		// The bitmap is set by background work, so this polls the view for up to five seconds,
		// running the main looper between checks.
		Waits.until(5000, () -> image.getDrawable() != null);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		assertEquals(200, w);
		assertEquals(200, h);
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// PURE_BARCODE tells ZXing that the 200x200 image holds only the code, so it decodes the
		// code without searching the image for it.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
	}

	@Test
	public void startsOnQrScreenWithLoginUrl() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scan_code).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.input_form).getVisibility());
		String text = qrText(activity);
		assertEquals(8, WSThread.uuid.length());
		// The \Q and \E quote the URL so that its dots and question mark match literally, which
		// leaves only the time to match as digits.
		assertTrue(text, text.matches("\\Q" + MainActivity.APPCC_URL + "/s?T=3&k=" + WSThread.uuid + "&t=\\E\\d+"));
		controller.destroy();
		assertTrue(activity.scheduledExecutorService.isShutdown());
	}
}
