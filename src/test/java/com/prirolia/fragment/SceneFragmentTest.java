/*
 * Drives the scene tab with Robolectric against a logged-in session. A ParActivity host holds the
 * SceneFragment, and its callback is routed to tab::dealSelection. Every check reads
 * GlobalData.sceneModes and the rows of the DragListView. Setup logs in, attaches the fragment,
 * wires the callback and calls refresh, which sends a scene-list query and blocks until a new list
 * has arrived and the rows match it. The tests run a scene, reorder by drag, create, edit and
 * delete through Add_SenceActivity, and check the renumbering after a delete; reset() runs after
 * each test.
 */
package com.prirolia.fragment;

import static com.prirolia.testsupport.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.custom_view.draglistview.DragListView;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.Add_SenceActivity;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.newsmarthome_android.SaveSenceActivity;
import com.prirolia.protocol.cmd.client.CMD08_ControlDevice;
import com.prirolia.protocol.cmd.client.CMD2E_AddScene;
import com.prirolia.protocol.cmd.client.CMD34_QuerySceneList;
import com.prirolia.protocol.object.SceneMode;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.LightCDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The scene tab, in a plain host that hands it the scene replies as the main screen does. */
@RunWith(RobolectricTestRunner.class)
public class SceneFragmentTest {

	/**
	 * The controller is kept so the create test can pause and resume the host; setup() has already
	 * taken the activity through to resumed.
	 */
	private final ActivityController<ParActivity> hostCtl = Robolectric.buildActivity(ParActivity.class).setup();
	private final ParActivity host = hostCtl.get();
	/**
	 * Built directly rather than inflated from a layout; it is attached to the host in logIn.
	 */
	private final SceneFragment tab = new SceneFragment();
	private DragListView list;

	@Before
	public void logIn() throws Exception {
		login(host, PASSWORD);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
		// Runs the add at once, so the fragment's views exist before findViewById looks for the
		// list two lines down.
		host.getSupportFragmentManager().executePendingTransactions();
		// Without this the host's callback has no receiver, and the tab never gets the edit and
		// save selections.
		host.setCallbackListerner(tab::dealSelection);
		// Looked up through the host, because the fragment's views sit inside
		// android.R.id.content.
		list = host.findViewById(R.id.scene_listView1);
		refresh();
	}

	@After
	public void tearDown() throws Exception {
		reset();
	}

	/** Asks for the scene list again and waits for the rows of its answer. */
	private void refresh() throws Exception {
		// Compares by identity, not by contents: the old list object still being in place means no
		// reply has arrived yet.
		Object before = GlobalData.sceneModes;
		PublicCmdHelper.getInstance().sendCmd(new CMD34_QuerySceneList());
		// The +1 is the trailing add row: 2 scenes give 3 children. In edit mode the add row is
		// gone, so this wait only fits the locked list.
		waitFor(() -> GlobalData.sceneModes != before && list.getChildCount() == GlobalData.sceneModes.size() + 1);
	}

