/*
 * Logs in on MainActivity, waits for the room's device list, then uses openEach to tap every row
 * and check the started screen against the device's type. The air conditioner's row then gets
 * three long presses through longPress: add to favourites, rename, delete. Each action is checked
 * by polling GlobalData until the answer arrives. Finally the bedroom is chosen in
 * RoomThumbnailActivity, the list is refreshed, and openEach runs again on the new room.
 */
package com.prirolia.adapter;

import static com.prirolia.testsupport.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.brasavik.smart.R;
import com.prirolia.activities.air.Air_MainActivity;
import com.prirolia.activities.camera.Camera_VideoActivity;
import com.prirolia.activities.curtain.Curtain_Activity;
import com.prirolia.activities.light.*;
import com.prirolia.activities.safe_setking.Safe_StausHistoryActivity;
import com.prirolia.global.GlobalData;
import com.prirolia.newsmarthome_android.Device_MsgActivity;
import com.prirolia.newsmarthome_android.MainActivity;
import com.prirolia.newsmarthome_android.RoomThumbnailActivity;
import com.prirolia.protocol.object.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The room's device list opens each kind's control screen with the device id; long press adds a favourite, renames, deletes. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListAdapterTest {

	@After
	public void tearDown() throws Exception {
		// GlobalData is static and this test changes it, so reset runs after each test.
		reset();
	}

	/** Long-presses the row and picks the option of the choice dialog; returns the dialog it opens. */
	static Dialog longPress(View row, int option) {
		// After the long press the choice dialog is the latest dialog, and its options are read
		// from it.
		row.findViewById(R.id.lin_back).performLongClick();
		ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		// performItemClick needs the option's laid-out child; both the position and the id are the
		// option index.
		options.performItemClick(options.getChildAt(option), option, option);
		// When the picked option opens no dialog, this is still the choice dialog; the favourite
		// step ignores the return value.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void eachDeviceOpensItsScreenAndLongPressActs() throws Exception {
		// Set before the activity is built, so the value is in place during its creation.
		GlobalData.path_name = "BrasaVik";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		login(main, PASSWORD);
		ListView list = main.findViewById(R.id.listView0);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Also returns the row index of the type-5 device used by the three long presses below.
		int air = openEach(main, list);
		// The size is taken before adding, so the new favourite is expected at index normals, the
		// end of the list.
		int normals = GlobalData.normalList.size();
		// The id is captured now so the delete step can check it is gone from
		// GlobalData.getInfos().
		String id = device(5).id;
		longPress(list.getAdapter().getView(air, null, list), 0);
		waitFor(() -> GlobalData.normalList.size() == normals + 1);
		assertEquals(id, GlobalData.normalList.get(normals).devid);

		Device before = device(5);
		Dialog rename = longPress(list.getAdapter().getView(air, null, list), 1);
		((EditText) rename.findViewById(R.id.tv_change_name)).setText("Hall air");
		rename.findViewById(R.id.btn_enter).performClick();
		// The rename counts as done only once device(5) returns a different object carrying the
		// new name, not the old object.
		waitFor(() -> device(5) != before && "Hall air".equals(device(5).name)); // the cloud's answer

		longPress(list.getAdapter().getView(air, null, list), 2).findViewById(R.id.btn_enter).performClick();
		waitFor(() -> GlobalData.getInfos().stream().noneMatch(d -> d.id.equals(id)));

		RoomThumbnailActivity thumbs = Robolectric.buildActivity(RoomThumbnailActivity.class).setup().get();
		GridView grid = thumbs.findViewById(R.id.gridView);
		// Position 2 of the grid is the bedroom; the refresh below reloads the main list for it.
		grid.getAdapter().getView(2, null, grid).performClick(); // the bedroom
		main.findViewById(R.id.title_refresh).performClick();
		// openEach returning below zero means no type-5 row is left in this room; groupid "g2" is
		// checked on the last tapped device.
		waitFor(() -> list.getAdapter().getCount() > 0 && openEach(main, list) < 0 && "g2".equals(GlobalData.device.groupid));
	}

	/** Taps each row of the room's list and checks the screen it opens; returns the air conditioner's row. */
	static int openEach(MainActivity main, ListView list) {
		// Pairs of device type and expected screen; types 5, 10 and 254 all open Air_MainActivity,
		// and a row whose type is absent is tapped but not checked.
		Object[][] want = { { 3, PlugcontrolActivity.class }, { 9, Device_MsgActivity.class }, { 1, Light_Activity.class },
				{ 15, Light_RGBActivity.class }, { 5, Air_MainActivity.class }, { 255, Camera_VideoActivity.class },
				{ 4, Light_CActivity.class }, { 13, Light_CWActivity.class }, { 6, Light_RGB_CWActivity.class },
				{ 16, Curtain_Activity.class }, { 10, Air_MainActivity.class }, { 254, Air_MainActivity.class },
				{ 21, Safe_StausHistoryActivity.class }, { 22, Safe_StausHistoryActivity.class },
				{ 26, Safe_StausHistoryActivity.class } };
		// Stays at -1 when no row has type 5; with several type-5 rows, the last one wins.
		int air = -1; // not a favourite yet
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The tap is expected to set GlobalData.device to the row's device and to start one
			// activity, which the next line consumes.
			list.getAdapter().getView(i, null, list).findViewById(R.id.lin_back).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			Device d = GlobalData.device;
			air = d.type == 5 ? i : air;
			// The types in want are all distinct, so at most one entry asserts for each row.
			for (Object[] w : want)
				if ((int) w[0] == d.type) {
					assertEquals(d.id, next.getStringExtra("device_id"));
					assertEquals(((Class<?>) w[1]).getName(), next.getComponent().getClassName());
				}
		}
		return air;
	}
}
