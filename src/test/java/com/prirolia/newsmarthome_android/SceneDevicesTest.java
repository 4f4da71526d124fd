/*
 * Exercises SaveSenceActivity on a newly created scene. openANewScene logs in, rebuilds
 * GlobalData.rooms from each device's place, creates a uniquely named scene over the connection
 * and opens the scene screen on it. add follows the path a user takes to put a device in the
 * scene: the last row's add button, SenceAddDeviceActivity, the device's row and then that kind's
 * dialog. It then waits until both the adapter's list and the list's rows have grown by one. The
 * tests read back the stored control values for each type number, or edit and remove rows;
 * tearDown resets shared state.
 */
package com.prirolia.newsmarthome_android;

import static com.prirolia.testsupport.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.adapter.SceneDeviceAdapter;
import com.prirolia.entity.Room;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.protocol.cmd.client.CMD2E_AddScene;
import com.prirolia.protocol.object.SceneDeviceInfo;
import com.prirolia.protocol.object.SceneMode;
import com.prirolia.protocol.object.device.AirType5Device;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.LightCWDevice;
import com.prirolia.protocol.object.device.LightRGBDevice;
import com.prirolia.protocol.object.device.TranDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A scene's devices: added through each kind's dialog, edited and removed, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // room for every row
public class SceneDevicesTest {

	/**
	 * Built once per test instance; login goes through this screen.
	 */
	private final ParActivity home = Robolectric.buildActivity(ParActivity.class).setup().get();
	private ActivityController<SaveSenceActivity> saveCtl;
	private ListView rows;

	@Before
	public void openANewScene() throws Exception {
		login(home, PASSWORD);
		// Only the two listed place names get rooms, so a device whose place is neither ends up in
		// no room.
		GlobalData.rooms = new ArrayList<Room>(); // as the home screen builds them
		for (String place : new String[] { "Living room", "Bedroom" }) {
			Room room = new Room();
			room.setRoomName(place);
			List<Device> in = new ArrayList<Device>();
			for (Device d : GlobalData.getInfos())
				if (place.equals(d.place))
					in.add(d);
			room.setDeviceList(in);
			GlobalData.rooms.add(room);
		}
		// nanoTime makes the name unique, so the wait below cannot match a scene left over from an
		// earlier run.
		String name = "Test " + System.nanoTime();
		PublicCmdHelper.getInstance().sendCmd(new CMD2E_AddScene(new SceneMode(null, 9, 1, name)));
		// While no scene exists, last() returns an empty SceneMode, so the poll can run before the
		// list fills without an index error.
		waitFor(() -> name.equals(last().name));
		saveCtl = Robolectric.buildActivity(SaveSenceActivity.class, new Intent().putExtra("sence_name", last())).setup();
		rows = saveCtl.get().findViewById(R.id.choose_device_lv);
		// The screen must show the name of the scene passed in the "sence_name" extra.
		assertEquals(name, ((TextView) saveCtl.get().findViewById(R.id.tv_sence_model)).getText().toString());
	}

	private static SceneMode last() {
		return GlobalData.sceneModes.isEmpty() ? new SceneMode() : GlobalData.sceneModes.get(GlobalData.sceneModes.size() - 1);
	}

	private List<SceneDeviceInfo> held() {
		return ((SceneDeviceAdapter) rows.getAdapter()).getList();
	}

	/**
	 * Returns the first held device of that type number; if there is none it throws, so a failed
	 * add reports the type it was missing.
	 */
	private Device inScene(int type) {
		for (SceneDeviceInfo d : held())
			if (d.ctrlinfo.type == type)
				return d.ctrlinfo;
		throw new AssertionError("not in the scene: " + type);
	}