	/**
	 * Scans only the children the list has laid out, and fails with the missing name instead of
	 * returning null.
	 */
	private View row(String name) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_sence_name)).getText().toString()))
				return list.getChildAt(i);
		throw new AssertionError("no row " + name);
	}

	/**
	 * Each name is followed by a comma, so contains("Home,") matches a whole name: "Home,Film
	 * night," matches, but "Homework," does not.
	 */
	private String names() {
		StringBuilder b = new StringBuilder();
		for (SceneMode s : GlobalData.sceneModes)
			b.append(s.name).append(',');
		return b.toString();
	}

	@Test
	public void listShowsScenesAndRunningOneSetsItsDevices() throws Exception {
		assertTrue(names().contains("Home,"));
		// The last child is the add row, which shows its add button while the list is not in edit
		// mode.
		assertEquals(View.VISIBLE, list.getChildAt(list.getChildCount() - 1).findViewById(R.id.sence_add).getVisibility());
		Device plug = device(3), dimmer = device(4);
		// The plug is switched off first, so that the scene switching it on can be seen.
		plug.setPower(false);
		PublicCmdHelper.getInstance().sendCmd(new CMD08_ControlDevice(plug));
		waitFor(() -> !device(3).isPower());
		row("Home").findViewById(R.id.iv_switch).performClick(); // the Home scene: plug on, dimmer at 12
		// Polls because the device states come back asynchronously after the scene runs.
		waitFor(() -> device(3).isPower() && ((LightCDevice) device(4)).light == 12);
		assertTrue(device(4).isPower());
		// device(4) now returns a different object than before the scene ran, so state has to be
		// read through device(...) each time and not through kept references.
		assertNotSame(dimmer, device(4));
	}

	/**
	 * Sends down, move and up at x=10 through the vertical centers of two rows, all three stamped
	 * with the same time. A row at top 0 that is 100 px tall is pressed at y=50.
	 */
	private void drag(int from, int to) {
		long t = SystemClock.uptimeMillis();
		View a = list.getChildAt(from), b = list.getChildAt(to);
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, a.getTop() + a.getHeight() / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, b.getTop() + b.getHeight() / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, b.getTop() + b.getHeight() / 2, 0));
	}

	@Test
	public void draggingReordersAndSortingSavesTheOrder() throws Exception {
		String first = GlobalData.sceneModes.get(0).name, second = GlobalData.sceneModes.get(1).name;
		drag(0, 1); // locked: nothing moves
		assertEquals(first, GlobalData.sceneModes.get(0).name);
		tab.setEdit(true); // "sort" on the main screen's title
		// Edit mode drops the add row, so the child count falls to the scene count.
		waitFor(() -> list.getChildCount() == GlobalData.sceneModes.size());
		drag(0, 1);
		// In edit mode the drag swaps the first two entries in GlobalData straight away.
		assertEquals(second, GlobalData.sceneModes.get(0).name);
		tab.setEdit(false); // "save"
		tab.setSave(false);
		// The list is reloaded from the server, so the new order must have been stored there, not
		// only held in memory.
		refresh();
		assertEquals(second, GlobalData.sceneModes.get(0).name);
		assertEquals(first, GlobalData.sceneModes.get(1).name);
		// The orders come back renumbered 0, 1, 2… in list position.
		for (int i = 0; i < GlobalData.sceneModes.size(); i++)
			assertEquals(i, GlobalData.sceneModes.get(i).order);
	}

	@Test
	public void createRenameAndDeleteAScene() throws Exception {
		int n = GlobalData.sceneModes.size();
		// the add row opens the new-scene screen, placed after the others
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.sence_add).performClick();
		Intent add = shadowOf(host).getNextStartedActivity();
		// The new scene is offered order n, that is after indices 0..n-1.
		assertEquals(n, add.getIntExtra("order", -1));
		Add_SenceActivity screen = Robolectric.buildActivity(Add_SenceActivity.class, add).setup().get();
		screen.findViewById(R.id.btn_save).performClick();
		// Saving before an icon is picked is refused with this toast.
		assertEquals("Choose a scene icon", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.iv_scene_movie).performClick();
		EditText name = screen.findViewById(R.id.et_sence_name);
		// Picking the movie icon fills in a default name, which the test then overwrites.
		assertEquals("Movie", name.getText().toString());
		name.setText("Film night");
		screen.findViewById(R.id.btn_save).performClick();
		// Waits, since the screen only finishes after the add goes through the server.
		waitFor(screen::isFinishing);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(SaveSenceActivity.class.getName(), open.getComponent().getClassName());
		SceneMode made = (SceneMode) open.getSerializableExtra("sence_name");
		assertEquals("Film night", made.name);
		// The movie icon is stored as imageno 4; the music icon used later is stored as 11.
		assertEquals(4, made.imageno);
		assertEquals(n + 1, made.order);

		// Pausing and resuming the host has it go through onResume again, as returning from the
		// other screen would.
		hostCtl.pause().resume();
		refresh();
		// long press: edit
		row("Film night").findViewById(R.id.lin_nonull).performLongClick();
		// Option 0 of the long-press dialog is edit; choose(1) further down is delete.
		choose(0);
		Parcel sent = Parcel.obtain(); // the edit screen gets a copy of the scene, as across activities
		shadowOf(host).getNextStartedActivity().writeToParcel(sent, 0);
		// Rewinds the parcel before it is read back into a new Intent.
		sent.setDataPosition(0);
		Add_SenceActivity edit = Robolectric.buildActivity(Add_SenceActivity.class, Intent.CREATOR.createFromParcel(sent)).setup().get();
		// The edit screen opens with the scene's current icon already selected.
		assertTrue(edit.findViewById(R.id.iv_scene_movie).isSelected());
		edit.findViewById(R.id.iv_scene_music).performClick();
		((EditText) edit.findViewById(R.id.et_sence_name)).setText("Concert");
		edit.findViewById(R.id.btn_save).performClick();
		waitFor(edit::isFinishing);
		// The edited scene is the last in the list and now carries the music icon's number.
		assertEquals(11, ((SceneMode) GlobalData.sceneModes.get(GlobalData.sceneModes.size() - 1)).imageno);
		hostCtl.pause().resume();
		refresh();

		// long press: delete
		row("Concert").findViewById(R.id.lin_nonull).performLongClick();
		choose(1);
		// n scenes again, plus the add row, gives n + 1 children.
		waitFor(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()) && GlobalData.sceneModes.size() == n
				&& list.getChildCount() == n + 1);
		assertFalse(names().contains("Concert"));
	}

	/**
	 * Clicks the item in the latest dialog's list, passing the option as position and as id; only
	 * children that have been laid out can be chosen.
	 */
	private static void choose(int option) {
		ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		options.performItemClick(options.getChildAt(option), option, option);
	}

	@Test
	public void deletingASceneMovesTheLaterOnesUpOneOrder() throws Exception {
		int n = GlobalData.sceneModes.size();
		for (String name : new String[] { "A", "B" }) {
			// Each add uses the current size as its order and is followed by refresh, so B sees A
			// counted: with n=2, A gets 2 and B gets 3.
			PublicCmdHelper.getInstance().sendCmd(new CMD2E_AddScene(new SceneMode(null, GlobalData.sceneModes.size(), 0, name)));
			refresh();
		}
		row("A").findViewById(R.id.lin_nonull).performLongClick();
		choose(1);
		waitFor(() -> GlobalData.sceneModes.size() == n + 1 && "Deleted".equals(ShadowToast.getTextOfLatestToast()));
		refresh();
		assertEquals("B", GlobalData.sceneModes.get(n).name);
		// After A is deleted, B moves into A's index and takes its order, n.
		assertEquals(n, GlobalData.sceneModes.get(n).order);
	}
}
