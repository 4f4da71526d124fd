/*
 * Drives Air_MainActivity and Air_PowerInfoActivity offline under Robolectric. Each test seeds
 * GlobalData with one TranDevice of type 254 whose devdata is a hex state, opens the screen for
 * it, and reads the screen's labels and the shared GlobalData.set_air array. The first test checks
 * which action code (index 12) and field bytes each control writes. The second checks that states
 * of two lengths give the same power readings.
 */
package com.prirolia.activities.air;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.custom_view.RotatView;
import com.prirolia.global.GlobalData;
import com.prirolia.protocol.object.device.TranDevice;
import com.prirolia.util.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The set_air action bytes of the WiFi air conditioner and the power data decoding, offline. */
@RunWith(RobolectricTestRunner.class)
public class AirRulesTest {

	static final String ID = "00FFFFFFFFFFA9";

	/** A 32-byte state: the 28-byte fields 4 bytes later (room 25, heating, 26, high, on with bit 1). */
	static final String STATE32 = "00000000" + "7D0000040A03" + "00000000000000" + "03" + "000000"
			+ "10270000" + "8813" + "9808" + "E803" + "00";

	@After
	public void forget() {
		GlobalData.clearDeviceInfos();
	}

	/**
	 * Empties the list so the screen's lookup by id finds only this device, and marks it paired so
	 * the screen does not open the pairing dialog that an unpaired unit gets.
	 */
	static <T extends android.app.Activity> T open(Class<T> screen, String devdata) {
		GlobalData.clearDeviceInfos();
		TranDevice d = new TranDevice(ID, null, "Air", "Room", true, devdata);
		// The constructor takes no type, so the type is set afterwards.
		d.type = 254;
		GlobalData.getInfos().add(d);
		MyApplication.sPreferenceUtil.setIs_Pairing(ID, true);
		return Robolectric.buildActivity(screen, new Intent().putExtra("device_id", ID)).setup().get();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void eachControlSetsItsActionByte() {
		Air_MainActivity screen = open(Air_MainActivity.class, STATE32);
		assertEquals("Heating", text(screen, R.id.iv_air_model));
		assertEquals("High", text(screen, R.id.iv_air_windspeed));
		assertEquals("Room temperature: 25℃", text(screen, R.id.tv_indoor_tp));
		// Read only once, so the checks below depend on the screen writing into this same array
		// rather than replacing it.
		byte[] s = GlobalData.set_air;
		// For example, the first row opens the mode menu, picks dehumidify, and expects action 3
		// at index 12 and the value 2 at index 3.
		Object[][] cases = { // button, popup item, action, {index, value}
				{ R.id.iv_air_model, R.id.iv_air_remove_wet, 3, new int[] { 3, 2 } },
				{ R.id.iv_air_windspeed, R.id.iv_air_wind_speed_low, 4, new int[] { 5, 1 } },
				{ R.id.iv_air_move_wind, R.id.iv_air_move_wind_left_right, 5, new int[] { 7, 1, 6, 0, 8, 0 } },
				{ R.id.iv_air_move_wind, R.id.iv_air_move_wind_up_down, 6, new int[] { 6, 1, 7, 0, 8, 1 } } };
		for (Object[] c : cases) {
			AirScreensTest.choose(screen, (Integer) c[0], (Integer) c[1]);
			assertEquals(c[2], (int) s[12]);
			int[] v = (int[]) c[3];
			// v holds index/value pairs, so it steps by two.
			for (int i = 0; i < v.length; i += 2)
				assertEquals(v[i + 1], s[v[i]]);
		}
		RotatView dial = screen.findViewById(R.id.setC);
		// Setting the dial and calling degreeChange directly skips touch handling. The action code
		// depends on whether the new value is above or below the one held before.
		dial.setCurrentValue(12);
		screen.degreeChange(0, true);
		assertEquals(1, s[12]); // up from 10
		dial.setCurrentValue(11);
		screen.degreeChange(0, true);
		assertEquals(2, s[12]); // down from 12
		assertEquals(11, s[4]);
		screen.findViewById(R.id.onB).performClick();
		assertEquals(0, s[12]);
		assertEquals(2, s[13]); // only the power bit of 3 cleared
	}

	@Test
	public void powerDataOfBothStateLengths() {
		// The shorter state lacks the four leading bytes of STATE32. Expecting identical readings
		// and index 4 from both shows that the decoding follows the state's length.
		String[] states = { "7D0000010A" + "000000000000000000000000" + "10270000" + "8813" + "9808" + "E803" + "00",
				STATE32 };
		for (String state : states) {
			Air_PowerInfoActivity screen = open(Air_PowerInfoActivity.class, state);
			assertEquals("100.000", text(screen, R.id.txt_kwh));
			assertEquals("0.500", text(screen, R.id.txt_w));
			assertEquals("1.000", text(screen, R.id.txt_a));
			assertEquals("220.0", text(screen, R.id.txt_v));
			assertEquals(10, GlobalData.set_air[4]);
		}
	}
}
