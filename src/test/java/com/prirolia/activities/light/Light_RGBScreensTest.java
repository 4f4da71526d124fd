package com.prirolia.activities.light;

import static com.prirolia.testsupport.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.custom_view.CircleImageView;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.Device_MsgActivity;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.newsmarthome_android.TimerActivity;
import com.prirolia.protocol.cmd.client.CMD04_GetAllDeviceList;
import com.prirolia.protocol.cmd.client.CMD08_ControlDevice;
import com.prirolia.protocol.object.Power;
import com.prirolia.protocol.object.device.LightRGBDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The RGB light (type 15) and RGB+CW light (type 6) screens against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Light_RGBScreensTest {

	@Before
	public void logIn() throws Exception {
		login(Robolectric.buildActivity(ParActivity.class).setup().get(), PASSWORD);
	}

	@Test
	public void rgbLightSetsColourBrightnessModeAndSpeed() throws Exception {
		reset(15);
		Light_RGBActivity screen = open(Light_RGBActivity.class, 15);
		assertFalse(screen.findViewById(R.id.irr_switch).isSelected());

		// a touch on the wheel's right rim picks red and switches the light on
		touch(screen.findViewById(R.id.cpv), 1f, 0.5f);
		assertTrue(screen.findViewById(R.id.irr_switch).isSelected());
		assertTrue(screen.findViewById(R.id.seek_light).isEnabled());

		slide(screen, R.id.seek_light, 100); // brightness 15
		click(screen, R.id.iv_model); // the colour set mode 0: now mode 1
		assertEquals("Mode 1", ((TextView) screen.findViewById(R.id.tv_model)).getText().toString());
		slide(screen, R.id.seek_model_speed, 60); // speed 9

		LightRGBDevice held = atStandIn(15);
		assertTrue(held.power.get(0).on);
		assertArrayEquals(new int[] { 255, 0, 0 }, new int[] { held.r, held.g, held.b });
		assertEquals(15, held.brightness2);
		assertEquals(1, held.mode);
		assertEquals(9, held.freq);

		Light_RGBActivity again = open(Light_RGBActivity.class, 15);
		assertEquals(100, ((SeekBar) again.findViewById(R.id.seek_light)).getProgress());
		assertEquals(60, ((SeekBar) again.findViewById(R.id.seek_model_speed)).getProgress()); // read back as 9
		assertEquals("Mode 1", ((TextView) again.findViewById(R.id.tv_model)).getText().toString());
	}

	@Test
	public void rgbCwLightWorksOnBothTabs() throws Exception {
		reset(6);
		Light_RGB_CWActivity screen = open(Light_RGB_CWActivity.class, 6);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_rgb).getVisibility());
		assertTrue(screen.findViewById(R.id.tv_rgb).isSelected());

		// RGB tab: switch on, pick red, brightness 15
		click(screen, R.id.irr_switch);
		assertTrue(screen.findViewById(R.id.irr_switch).isSelected());
		touch(screen.findViewById(R.id.cpv), 1f, 0.5f);
		slide(screen, R.id.seek_light_rgb, 100);
		LightRGBDevice held = atStandIn(6);
		assertFalse(held.power.get(0).on);
		assertTrue(held.power.get(1).on);
		assertArrayEquals(new int[] { 255, 0, 0 }, new int[] { held.r, held.g, held.b });
		assertEquals(15, held.brightness2);

		// warm/cold tab: switch on (the RGB part goes off), brightness 15, colour temperature 127
		screen.findViewById(R.id.tv_cw).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.layout_rgb).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_cw).getVisibility());
		click(screen, R.id.iv_switch);
		assertTrue(screen.findViewById(R.id.iv_switch).isSelected());
		slide(screen, R.id.seek_light_cw, 100);
		slide(screen, R.id.seek_color_temp, 100);
		held = atStandIn(6);
		assertTrue(held.power.get(0).on);
		assertFalse(held.power.get(1).on);
		assertEquals(15, held.brightness1);
		assertEquals(127, held.colortemp);
		assertEquals(0, held.freq); // so a bar filled from the speed would show 0

		// a new screen fills the bars from the held state: colour temperature from colortemp
		Light_RGB_CWActivity again = open(Light_RGB_CWActivity.class, 6);
		assertEquals(100, ((SeekBar) again.findViewById(R.id.seek_color_temp)).getProgress());
		assertEquals(100, ((SeekBar) again.findViewById(R.id.seek_light_cw)).getProgress());
		assertEquals(100, ((SeekBar) again.findViewById(R.id.seek_light_rgb)).getProgress());
	}

	@Test
	public void rgbLightOpensTimersAndInfo() throws Exception {
		opensTimersAndInfo(open(Light_RGBActivity.class, 15), 15, R.id.iv_device_msg, 1);
	}

	@Test
	public void rgbCwLightOpensTimersAndInfo() throws Exception {
		opensTimersAndInfo(open(Light_RGB_CWActivity.class, 6), 6, R.id.iv_device_msg_light, 3);
	}

	private static void opensTimersAndInfo(Activity screen, int type, int infoButton, int single) {
		String id = device(type).id;
		screen.findViewById(R.id.iv_time).performClick();
		Intent timers = shadowOf(screen).getNextStartedActivity();
		assertEquals(TimerActivity.class.getName(), timers.getComponent().getClassName());
		assertEquals(id, timers.getStringExtra("device_id"));
		assertEquals(single, timers.getIntExtra("single", 0));
		screen.findViewById(infoButton).performClick();
		Intent info = shadowOf(screen).getNextStartedActivity();
		assertEquals(Device_MsgActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(id, info.getStringExtra("device_id"));
	}

	/** Opens the screen the way the device lists do. */
	private static <T extends Activity> T open(Class<T> screen, int type) {
		Intent intent = new Intent().putExtra("device_id", device(type).id);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** A start state at the stand-in: every part off, brightness and colour temperature 1, speed 0. */
	private static void reset(int type) throws Exception {
		LightRGBDevice light = (LightRGBDevice) device(type);
		for (Power p : light.power)
			p.on = false;
		light.brightness1 = light.brightness2 = light.colortemp = 1;
		light.freq = 0;
		PublicCmdHelper.getInstance().sendCmd(new CMD08_ControlDevice(light));
		waitFor(() -> device(type) != light);
	}

	/** The light as the stand-in holds it, through the app's own device list query. */
	private static LightRGBDevice atStandIn(int type) throws Exception {
		GlobalData.clearDeviceInfos();
		PublicCmdHelper.getInstance().sendCmd(new CMD04_GetAllDeviceList());
		waitFor(() -> GlobalData.getInfos().size() > 10);
		return (LightRGBDevice) device(type);
	}

	/** Runs an action of the screen and waits for the stand-in's control result to reach the app. */
	private static void controlAndWait(int type, Runnable action) throws Exception {
		Object before = device(type);
		action.run();
		waitFor(() -> device(type) != before);
	}

	private static void click(Activity screen, int id) throws Exception {
		controlAndWait(typeOf(screen), () -> screen.findViewById(id).performClick());
	}

	/** Drags a bar to a position: the progress, then the finger lifts. */
	private static void slide(Activity screen, int id, int progress) throws Exception {
		SeekBar bar = (SeekBar) screen.findViewById(id);
		controlAndWait(typeOf(screen), () -> {
			bar.setProgress(progress);
			shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		});
	}

	/** A finger down and up on the wheel at a point given as fractions of its size. */
	private static void touch(View wheel, float fx, float fy) throws Exception {
		assertTrue(wheel instanceof CircleImageView);
		float x = wheel.getWidth() * fx, y = wheel.getHeight() * fy;
		long t = SystemClock.uptimeMillis();
		controlAndWait(typeOf((Activity) wheel.getContext()), () -> {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		});
	}

	private static int typeOf(Activity screen) {
		return screen instanceof Light_RGBActivity ? 15 : 6;
	}
}
