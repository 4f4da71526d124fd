/*
 * Runs the air conditioner screens end to end. Before each test it logs in, and after each test
 * reset clears the session. Each test opens a screen for the device that device(type) returns,
 * acts on its controls through control(action, type), and usually logs in again so the refreshed
 * device list shows what the server stored. The local helpers drag a RotatView, pick from a popup
 * menu and toggle power. Type 10 instead uses a GatewayServer found over UDP and checks the status
 * bytes the gateway holds.
 */
package com.prirolia.activities.air;

import static com.prirolia.testsupport.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.config.socket.LanSocketClient;
import com.prirolia.custom_view.RotatView;
import com.prirolia.global.GlobalData;
import com.prirolia.netinfo.UdpServer;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.protocol.cmd.client.CMD08_ControlDevice;
import com.prirolia.protocol.object.device.AirType5Device;
import com.prirolia.protocol.object.device.AirTypeADevice;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.TranDevice;
import com.prirolia.util.MyApplication;
import com.prirolia.util.TurntableView2;
import com.prirolia.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.gateway.GatewayServer;

/** The air conditioner screens against the cloud and gateway stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AirScreensTest {

	/**
	 * This screen is built with each test instance. It is used for logging in and for the
	 * WifiManager in the gateway test.
	 */
	private final ParActivity home = Robolectric.buildActivity(ParActivity.class).setup().get();

	@Before
	public void logIn() throws Exception {
		login(home, PASSWORD);
	}

	@After
	public void tearDown() throws Exception {
		reset(); // no live session left for the next class's screens
	}

	/** Drags the dial a quarter turn, clockwise or back. */
	static void turn(RotatView dial, boolean up) {
		// The two points lie a radius of 50 px to the right of the centre and below it. Because
		// screen y grows downward, going right to below is a clockwise quarter turn, and up picks
		// that order.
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
		// The menu is the latest popup window the application opened, which is the one the button
		// just showed. The item is looked up inside its content view.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(item).performClick();
	}

	static byte[] state() {
		// This is the type 254 device's devdata as GlobalData now holds it, so it changes only
		// after the device list is refreshed.
		return Util.hexStringToBytes(((TranDevice) device(254)).devdata);
	}

	/** Switches the unit off and on again (at least), ending on. */
	static void powerOn(View power, int type) throws Exception {
		// The loop runs at least twice and continues until the button is selected. Starting off,
		// it goes on, off, on in three clicks; starting on, it goes off, on in two. Each click
		// must flip the selection.
		for (int n = 0; n < 2 || !power.isSelected(); n++) {
			boolean on = !power.isSelected();
			control(power::performClick, type);
			assertEquals(on, power.isSelected());
		}
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void wifiAirConditionerIsControlledThroughTheCloud() throws Exception {
		// Marking the unit paired keeps the pairing dialog from opening, so the controls can be
		// used at once.
		MyApplication.sPreferenceUtil.setIs_Pairing(device(254).id, true);
		Air_MainActivity screen = open(Air_MainActivity.class, device(254));
		powerOn(screen.findViewById(R.id.onB), 254);
		// Bit 0 of index 13 is the power bit that AirRulesTest shows the power button clearing.
		assertEquals(1, state()[13] & 1);
		RotatView dial = screen.findViewById(R.id.setC);
		control(() -> turn(dial, false), 254);
		assertEquals(2, state()[12]); // down
		assertEquals(dial.getCurrentValue(), state()[4]);
		control(() -> choose(screen, R.id.iv_air_model, R.id.iv_air_make_hot), 254);
		control(() -> choose(screen, R.id.iv_air_windspeed, R.id.iv_air_wind_speed_high), 254);
		control(() -> choose(screen, R.id.iv_air_move_wind, R.id.iv_air_move_wind_up_down), 254);
		assertEquals("Heating", text(screen, R.id.iv_air_model));
		assertEquals("High", text(screen, R.id.iv_air_windspeed));
		// After the refresh, b holds the stored mode (3), speed (5), swing (6) and last action
		// (12). These are the same indexes AirRulesTest checks.
		login(screen, PASSWORD); // a later query of the stand-in
		byte[] b = state();
		assertEquals(4, b[3]);
		assertEquals(3, b[5]);
		assertEquals(1, b[6]);
		assertEquals(6, b[12]);
		// The same checks on a new screen show that it reads the stored state back, not state kept
		// by the first screen.
		Air_MainActivity again = open(Air_MainActivity.class, device(254)); // shows the unit's 28-byte state
		assertEquals("High", text(again, R.id.iv_air_windspeed));
		assertEquals(again.getString(R.string.air_move_wind_manual), text(again, R.id.iv_air_move_wind));
	}

	@Test
	public void type5AirConditionerIsControlledThroughTheCloud() throws Exception {
		// The unit is deliberately unpaired, so the null dialog below shows that type 5 never
		// offers pairing.
		MyApplication.sPreferenceUtil.setIs_Pairing(device(5).id, false);
		Air_MainActivity screen = open(Air_MainActivity.class, device(5));
		assertNull(ShadowDialog.getLatestDialog()); // no pairing offered: the screen has none for type 5
		assertEquals(View.GONE, screen.findViewById(R.id.layout_wind).getVisibility());
		powerOn(screen.findViewById(R.id.onB), 5);
		RotatView dial = screen.findViewById(R.id.setC);
		control(() -> turn(dial, false), 5);
		control(() -> choose(screen, R.id.iv_air_model, R.id.iv_air_make_hot), 5);
		control(() -> choose(screen, R.id.iv_air_windspeed, R.id.iv_air_wind_speed_high), 5);
		// The setpoint label is the dial value plus 16, so a dial at 9 shows "25". The device's
		// temp field keeps the bare dial value.
		assertEquals(dial.getCurrentValue() + 16 + "", text(screen, R.id.setT));
		assertEquals("Heating", text(screen, R.id.iv_air_model));
		login(screen, PASSWORD);
		AirType5Device a = (AirType5Device) device(5);
		assertTrue(a.isPower());
		assertEquals(dial.getCurrentValue(), a.temp);
		assertEquals(4, a.mode);
		assertEquals(3, a.speed);
	}

	@Test
	public void type10AirConditionerGoesThroughTheGatewayOnTheLocalNetwork() throws Exception {
		Device air = device(10), hub = device(9);
		// The gateway takes the hub's id minus its first two characters, its apmac and a loopback
		// address, which lets the test tell when the app has adopted that address.
		GatewayServer gateway = new GatewayServer(hub.id.substring(2), hub.netinfo.apmac, "127.0.0.2");
		byte[] state = new byte[28];
		state[20] = 40; // its energy meter, which a control leaves as it is
		gateway.putDevice(air.id, state);
		gateway.start(220);
		try {
			// The Wi-Fi connection is given a BSSID before the UDP server starts listening for
			// announcements.
			WifiManager wifi = (WifiManager) home.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setBSSID("a1:b2:c3:d4:e5:f0");
			shadowOf(wifi).setConnectionInfo(info);
			UdpServer.getInstance(wifi).startUdp();
			// The announcement repeats until the hub's devip in the app becomes the gateway's
			// address, which proves the app received the announcement.
			waitFor(() -> {
				gateway.announce(GatewayServer.UDP_PORT);
				return "127.0.0.2".equals(device(9).netinfo.devip);
			});
			dropLanClients();
			// Earlier LAN clients are dropped first, so the hub's id maps only to this fresh
			// client, which is not yet connected.
			GlobalData.tcps.put(hub.id, new LanSocketClient()); // the gateway's client, still connecting
			GlobalData.device = air; // as the device list sets it
			MyApplication.sPreferenceUtil.setIs_Pairing(air.id, true);
			Air_MainActivity screen = open(Air_MainActivity.class, air);
			View power = screen.findViewById(R.id.onB);
			power.performClick();
			// waitFor is needed because the command goes through the LAN client asynchronously.
			// The value 33 is checked again after a later change at the end.
			waitFor(() -> gateway.getStatus(air.id)[13] == 33 && power.isSelected());
			RotatView dial = screen.findViewById(R.id.setC);
			turn(dial, false);
			waitFor(() -> gateway.getStatus(air.id)[12] == 2 && gateway.getStatus(air.id)[4] == dial.getCurrentValue());
			choose(screen, R.id.iv_air_model, R.id.iv_air_make_hot);
			waitFor(() -> gateway.getStatus(air.id)[3] == 4 && "Heating".equals(text(screen, R.id.iv_air_model)));
			choose(screen, R.id.iv_air_windspeed, R.id.iv_air_wind_speed_high);
			waitFor(() -> gateway.getStatus(air.id)[5] == 3);
			choose(screen, R.id.iv_air_move_wind, R.id.iv_air_move_wind_up_down);
			// mdirect is read from device(10), so this waits until the app has taken in the
			// gateway's reply as well.
			waitFor(() -> gateway.getStatus(air.id)[8] == 1 && ((AirTypeADevice) device(10)).mdirect == 1);
			// The control commands left the energy meter byte seeded at index 20 unchanged.
			assertEquals(40, ((AirTypeADevice) device(10)).ttpower, 0);
			Air_MainActivity again = open(Air_MainActivity.class, air); // the unit is on as it opens
			choose(again, R.id.iv_air_windspeed, R.id.iv_air_wind_speed_low);
			waitFor(() -> gateway.getStatus(air.id)[5] == 1);
			assertEquals(33, gateway.getStatus(air.id)[13]); // a change keeps it on
		} finally {
			// Cleanup runs even on failure, so later tests find no LAN clients, no current device
			// and no running gateway.
			dropLanClients();
			GlobalData.device = null;
			gateway.stop();
		}
	}

	@Test
	public void pairingTriesCodesAndSavesTheOneThatWorks() throws Exception {
		MyApplication.sPreferenceUtil.setIs_Pairing(device(254).id, false);
		Air_MainActivity main = open(Air_MainActivity.class, device(254));
		// Confirming starts Air_ConfigActivity, which is built from the intent the main screen
		// started.
		ShadowDialog.getLatestDialog().findViewById(R.id.timer_delete_confirm).performClick(); // "not paired": pair
		Air_ConfigActivity screen = Robolectric.buildActivity(Air_ConfigActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		screen.findViewById(R.id.ll_air_name).performClick();
		ListView brands = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.list_window);
		// Position 2 of the brand list is the third brand, "Brand 3".
		brands.performItemClick(null, 2, 2);
		assertEquals("Brand 3", text(screen, R.id.tv_air_name));
		screen.findViewById(R.id.iv_next).performClick(); // tries code 2 of brand 3: 21
		assertTrue(Air_ConfigActivity.is_pairing);
		assertEquals("2 / 10", text(screen, R.id.tv_start));
		// Saving ends pairing and finishes the screen; the code is then read back after logging in
		// again.
		control(screen.findViewById(R.id.btn_save)::performClick, 254);
		assertFalse(Air_ConfigActivity.is_pairing);
		assertTrue(screen.isFinishing());
		login(screen, PASSWORD);
		assertEquals(21, state()[1]);
		assertEquals(0, state()[2]);
	}

	@Test
	public void powerDataAndPrice() throws Exception {
		TranDevice d = (TranDevice) device(254);
		// The shorter state form is sent through CMD08 first, so the server holds it when the
		// power screen opens.
		d.devdata = "7D0000010A" + "000000000000000000000000" + "10270000" + "8813" + "9808" + "E803" + "00";
		control(() -> PublicCmdHelper.getInstance().sendCmd(new CMD08_ControlDevice(d)), 254);
		Air_PowerInfoActivity screen = open(Air_PowerInfoActivity.class, d);
		assertEquals("100.000", text(screen, R.id.txt_kwh));
		assertEquals("0.500", text(screen, R.id.txt_w));
		assertEquals("1.000", text(screen, R.id.txt_a));
		assertEquals("220.0", text(screen, R.id.txt_v));
		screen.findViewById(R.id.img_electricity_cost).performClick();
		Dialog price = ShadowDialog.getLatestDialog();
		((EditText) price.findViewById(R.id.tv_change_name)).setText("0.5");
		price.findViewById(R.id.btn_enter).performClick();
		// 100 kWh at a price of 0.5 gives a cost of 50.
		assertEquals("50", text(screen, R.id.txt_num));
		assertEquals(0.5f, MyApplication.sPreferenceUtil.getPrice(), 0);
		screen.findViewById(R.id.img_return).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void centralAirIsControlledThroughTheCloud() throws Exception {
		Air_CentralActivity screen = open(Air_CentralActivity.class, device(20));
		assertEquals("Cooling", text(screen, R.id.iv_air_model));
		powerOn(screen.findViewById(R.id.onB), 20);
		control(() -> choose(screen, R.id.iv_air_model, R.id.iv_air_make_hot), 20);
		control(() -> choose(screen, R.id.iv_air_windspeed, R.id.iv_air_wind_speed_high), 20);
		TurntableView2 dial = screen.findViewById(R.id.turntableView);
		control(() -> turn(dial, false), 20);
		assertEquals("Heating", text(screen, R.id.iv_air_model));
		assertEquals("High", text(screen, R.id.iv_air_windspeed));
		login(screen, PASSWORD);
		// Integer.toHexString gives lower case with no padding, so a dial at 9 gives 25, which
		// adds "19".
		assertEquals("000101001AA1B3A3" + Integer.toHexString(dial.getCurrentValue() + 16),
				((TranDevice) device(20)).devdata);
	}

	@Test
	public void dataPagesShowEnergyAndCost() throws Exception {
		Air_DataActivity screen = open(Air_DataActivity.class, device(10));
		// Running the main looper's queued tasks lets the screen fill its labels before they are
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals("13.0", text(screen, R.id.tv_els));
		assertEquals("220.0", text(screen, R.id.tv_ev));
		screen.findViewById(R.id.btn_cost).performClick();
		assertEquals("Electricity cost", text(screen, R.id.tv_data_cost));
		((EditText) screen.findViewById(R.id.et_one_cost)).setText("2");
		// 13.0 at 2 per unit gives 26.00, shown with two decimals.
		assertEquals("26.00", text(screen, R.id.tv_cost));
	}
}
