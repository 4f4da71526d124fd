/*
 * Robolectric tests for the scene dialogs of SenceDialogUtil. Each test logs in and registers a
 * callback on the activity that stores the device echoed back in a CMD37 result in the field sent.
 * It then opens a dialog, clicks its buttons and compares the channel states that come back. open
 * builds the device and dialog, and confirm submits the dialog and reads the echo.
 */
package com.prirolia.util;

import static com.prirolia.testsupport.StandIns.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.ListView;

import com.brasavik.smart.R;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.protocol.cmd.server.CMD37_ServerAddSceneDeviceResult;
import com.prirolia.protocol.object.Power;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.LightRGBDevice;
import com.prirolia.protocol.object.device.SceneDevice;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The channel states the outlet and WiFi switch dialogs put in a scene (kinds the stand-in's home lacks). */
@RunWith(RobolectricTestRunner.class)
public class SenceDialogUtilTest {

	private final ParActivity screen = Robolectric.buildActivity(ParActivity.class).setup().get();
	private Device sent;

	@After
	public void tearDown() throws Exception {
		reset();
	}

	/**
	 * Builds a device with one Power per flag, in order, and an id that embeds the type (type 1
	 * gives "0100000000099"). Type 1 opens the outlet dialog and any other type opens the WiFi
	 * switch dialog.
	 */
	private Dialog open(int type, boolean... on) throws Exception {
		login(screen, PASSWORD);
		screen.setCallbackListerner(msg -> {
			// Only messages with this arg1 are captured, so other traffic leaves sent untouched.
			if (msg.arg1 == 55)
				sent = ((CMD37_ServerAddSceneDeviceResult) msg.obj).ctrlinfo; // the stand-in echoes what it was sent
		});
		ArrayList<Power> powers = new ArrayList<Power>();
		for (int i = 0; i < on.length; i++)
			powers.add(new Power(i, on[i]));
		Device d = new Device("0" + type + "00000000099", "00A1B2C3D4E501", "Switch", "Hall", true, powers);
		d.type = type;
		SenceDialogUtil util = new SenceDialogUtil(screen, d.name);
		util.device = d;
		util.sceneDevice = new SceneDevice("s1", true);
		// Setting isNew makes confirm send an add, which is answered with arg1 55; the RGB test
		// leaves it unset and listens for 59.
		util.isNew = true;
		if (type == 1)
			util.outLetSDialog();
		else
			util.WifiDialog();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Blocks until the callback has stored sent, then returns each channel's on flag in channel
	 * order.
	 */
	private boolean[] confirm(Dialog d) throws Exception {
		d.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> sent != null);
		boolean[] on = new boolean[sent.power.size()];
		for (int i = 0; i < on.length; i++)
			on[i] = sent.power.get(i).on;
		return on;
	}

	@Test
	public void outletDialogSendsOnlyTheChannelsTouched() throws Exception {
		Dialog d = open(1, false, true, false, true);
		d.findViewById(R.id.btn_confirm).performClick(); // nothing chosen: refused
		assertEquals("Choose a state first", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		// The buttons are numbered from 1, so these set channel 0 on and channel 1 off, while
		// channels 2 and 3 keep their initial false and true.
		d.findViewById(R.id.btn_open_1).performClick();
		d.findViewById(R.id.btn_closed_2).performClick();
		assertTrue(Arrays.equals(new boolean[] { true, false, false, true }, confirm(d)));
	}

	@Test
	public void wifiSwitchDialogHasARowPerChannel() throws Exception {
		Dialog d = open(2, false, false, true);
		ListView rows = d.findViewById(R.id.listView);
		// Rows are laid out asynchronously, so this waits for one row per Power.
		waitFor(() -> rows.getChildCount() == 3);
		rows.getChildAt(1).findViewById(R.id.btn_open).performClick();
		rows.getChildAt(2).findViewById(R.id.btn_close).performClick();
		// Row 0 is never clicked and keeps its false.
		assertTrue(Arrays.equals(new boolean[] { false, true, false }, confirm(d)));
	}

	@Test
	public void rgbDialogSavesAnUnchangedSpeedAsItWas() throws Exception {
		login(screen, PASSWORD);
		screen.setCallbackListerner(msg -> {
			if (msg.arg1 == 59)
				sent = ((CMD37_ServerAddSceneDeviceResult) msg.obj).ctrlinfo; // a modify's answer echoes it too
		});
		LightRGBDevice d = new LightRGBDevice("0F000000000099", "00A1B2C3D4E501", "Lamp", "Hall", 15);
		d.power = new ArrayList<Power>(Arrays.asList(new Power(0, true)));
		// The dialog's speed control is never touched, so confirming should echo back this same 4.
		d.freq = 4;
		SenceDialogUtil util = new SenceDialogUtil(screen, d.name);
		util.device = d;
		util.sceneDevice = new SceneDevice("s1", true);
		util.RGBDialog();
		confirm(ShadowDialog.getLatestDialog());
		assertEquals(4, ((LightRGBDevice) sent).freq);
	}
}
