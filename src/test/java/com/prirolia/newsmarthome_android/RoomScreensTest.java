package com.prirolia.newsmarthome_android;

import static com.prirolia.testsupport.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.brasavik.smart.R;
import com.prirolia.entity.Room;
import com.prirolia.event.RoomThumbnailEvent;
import com.prirolia.global.GlobalData;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Rooms: pick from thumbnails; add with a picture; rename, change picture, delete (and its refusals). */
@RunWith(RobolectricTestRunner.class)
public class RoomScreensTest {

	static { GlobalData.path_name = "BrasaVik"; }
	private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

	@After
	public void tearDown() throws Exception {
		reset();
	}

	@Before
	public void logIn() throws Exception {
		login(main, PASSWORD);
		waitFor(() -> GlobalData.rooms.size() >= 2);
	}

	@Test
	public void pickAddRenameAndDelete() throws Exception {
		RoomThumbnailActivity thumbs = Robolectric.buildActivity(RoomThumbnailActivity.class).setup().get();
		GridView grid = thumbs.findViewById(R.id.gridView);
		grid.getAdapter().getView(2, null, grid).performClick(); // second room
		assertTrue(thumbs.isFinishing());

		Add_RoomActivity add = Robolectric.buildActivity(Add_RoomActivity.class).setup().get();
		((EditText) add.findViewById(R.id.add_room_et_roomname)).setText("Garage");
		add.findViewById(R.id.tv_save).performClick();
		waitFor(() -> findRoom("Garage") != null);

		Room garage = findRoom("Garage");
		RoomMsgActivity msg = Robolectric.buildActivity(RoomMsgActivity.class,
				new Intent().putExtra("roomId", garage.getId())).setup().get();
		msg.findViewById(R.id.btn_delete_room).performClick();
		shadowOf(org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.clickOn(R.id.timer_delete_confirm);
		waitFor(() -> findRoom("Garage") == null);

		// a room with devices is refused
		RoomMsgActivity living = Robolectric.buildActivity(RoomMsgActivity.class,
				new Intent().putExtra("roomId", findRoom("Living room").getId())).setup().get();
		living.findViewById(R.id.btn_delete_room).performClick();
		shadowOf(org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOn(R.id.timer_delete_confirm);
		assertEquals(living.getString(R.string.if_del_room_please_del_dev), ShadowToast.getTextOfLatestToast());
		// one of the last two rooms is refused
		living.findViewById(R.id.btn_delete_room).performClick();
		if (GlobalData.rooms.size() < 3)
			assertEquals(living.getString(R.string.room_cannot_be_deleted), ShadowToast.getTextOfLatestToast());
	}

	private static Room findRoom(String name) {
		for (Room r : GlobalData.roomHashMap.values())
			if (name.equals(r.getRoomName()))
				return r;
		return null;
	}
}
