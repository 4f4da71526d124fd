/*
 * Drives the room screens after a login through the shared helpers. Choosing a room in the
 * thumbnail grid changes which device the home list opens. Add_RoomActivity refuses a name already
 * taken and stores the picture of the pager page being shown. RoomMsgActivity renames through
 * Modify_NameActivity, takes a new picture from a gallery result and deletes after a confirm
 * dialog. Every step waits on GlobalData collections that fill asynchronously, and tearDown resets
 * the shared state so later tests start from scratch.
 */
package com.prirolia.newsmarthome_android;

import static com.prirolia.testsupport.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.brasavik.smart.R;
import com.prirolia.entity.Room;
import com.prirolia.global.GlobalData;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Rooms: pick from thumbnails; add with a picture; rename, change picture, delete (and its refusals). */
@RunWith(RobolectricTestRunner.class)
public class RoomScreensTest {

	static { GlobalData.path_name = "BrasaVik"; }
	/**
	 * The field is set when JUnit creates the test instance, which happens once per test method
	 * and before logIn runs, so each test has its own main screen.
	 */
	private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

	@After
	public void tearDown() throws Exception {
		reset();
	}

	@Before
	public void logIn() throws Exception {
		login(main, PASSWORD);
		// The test later opens the second room, so it waits until at least two rooms have arrived.
		waitFor(() -> GlobalData.rooms.size() >= 2);
	}

	@Test
	public void pickAddRenameAndDelete() throws Exception {
		RoomThumbnailActivity thumbs = Robolectric.buildActivity(RoomThumbnailActivity.class).setup().get();
		GridView grid = thumbs.findViewById(R.id.gridView);
		grid.getAdapter().getView(2, null, grid).performClick(); // second room
		assertTrue(thumbs.isFinishing());
		main.findViewById(R.id.title_refresh).performClick(); // the home page shows the chosen room
		ListView list = main.findViewById(R.id.listView0);
		// The list fills only after the refresh, so the click is repeated inside waitFor until the
		// first row opens a device whose groupid is "g2".
		waitFor(() -> {
			list.getAdapter().getView(0, null, list).findViewById(R.id.lin_back).performClick();
			return "g2".equals(GlobalData.device.groupid);
		});

		Add_RoomActivity add = Robolectric.buildActivity(Add_RoomActivity.class).setup().get();
		((EditText) add.findViewById(R.id.add_room_et_roomname)).setText("Living room");
		add.findViewById(R.id.tv_save).performClick();
		// "Living room" already exists after login, so the first save must be refused with this
		// toast and must add no room.
		assertEquals(add.getString(R.string.room_existence), ShadowToast.getTextOfLatestToast()); // a name taken
		((ViewPager) add.findViewById(R.id.add_room_viewpager)).setCurrentItem(2); // the kitchen's picture
		((EditText) add.findViewById(R.id.add_room_et_roomname)).setText("Garage");
		add.findViewById(R.id.tv_save).performClick();
		// The new room appears asynchronously, so its lookup is polled rather than read once.
		waitFor(() -> findRoom("Garage") != null);

		Room garage = findRoom("Garage");
		// The resource comes from the pager page shown (index 2), not from the name typed, and the
		// decoded bitmap is cached under the room's id.
		assertEquals(R.drawable.img_room_kitchen, garage.getResId());
		assertNotNull(GlobalData.roomBitMap.get(garage.getId()));

		// a rename alone keeps the room's picture
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each RoomMsgActivity finds the room it edits from the roomId extra.
		RoomMsgActivity shed = Robolectric.buildActivity(RoomMsgActivity.class,
				new Intent().putExtra("roomId", garage.getId())).setup().get();
		rename(shed, "Shed");
		shed.findViewById(R.id.tv_save).performClick();
		waitFor(() -> "Shed".equals(garage.getRoomName()));
		assertNotNull(GlobalData.roomBitMap.get(garage.getId()));

		// rename and a new picture from the gallery
		RoomMsgActivity msg = Robolectric.buildActivity(RoomMsgActivity.class,
				new Intent().putExtra("roomId", garage.getId())).setup().get();
		rename(msg, "Workshop");
		// Clicking the picture opens a popup whose tv_photo entry starts the gallery pick, which
		// is captured as the next started intent.
		msg.findViewById(R.id.modify_room_pic).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_photo).performClick();
		Intent pick = shadowOf(msg).getNextStartedActivity();
		File picked = new File(Environment.getExternalStorageDirectory() + "/BrasaVik", garage.getId() + ".jpeg");
		// The result below carries an empty intent, so the only place the new picture can come
		// from is this 40 by 20 JPEG, written at the path built from the room's id.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpeg", picked);
		shadowOf(msg).receiveResult(pick, Activity.RESULT_OK, new Intent());
		msg.findViewById(R.id.tv_save).performClick();
		waitFor(() -> "Workshop".equals(garage.getRoomName()) && msg.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
		// A width of 40 shows that the cached bitmap was replaced by the file written above.
		assertEquals(40, GlobalData.roomBitMap.get(garage.getId()).getWidth());

		RoomMsgActivity del = Robolectric.buildActivity(RoomMsgActivity.class, new Intent().putExtra("roomId", garage.getId())).setup().get();
		del.findViewById(R.id.btn_delete_room).performClick();
		shadowOf(org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.clickOn(R.id.timer_delete_confirm);
		// Deletion is confirmed in the dialog and then polled until no room has the name
		// "Workshop".
		waitFor(() -> findRoom("Workshop") == null);

		// a room with devices is refused
		RoomMsgActivity living = Robolectric.buildActivity(RoomMsgActivity.class,
				new Intent().putExtra("roomId", findRoom("Living room").getId())).setup().get();
		living.findViewById(R.id.btn_delete_room).performClick();
		shadowOf(org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOn(R.id.timer_delete_confirm);
		// "Living room" still holds devices, so confirming the delete only shows this toast.
		assertEquals(living.getString(R.string.if_del_room_please_del_dev), ShadowToast.getTextOfLatestToast());
	}

	/** Edits the name on the screen that the room's name opens. */
	private static void rename(RoomMsgActivity msg, String to) {
		// Modify_NameActivity is built from the intent the room screen started. Because the two
		// activities are built separately, its result code and intent are handed back with
		// receiveResult so the room screen sees the new name.
		msg.findViewById(R.id.modify_room_name).performClick();
		Modify_NameActivity name = Robolectric.buildActivity(Modify_NameActivity.class, shadowOf(msg).getNextStartedActivity()).setup().get();
		((EditText) name.findViewById(R.id.modify_name_roomname)).setText(to);
		name.findViewById(R.id.tv_save).performClick();
		shadowOf(msg).receiveResult(name.getIntent(), shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
	}

	private static Room findRoom(String name) {
		// This is a linear scan that returns the first room with that name, or null. If names
		// repeat, the iteration order of the map's values decides which room is returned.
		for (Room r : GlobalData.roomHashMap.values())
			if (name.equals(r.getRoomName()))
				return r;
		return null;
	}
}
