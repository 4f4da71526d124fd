package com.prirolia.activities.air;

import static com.prirolia.testsupport.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.brasavik.smart.R;
import com.prirolia.custom_view.RotatView;
import com.prirolia.global.GlobalData;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.TranDevice;
import com.prirolia.util.MyApplication;
import com.prirolia.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The air conditioner screens against the cloud and gateway stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AirScreensTest {

	private final ParActivity home = Robolectric.buildActivity(ParActivity.class).setup().get();

	@Before
	public void logIn() throws Exception {
		login(home, PASSWORD);
	}

	static <T extends Activity> T open(Class<T> screen, Device device) {
		return Robolectric.buildActivity(screen, new Intent().putExtra("device_id", device.id)).setup().get();
	}

	/** Runs the action and waits for the stand-in's answer to replace the device. */
	static void control(Runnable action, int type) throws Exception {
		Device before = device(type);
		action.run();
		waitFor(() -> device(type) != before);
	}

	/** Drags the dial a quarter turn, clockwise or back. */
	static void turn(RotatView dial, boolean up) {
		float cx = dial.getWidth() / 2f, cy = dial.getHeight() / 2f, r = 50;
		float[][] p = { { cx + r, cy }, { cx, cy + r } };
		float[] a = p[up ? 0 : 1], b = p[up ? 1 : 0];
		long t = SystemClock.uptimeMillis();
		dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
		dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, b[0], b[1], 0));
		dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, b[0], b[1], 0));
	}

	static void choose(Activity screen, int button, int item) {
		screen.findViewById(button).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(item).performClick();
	}

	static byte[] state() {
		return Util.hexStringToBytes(((TranDevice) device(254)).devdata);
	}

	@Test
	public void wifiAirConditionerIsControlledThroughTheCloud() throws Exception {
		MyApplication.sPreferenceUtil.setIs_Pairing(device(254).id, true);
		Air_MainActivity screen = open(Air_MainActivity.class, device(254));
		View power = screen.findViewById(R.id.onB);
		control(power::performClick, 254);
		assertTrue(power.isSelected());
		assertEquals(1, state()[13] & 1);
		RotatView dial = screen.findViewById(R.id.setC);
		control(() -> turn(dial, false), 254);
		assertEquals(2, state()[12]); // down
		assertEquals(dial.getCurrentValue(), state()[4]);
		control(() -> choose(screen, R.id.iv_air_model, R.id.iv_air_make_hot), 254);
		control(() -> choose(screen, R.id.iv_air_windspeed, R.id.iv_air_wind_speed_high), 254);
		control(() -> choose(screen, R.id.iv_air_move_wind, R.id.iv_air_move_wind_up_down), 254);
		assertEquals("Heating", ((Button) screen.findViewById(R.id.iv_air_model)).getText().toString());
		assertEquals("High", ((Button) screen.findViewById(R.id.iv_air_windspeed)).getText().toString());
		login(screen, PASSWORD); // a later query of the stand-in
		byte[] b = state();
		assertEquals(4, b[3]);
		assertEquals(3, b[5]);
		assertEquals(1, b[6]);
		assertEquals(6, b[12]);
	}
}