	/** The add row, the device's row on its room's page, the dialog, then back to the scene. */
	private void add(int type, Consumer<Dialog> set) throws Exception {
		int n = held().size();
		// The add button sits in the last child. The list always has one more child than held
		// devices, which is why the wait below expects n + 2 rows for n + 1 devices.
		rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.sence_add).performClick();
		SenceAddDeviceActivity pick = Robolectric.buildActivity(SenceAddDeviceActivity.class,
				shadowOf(saveCtl.get()).getNextStartedActivity()).setup().get();
		ViewPager pager = pick.findViewById(R.id.viewPager);
		String name = device(type).name;
		View row = null;
		// Every child of every pager page is compared with the device's name, and the last match
		// wins.
		for (int p = 0; p < pager.getChildCount(); p++) {
			ViewGroup page = (ViewGroup) pager.getChildAt(p);
			for (int i = 0; i < page.getChildCount(); i++)
				if (name.equals(((TextView) page.getChildAt(i).findViewById(R.id.tv_device_name)).getText().toString()))
					row = page.getChildAt(i);
		}
		row.findViewById(R.id.lin_nonull).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		set.accept(dialog);
		dialog.findViewById(R.id.btn_confirm).performClick();
		waitFor(pick::isFinishing);
		// Pausing and resuming makes the scene screen refresh as it would on returning from the
		// picker.
		saveCtl.pause().resume();
		waitFor(() -> held().size() == n + 1 && rows.getChildCount() == n + 2);
	}

	private static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	@After
	public void tearDown() throws Exception {
		reset();
	}

	@Test
	public void addsADeviceOfEachKind() throws Exception {
		add(3, d -> click(d, R.id.btn_open));
		assertTrue(inScene(3).isPower());
		add(13, d -> {
			click(d, R.id.btn_open);
			((SeekBar) d.findViewById(R.id.seek_light)).setProgress(60); // * 0.15 = 9
			((SeekBar) d.findViewById(R.id.seek_color_temp)).setProgress(50); // * 1.27 = 63
		});
		LightCWDevice cw = (LightCWDevice) inScene(13);
		assertTrue(cw.isPower());
		assertEquals(9, cw.brightness);
		assertEquals(63, cw.colortemp);
		add(15, d -> {
			click(d, R.id.btn_open);
			click(d, R.id.iv_reduce); // stays at 0
			click(d, R.id.iv_add);
			click(d, R.id.iv_add);
			View colours = d.findViewById(R.id.color_view); // a touch half way along the hues: cyan
			// The looper is idled first so the colour view has been laid out and its width is not
			// zero before the touch at half that width.
			ShadowLooper.idleMainLooper();
			colours.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, colours.getWidth() / 2f, 5, 0));
		});
		LightRGBDevice rgb = (LightRGBDevice) inScene(15);
		assertEquals(2, rgb.mode);
		assertEquals(1, rgb.freq); // speed 0 is sent as 1
		assertEquals(Arrays.asList(0, 255), Arrays.asList(rgb.r, rgb.g));
		add(6, d -> {
			click(d, R.id.btn_cw_switch);
			click(d, R.id.btn_open);
			((SeekBar) d.findViewById(R.id.seek_light_cw)).setProgress(100);
		});
		LightRGBDevice rgbcw = (LightRGBDevice) inScene(6);
		assertTrue(rgbcw.power.get(0).on);
		assertFalse(rgbcw.power.get(1).on);
		assertEquals(15, rgbcw.brightness1);
		add(16, d -> click(d, R.id.btn_close));
		assertFalse(inScene(16).power.get(0).on);
		assertTrue(inScene(16).power.get(1).on);
		add(5, d -> {
			click(d, R.id.iv_tp_up); // starts at 8 (24 degrees), on
			click(d, R.id.iv_movew_up);
		});
		AirType5Device air = (AirType5Device) inScene(5);
		assertTrue(air.isPower());
		// One press up from the starting 8 gives 9.
		assertEquals(9, air.temp);
		assertEquals(3, air.mdirect);
		add(10, d -> click(d, R.id.btn_close));
		assertFalse(inScene(10).isPower());
		add(254, d -> click(d, R.id.iv_mode_up));
		// devdata is a hex string, two characters per byte, so 34 characters make 17 bytes.
		// Characters 0–1 are byte 0, 6–9 are bytes 3–4, and 26–27 are byte 13.
		String data = ((TranDevice) inScene(254)).devdata;
		assertEquals(34, data.length()); // the 17-byte set command: length code, mode 2, 24 degrees, on
		assertEquals("06", data.substring(0, 2));
		assertEquals("0208", data.substring(6, 10));
		assertEquals("01", data.substring(26, 28));
		assertEquals("Online On", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_online)).getText().toString());
	}

	@Test
	public void editsAndRemovesADevice() throws Exception {
		add(3, d -> click(d, R.id.btn_open));
		add(13, d -> click(d, R.id.btn_close));
		// A short click on a row opens the edit dialog with the stored state selected; saving
		// shows "Saved".
		rows.getChildAt(0).findViewById(R.id.lin_back).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		assertTrue(edit.findViewById(R.id.btn_open).isSelected());
		click(edit, R.id.btn_close);
		click(edit, R.id.btn_confirm);
		waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(inScene(3).isPower());
		saveCtl.pause().resume();
		// After the reload the row must show Off, so the edit was stored and not only changed in
		// the dialog.
		waitFor(() -> "Online Off".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_online)).getText().toString()));

		// A long click and btn_enter remove the row, which leaves the type 13 device as the only
		// one held.
		rows.getChildAt(0).findViewById(R.id.lin_back).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
		waitFor(() -> held().size() == 1 && rows.getChildCount() == 2);
		assertEquals(13, held().get(0).ctrlinfo.type);
		saveCtl.pause().resume();
		// The count must stay at one after a reload, so the removal was kept.
		waitFor(() -> rows.getChildCount() == 2 && held().size() == 1);
	}
}
