package com.prirolia.newsmarthome_android;

import static org.junit.Assert.*;

import com.prirolia.config.bean.LanServerCmd;
import com.prirolia.global.GlobalData;
import com.prirolia.protocol.object.Power;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.LightCWDevice;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** How the control screens read a gateway's status frame: the kind of device is the SN's first byte. */
@RunWith(RobolectricTestRunner.class)
public class ParActivityTest {

	@After
	public void tearDown() {
		// infos is shared static state; a device left here would be matched by the next test's
		// frames.
		GlobalData.infos.clear();
	}

	@Test
	public void lanStatusIsDecodedByTheDeviceKind() {
		ParActivity screen = Robolectric.buildActivity(ParActivity.class).setup().get();
		// The kind is read from the SN's first byte: "03" is a plug, "0D" a warm/cold light, "10"
		// a curtain.
		Device plug = new Device("03000000000021", "00A1B2C3D4E501", "Plug", null, false,
				new ArrayList<>(Arrays.asList(new Power(0, false))));
		LightCWDevice cw = new LightCWDevice("0D000000000041", "00A1B2C3D4E501", "CW", null);
		Device curtain = new Device("10000000000071", "00A1B2C3D4E501", "Curtain", null, false,
				new ArrayList<>(Arrays.asList(new Power(0, false), new Power(1, false))));
		GlobalData.infos.addAll(Arrays.asList(plug, cw, curtain));

		// plug: the second status byte is the power
		screen.lanReceiveControlResult(status(plug, 0x80, 0x80));
		assertTrue(plug.online && plug.isPower());
		// 0x00 in the second byte turns the plug off.
		screen.lanReceiveControlResult(status(plug, 0x80, 0x00));
		assertFalse(plug.isPower());

		// warm/cold light: power, brightness, colour temperature, mode and a spare byte
		screen.lanReceiveControlResult(status(cw, 0x80, 9, 63, 2, 0));
		assertTrue(cw.isPower());
		assertEquals(Arrays.asList(9, 63, 2), Arrays.asList(cw.brightness, cw.colortemp, cw.mode));
		screen.lanReceiveControlResult(status(cw, 0x00, 1, 1, 1)); // not five bytes: left as it was
		assertEquals(9, cw.brightness);

		// curtain: 0x80 runs way 0 (closing), 0x40 way 1 (opening), anything else stops it
		screen.lanReceiveControlResult(status(curtain, 0x40, 0x40));
		assertTrue(!curtain.power.get(0).on && curtain.power.get(1).on);
		screen.lanReceiveControlResult(status(curtain, 0x80, 0x80));
		assertTrue(curtain.power.get(0).on && !curtain.power.get(1).on);
		screen.lanReceiveControlResult(status(curtain, 0x20, 0x20));
		// 0x20 matches neither way, so both are off and the curtain stops.
		assertFalse(curtain.isPower());
	}

	private static LanServerCmd status(Device d, int... bytes) {
		// Each int is cut to a byte, so 0x80 is stored as -128.
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) bytes[i];
		return new LanServerCmd(0x0A, d.id, b, null);
	}
}
