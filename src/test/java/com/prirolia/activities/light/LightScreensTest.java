/*
 * Tests the switch, plug, dimmer and warm/cold light screens, opened for a device type as the
 * device list opens them. Each test first logs in on the ParActivity built for it. Each control
 * goes through control with the device type, and the result is checked on the screen and in the
 * shared device list, and often again after a fresh login query. One test drives a plug and dimmer
 * through a local gateway server found by UDP announcement. The last test checks that every
 * screen's timer and info buttons start the right activities with the device id.
 */
package com.prirolia.activities.light;

import static com.prirolia.testsupport.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.brasavik.smart.R;
import com.prirolia.activities.curtain.Curtain_Activity;
import com.prirolia.config.socket.LanSocketClient;
import com.prirolia.custom_view.WiperSwitch;
import com.prirolia.global.GlobalData;
import com.prirolia.netinfo.UdpServer;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.Device_MsgActivity;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.newsmarthome_android.TimerActivity;
import com.prirolia.protocol.cmd.client.CMD08_ControlDevice;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.LightCDevice;
import com.prirolia.protocol.object.device.LightCWDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.gateway.GatewayServer;

/** The switch, plug and light screens against the cloud stand-in, opened as the device list opens them. */
@RunWith(RobolectricTestRunner.class)
public class LightScreensTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets its own home screen, created
	 * before logIn runs.
	 */
	private final ParActivity home = Robolectric.buildActivity(ParActivity.class).setup().get();

	@Before
	public void logIn() throws Exception {
		login(home, PASSWORD);
	}

	@Test
	public void multiWaySwitchSwitchesEachOutput() throws Exception {
		// Records each of the three outputs' starting states, so every toggle is checked against
		// its own start whatever the server held.
		boolean[] was = new boolean[3];
		for (int i = 0; i < 3; i++)
			was[i] = device(1).power.get(i).on;
		Light_Activity screen = open(Light_Activity.class, device(1));
		ListView list = screen.findViewById(R.id.lv_deviceMsg);
		for (int i = 0; i < 3; i++) {
			WiperSwitch sw = list.getChildAt(i).findViewById(R.id.switcher);
			control(() -> {
				long t = SystemClock.uptimeMillis();
				// A touch down and up at (1, 1) in the WiperSwitch's coordinates, sent the way a
				// tap reaches it.
				sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
				sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
			}, 1);
			assertEquals(!was[i], device(1).power.get(i).on);
			// Reads the switch from the list row again, so the check sees what the row shows after
			// the update.
			assertEquals(!was[i], ((WiperSwitch) list.getChildAt(i).findViewById(R.id.switcher)).getChecked());
		}
		login(screen, PASSWORD); // a later query of the stand-in
		for (int i = 0; i < 3; i++)
			assertEquals(!was[i], device(1).power.get(i).on);
	}

	@Test
	public void plugSwitchesOnAndOffAndPairs() throws Exception {
		PlugcontrolActivity screen = open(PlugcontrolActivity.class, device(3));
		ImageView sw = screen.findViewById(R.id.light_colse);
		// Two passes toggle the plug both ways. For example, if the plug starts off, on is true:
		// the button is unselected before the click and selected after it.
		for (int n = 0; n < 2; n++) {
			boolean on = !device(3).isPower();
			assertEquals(!on, sw.isSelected());
			control(sw::performClick, 3);
			assertEquals(on, sw.isSelected());
			login(screen, PASSWORD); // a later query of the stand-in
			assertEquals(on, device(3).isPower());
		}
		screen.findViewById(R.id.remote_control).performClick(); // CMD60, answered by CMD61
		waitFor(() -> "Entered the pairing state".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void dimmerSwitchesAndSetsBrightness() throws Exception {
		Light_CActivity screen = open(Light_CActivity.class, device(4));
		ImageView sw = screen.findViewById(R.id.iv_switch);
		SeekBar seek = screen.findViewById(R.id.seek_light);
		// Toggles at least twice and keeps going until the dimmer ends up on, because the
		// brightness bar below is enabled only while it is on. From off: on, off, on, then stop.
		// From on: off, on, then stop.
		for (int n = 0; n < 2 || !device(4).isPower(); n++) {
			boolean on = !device(4).isPower();
			control(sw::performClick, 4);
			assertEquals(on, device(4).isPower());
			assertEquals(on, sw.isSelected());
			assertEquals(on, seek.isEnabled());
		}
		seek.setProgress(60); // 60 * 0.15 = 9
		control(() -> screen.onStopTrackingTouch(seek), 4);
		assertEquals(9, ((LightCDevice) device(4)).light);

		// switched off elsewhere: the screen follows the server's answer
		Device other = device(4);
		other.setPower(false);
		control(() -> PublicCmdHelper.getInstance().sendCmd(new CMD08_ControlDevice(other)), 4);
		assertFalse(sw.isSelected());

		// A new query shows that switching off kept brightness 9.
		login(screen, PASSWORD);
		assertEquals(9, ((LightCDevice) device(4)).light);
		assertFalse(device(4).isPower());
	}

	@Test
	public void warmColdLightSetsBrightnessAndColourTemperature() throws Exception {
		Light_CWActivity screen = open(Light_CWActivity.class, device(13));
		// Switches the light on first, if needed, so the sliders control a lit light.
		if (!device(13).isPower())
			control(screen.findViewById(R.id.iv_switch)::performClick, 13);
		SeekBar light = screen.findViewById(R.id.seek_light), temp = screen.findViewById(R.id.seek_color_temp);
		light.setProgress(60); // 60 * 0.15 = 9
		control(() -> screen.onStopTrackingTouch(light), 13);
		temp.setProgress(50); // 50 * 1.27 = 63
		control(() -> screen.onStopTrackingTouch(temp), 13);

		login(screen, PASSWORD);
		LightCWDevice cw = (LightCWDevice) device(13);
		assertEquals(9, cw.brightness);
		assertEquals(63, cw.colortemp);
		// A reopened screen fills its bars from the held values. Brightness 9 / 0.15 gives 60
		// again, but 63 / 1.27 is about 49.6, which shows as 49, not 50.
		Light_CWActivity again = open(Light_CWActivity.class, cw);
		assertEquals(60, ((SeekBar) again.findViewById(R.id.seek_light)).getProgress());
		assertEquals(49, ((SeekBar) again.findViewById(R.id.seek_color_temp)).getProgress());
		SeekBar untouched = again.findViewById(R.id.seek_light);
		// Releasing the restored bar sends brightness 9 again, so the value stays the same.
		control(() -> again.onStopTrackingTouch(untouched), 13); // released where it stood
		assertEquals(9, ((LightCWDevice) device(13)).brightness);
	}

	@Test
	public void plugGoesThroughTheGatewayOnTheLocalNetwork() throws Exception {
		Device plug = device(3), hub = device(9);
		GatewayServer gateway = new GatewayServer(hub.id.substring(2), hub.netinfo.apmac, "127.0.0.2");
		gateway.start(220);
		LanSocketClient other = new LanSocketClient();
		try {
			// the phone is on the gateway's Wi-Fi; the gateway announces itself at its address
			WifiManager wifi = (WifiManager) home.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = ShadowWifiInfo.newInstance();
			// This BSSID stands for the gateway's Wi-Fi the phone is on.
			shadowOf(info).setBSSID("a1:b2:c3:d4:e5:f0");
			shadowOf(wifi).setConnectionInfo(info);
			UdpServer.getInstance(wifi).startUdp();
			// Each poll announces again, until the UDP listener records the gateway's address in
			// the hub's netinfo.
			waitFor(() -> {
				gateway.announce(GatewayServer.UDP_PORT);
				return "127.0.0.2".equals(device(9).netinfo.devip);
			});
			dropLanClients(); // any the device list opened before the gateway was found
			GlobalData.tcps.put(hub.id, new LanSocketClient()); // the gateway's client, still connecting
			GlobalData.device = plug; // as the device list sets it
			PlugcontrolActivity screen = open(PlugcontrolActivity.class, plug);

			// pairing waits for the gateway's greeting, then goes out as a pairing request
			screen.findViewById(R.id.remote_control).performClick();
			// A status recorded at the gateway for the plug shows that the pairing request
			// arrived.
			waitFor(() -> gateway.getStatus(plug.id) != null);

			ImageView sw = screen.findViewById(R.id.light_colse);
			boolean on = !sw.isSelected();
			sw.performClick();
			waitFor(() -> gateway.getStatus(plug.id).length == 2);
			// The second status byte holds the on/off bit: 0x80 when switched on, 0 when off.
			assertEquals(on ? (byte) 0x80 : 0, gateway.getStatus(plug.id)[1]);

			// another phone switches it back: the gateway's notice reaches the screen
			other.connect("127.0.0.2", 220);
			waitFor(other::isConnected);
			// A second LAN client sends the plug the opposite of its current state, in the
			// gateway's control format.
			other.sendControlData(plug.id, new byte[] { 2, (byte) 0x80, on ? 0 : (byte) 0x80 });
			// Waits until both the screen's button and the device list show the flipped state.
			waitFor(() -> sw.isSelected() != on && device(3).isPower() != on);

			// the dimmer on the same gateway: its brightness goes out with the on/off bit
			Device dimmer = device(4);
			GlobalData.device = dimmer;
			Light_CActivity light = open(Light_CActivity.class, dimmer);
			light.findViewById(R.id.iv_remote_control).performClick();
			waitFor(() -> gateway.getStatus(dimmer.id) != null);
			SeekBar seek = light.findViewById(R.id.seek_light);
			seek.setProgress(60); // 60 * 0.15 = 9
			light.onStopTrackingTouch(seek);
			waitFor(() -> gateway.getStatus(dimmer.id).length == 2);
			// For the dimmer, the second status byte carries the brightness 9.
			assertEquals(9, gateway.getStatus(dimmer.id)[1]);
		} finally {
			// The cleanup runs even after a failed assertion. It closes both LAN clients, clears
			// the selected device and stops the gateway, so later tests do not inherit them.
			other.close();
			dropLanClients();
			GlobalData.device = null;
			gateway.stop();
		}
	}

	@Test
	public void eachScreenOpensTheDeviceTimersAndInfo() throws Exception {
		// screen, device type, timer button, info button, the timer screen's "single"
		Object[][] screens = { { Light_Activity.class, 1, R.id.time, R.id.device_msg_light, 4 },
				{ PlugcontrolActivity.class, 3, R.id.timer, R.id.device_info, 1 },
				{ Light_CActivity.class, 4, R.id.iv_time, R.id.iv_device_msg, 1 },
				{ Light_CWActivity.class, 13, R.id.iv_time, R.id.iv_device_msg, 1 },
				{ Curtain_Activity.class, 16, R.id.curtain_time, R.id.curtain_info, 1 } };
		// For each row: opens the screen, presses the timer button and then the info button, and
		// checks each started intent's class and device_id.
		for (Object[] s : screens) {
			Device d = device((Integer) s[1]);
			// Each row's first cell is an Activity class, so the unchecked cast holds for every
			// row of the table.
			@SuppressWarnings("unchecked")
			Activity screen = open((Class<Activity>) s[0], d);
			screen.findViewById((Integer) s[2]).performClick();
			Intent timers = shadowOf(screen).getNextStartedActivity();
			assertEquals(TimerActivity.class.getName(), timers.getComponent().getClassName());
			assertEquals(d.id, timers.getStringExtra("device_id"));
			// The int is boxed, so the values are compared as Integers. A missing "single" extra
			// reads as 0, which matches no row, so a missing extra fails.
			assertEquals(s[4], timers.getIntExtra("single", 0));
			screen.findViewById((Integer) s[3]).performClick();
			Intent info = shadowOf(screen).getNextStartedActivity();
			assertEquals(Device_MsgActivity.class.getName(), info.getComponent().getClassName());
			assertEquals(d.id, info.getStringExtra("device_id"));
		}
	}
}
