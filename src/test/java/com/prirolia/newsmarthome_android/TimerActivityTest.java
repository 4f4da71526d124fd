/*
 * Exercises the timer list TimerActivity and five editor screens against the server behind
 * PublicCmdHelper, checking both what the screens show and what the server stores. Each test logs
 * in and resets GlobalData's offset and timer cache. It then opens the list with timers() and
 * reaches an editor through add() or edit(), which both go through next(); save() sets the wheels
 * and clicks through. query() asks the server directly for a device's timers and filters them by
 * stored hour and minute, so assertions use stored times: the wheel time minus 8 hours plus the
 * offset. For example, 12:10 on the wheels with offset 0 is stored as 04:10.
 */
package com.prirolia.newsmarthome_android;

import static com.prirolia.testsupport.StandIns.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.adapter.TimerListAdapter;
import com.prirolia.custom_view.WiperSwitch;
import com.prirolia.global.GlobalData;
import com.prirolia.network.Notification;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.protocol.cmd.client.CMD18_AddTimerTask;
import com.prirolia.protocol.cmd.client.CMD24_QueryTimer;
import com.prirolia.protocol.cmd.client.CMD34_QuerySceneList;
import com.prirolia.protocol.cmd.server.CMD25_ServerQueryTimerResult;
import com.prirolia.protocol.object.Power;
import com.prirolia.protocol.object.TimerInfo;
import com.prirolia.protocol.object.TimerTask;
import com.prirolia.protocol.object.device.AirType5Device;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.TranDevice;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The timer list and its editors against the cloud stand-in, opened as the control screens open
 * them. Stored times are 8 hours and the offset (in minutes) behind the wheels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // a tall phone: every row of a list shows
public class TimerActivityTest {

	/**
	 * Day flags run Sunday to Saturday as indices 0 to 6, so this list repeats on Saturday only.
	 */
	private static final List<Boolean> SAT = asList(false, false, false, false, false, false, true);

	@Before
	public void logIn() throws Exception {
		login(Robolectric.buildActivity(ParActivity.class).setup().get(), PASSWORD);
		// Offset 0 makes a stored time exactly 8 hours behind the wheels; timeAndWeekdayConversion
		// sets its own offset.
		GlobalData.userInfo.offset = 0;
		// Clears the timer cache that some editors read, so no test sees another test's timers.
		GlobalData.timerMap.clear();
	}

	@Test
	public void listShowsTheStandInsTimerAndSwitchesItOffAndOn() throws Exception {
		// device(16) comes with a timer stored at 07:30, which the list shows 8 hours on, as
		// 15:30.
		Device curtain = device(16);
		ActivityController<TimerActivity> timers = timers(1, curtain);
		assertEquals(" Sun Mon Tue Wed Thu ", text(row(timers, "15:30"), R.id.reapt1_num)); // the seeded 07:30
		for (boolean on : new boolean[] { false, true }) {
			// Each touch toggles enabled, first off and then back on; the server's state is
			// checked before the row's switch is awaited.
			touch(row(timers, "15:30").findViewById(R.id.switcher));
			assertEquals(on, query(curtain, 7, 30).get(0).schedinfo.enabled);
			waitFor(() -> ((WiperSwitch) row(timers, "15:30").findViewById(R.id.switcher)).getChecked() == on);
		}
	}

	@Test
	public void addWithTheSingleEditor() throws Exception {
		Device plug = device(3);
		ActivityController<TimerActivity> timers = timers(1, plug);
		// 12:10 on the wheels stores as 04:10 on the same day; repeat2 is Tuesday, index 2, and
		// ll_timer_off makes the timer switch the plug off.
		save(add(timers, SingletimerEditorActivity.class), 12, 10, R.id.repeat2, R.id.ll_timer_off, R.id.btn_save);
		TimerInfo t = query(plug, 4, 10).get(0);
		assertEquals(asList(false, false, true, false, false, false, false), t.schedinfo.day);
		assertFalse(t.ctrlinfo.isPower());
		// Resuming the list queries the timers again, so the new row appears.
		assertEquals("Off", text(row(timers.resume(), "12:10"), R.id.timer_turn));
	}

	@Test
	public void addWithTheTranDeviceEditor() throws Exception {
		Device air = device(254);
		// The unit's devdata before the save, to show that a timer does not change the unit's own
		// state.
		String state = ((TranDevice) air).devdata;
		ActivityController<TimerActivity> timers = timers(2, air);
		// 07:05 stores as 23:05 on the day before, so Sunday (repeat7) and Saturday (repeat6)
		// shift to Saturday and Friday, indices 6 and 5.
		save(add(timers, SingletimerDevEditorActivity.class), 7, 5, R.id.repeat7, R.id.repeat6, R.id.title_delete);
		assertEquals(state, ((TranDevice) device(254)).devdata);
		TimerInfo t = query(air, 23, 5).get(0); // the day before
		assertEquals(asList(false, false, false, false, false, true, true), t.schedinfo.day);
		assertEquals(1, Util.hexStringToBytes(((TranDevice) t.ctrlinfo).devdata)[13] & 1);
		assertEquals("On", text(row(timers.resume(), "07:05"), R.id.timer_turn));
	}

	@Test
	public void addWithTheWaysEditor() throws Exception {
		Device sw = device(1);
		ActivityController<TimerActivity> timers = timers(4, sw);
		// line_1 and line_3 select ways 0 and 2, ll_timer_off sets them off, and title_delete is
		// this editor's save.
		save(add(timers, TimerEditorActivity.class), 9, 45, R.id.repeat1, R.id.repeat3, R.id.line_1, R.id.line_3,
				R.id.ll_timer_off, R.id.title_delete);
		// 09:45 stores as 01:45 on the same day, so Monday and Wednesday stay at indices 1 and 3.
		TimerInfo t = query(sw, 1, 45).get(0);
		assertEquals(asList(false, true, false, true, false, false, false), t.schedinfo.day);
		assertEquals("[(way:0, on:false), (way:2, on:false)]", t.ctrlinfo.power.toString());
		assertEquals("1 way 3 way ", text(row(timers.resume(), "09:45"), R.id.line_1));
	}

	@Test
	public void addWithTheAirEditor() throws Exception {
		Device air = device(5);
		int temp = ((AirType5Device) air).temp;
		ActivityController<TimerActivity> timers = timers(5, air);
		// 23:20 stores as 15:20; repeat1 and repeat5 are Monday and Friday, and timer_off records
		// the timer as off.
		save(add(timers, Air_TimerActivity.class), 23, 20, R.id.repeat1, R.id.repeat5, R.id.timer_off, R.id.btn_save);
		assertEquals(temp, ((AirType5Device) device(5)).temp); // the timer's state is not the unit's
		TimerInfo t = query(air, 15, 20).get(0);
		assertEquals(asList(false, true, false, false, false, true, false), t.schedinfo.day);
		assertFalse(t.ctrlinfo.isPower());
		assertEquals(25, ((AirType5Device) t.ctrlinfo).temp); // the temperature the screen shows
		assertEquals(" Mon Fri ", text(row(timers.resume(), "23:20"), R.id.reapt1_num));
	}

	@Test
	public void editAndDeleteATimer() throws Exception {
		Device sw = device(1);
		// Two timers stored at 02:01 and 02:02 on Saturday, way 1, switched on, added before the
		// list opens.
		for (int minute : new int[] { 1, 2 }) // 10:01 and 10:02 on the wheels
			PublicCmdHelper.getInstance().sendCmd(new CMD18_AddTimerTask(new TimerTask("x", 2, minute, SAT, true, true),
					new Device(sw.id, sw.pid, sw.name, sw.place, true, new ArrayList<>(asList(new Power(1, true))))));
		ActivityController<TimerActivity> timers = timers(4, sw);
		ActivityController<TimerEditorActivity> editor = edit(timers, "10:01", TimerEditorActivity.class);
		// The editor loads the stored way: way 1 shows as line_2 selected.
		assertTrue(editor.get().findViewById(R.id.line_2).isSelected());
		// 11:30 stores as 03:30; repeat5 adds Friday to the loaded Saturday.
		save(editor, 11, 30, R.id.repeat5, R.id.titie_left); // back saves
		TimerInfo t = query(sw, 3, 30).get(0);
		assertEquals(asList(false, false, false, false, false, true, true), t.schedinfo.day);
		// Waits until the list shows the edited time.
		row(timers.resume(), "11:30");

		editor = edit(timers, "11:30", TimerEditorActivity.class);
		// In edit mode, title_delete asks for confirmation in a dialog, and timer_delete_confirm
		// deletes.
		editor.get().findViewById(R.id.title_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.timer_delete_confirm).performClick();
		assertTrue(query(sw, 3, 30).isEmpty()); // the delete's answer reaches the editor before it is stopped
		// Closing the editor resumes the list, which queries again: 11:30 must be gone and 10:02
		// still there.
		back(editor, timers);
		waitFor(() -> find(timers, "11:30") == null && find(timers, "10:02") != null);

		// the other, an ordinary switch's timer, edited in the common editor
		GlobalData.timerMap.put(sw.id, new ArrayList<>(asList(query(sw, 2, 2).get(0))));
		save(Robolectric.buildActivity(CommonTimerActivity.class, new Intent().putExtra("data", new String[] { sw.id, "0" }))
				.setup(), 12, 0, R.id.btn_save);
		// 12:00 stores as 04:00, where exactly one timer must now be.
		assertEquals(1, query(sw, 4, 0).size());
	}

	@Test
	public void savingWithoutAWayIsRefused() throws Exception {
		Device sw = device(1);
		ActivityController<TimerActivity> timers = timers(4, sw);
		ActivityController<TimerEditorActivity> editor = add(timers, TimerEditorActivity.class);
		wheels(editor.get(), 6, 7);
		// With no way selected, title_delete, the save here, is refused with a toast and the
		// editor stays open.
		editor.get().findViewById(R.id.title_delete).performClick();
		assertEquals("Select one or more ways", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.get().isFinishing());
		save(editor, 6, 7, R.id.line_2, R.id.title_delete);
		// 06:07 stores as 22:07 on the day before; a single timer there shows the refused save
		// sent nothing.
		assertEquals(1, query(sw, 22, 7).size()); // only the second save was sent
	}

	@Test
	public void timeAndWeekdayConversion() throws Exception {
		// With offset 5, stored = wheels - 8 h + 5 min, and the reverse on display.
		GlobalData.userInfo.offset = 5;
		Device sw = device(1), air = device(5), plug = device(3), dimmer = device(4);
		// stored Saturday 17:02 is shown as Sunday 00:57 (5 minutes back, then 8 hours on)
		AirType5Device ctrl = new AirType5Device();
		ctrl.id = air.id;
		ctrl.type = 5;
		ctrl.power = new ArrayList<>(asList(new Power(0, true)));
		List<TimerInfo> list = new ArrayList<>(asList(new TimerInfo(new TimerTask("c", 17, 2, SAT, true, true), ctrl)));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Builds one row straight from TimerListAdapter, checking the display conversion without
		// the server.
		View row = new TimerListAdapter(host, list, false, 1, air.id).getView(0, null, new ListView(host));
		assertEquals("00:57", text(row, R.id.timer_num));
		assertEquals(" Sun ", text(row, R.id.reapt1_num));
		GlobalData.timerMap.put(sw.id, list);
		GlobalData.timerMap.put(air.id, list);
		for (Class<? extends Activity> cls : asList(TimerEditorActivity.class, Air_TimerActivity.class, CommonTimerActivity.class)) {
			// TimerEditorActivity reads the switch's entry and the others the air unit's; both map
			// to the same list.
			String id = cls == TimerEditorActivity.class ? sw.id : air.id;
			Activity editor = Robolectric.buildActivity(cls, new Intent().putExtra("data", new String[] { id, "0" })).setup().get();
			String name = cls.getSimpleName();
			// id_minute holds the hour and id_second the minute: 00:57 after conversion.
			assertEquals(name, 0, wheel(editor, R.id.id_minute));
			assertEquals(name, 57, wheel(editor, R.id.id_second));
			// Saturday 17:02 stored moves to Sunday on screen, so repeat7 is selected and repeat6
			// is not.
			assertTrue(name, editor.findViewById(R.id.repeat7).isSelected());
			assertFalse(name, editor.findViewById(R.id.repeat6).isSelected());
		}

		// and back: Sunday 00:55 on the wheels is stored as Saturday 17:00
		save(open(TimerEditorActivity.class, sw), 0, 55, R.id.repeat7, R.id.line_1, R.id.title_delete);
		save(open(Air_TimerActivity.class, air), 0, 55, R.id.repeat7, R.id.btn_save);
		save(open(CommonTimerActivity.class, plug), 0, 55, R.id.repeat7, R.id.btn_save);
		save(open(SingletimerEditorActivity.class, dimmer), 0, 55, R.id.repeat7, R.id.btn_save);
		// All four timers land at stored 17:00 with Saturday only.
		for (Device d : asList(sw, air, plug, dimmer)) {
			List<TimerInfo> stored = query(d, 17, 0);
			assertEquals(d.name, 1, stored.size());
			assertEquals(d.name, SAT, stored.get(0).schedinfo.day);
		}
	}

	// ---- helpers ----

	/** The timer list of a device, opened as its control screen opens it. */
	private ActivityController<TimerActivity> timers(int single, Device device) {
		GlobalData.device = device; // as the device list sets it when a device is opened
		// single picks the editor the list starts; here 1 pairs with SingletimerEditorActivity, 2
		// with SingletimerDevEditorActivity, 4 with TimerEditorActivity and 5 with
		// Air_TimerActivity.
		return Robolectric.buildActivity(TimerActivity.class,
				new Intent().putExtra("single", single).putExtra("device_id", device.id)).setup();
	}

	/** An editor opened for a new timer of a device, as the list's add row opens it. */
	private <T extends Activity> ActivityController<T> open(Class<T> cls, Device device) {
		return Robolectric.buildActivity(cls, new Intent().putExtra("device_id", device.id)).setup();
	}

	/** Taps the list's add row and opens the editor it starts. */
	private <T extends Activity> ActivityController<T> add(ActivityController<TimerActivity> timers, Class<T> cls)
			throws Exception {
		ListView list = timers.get().findViewById(R.id.timer_listView);
		View[] add = new View[1];
		// Polls the shown rows until one has a visible timer_add, since rows may still be loading;
		// if several have one, the last wins.
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++)
				if (list.getChildAt(i).findViewById(R.id.timer_add).getVisibility() == View.VISIBLE)
					add[0] = list.getChildAt(i).findViewById(R.id.timer_add);
			return add[0] != null;
		});
		add[0].performClick();
		return next(timers, cls);
	}

	/** Switches the list to edit mode, taps the row showing the time and opens the editor it starts. */
	private <T extends Activity> ActivityController<T> edit(ActivityController<TimerActivity> timers, String time,
			Class<T> cls) throws Exception {
		// title_edit puts the list in edit mode, where tapping a row's timer_bg opens the editor
		// for that timer.
		timers.get().findViewById(R.id.title_edit).performClick();
		row(timers, time).findViewById(R.id.timer_bg).performClick();
		return next(timers, cls);
	}

	/** The screen the given one started, with the given one paused. */
	private <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> cls) {
		// Takes the intent the list started, checks its target and builds that screen from it, so
		// the extras reach the editor unchanged.
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Pauses the starting screen, as the platform does when another screen comes in front.
		from.pause();
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Sets an editor's wheels, clicks the views in turn (the last saves) and waits for it to close. */
	private void save(ActivityController<? extends Activity> editor, int hour, int minute, int... clicks)
			throws Exception {
		// Wheels first, so the clicks that pick days or ways and then save read the set time.
		wheels(editor.get(), hour, minute);
		for (int id : clicks)
			editor.get().findViewById(id).performClick();
		waitFor(() -> editor.get().isFinishing());
		// Tearing the editor down lets a later resume of the list run as it does on return.
		editor.pause().stop().destroy();
	}

	/** Closes a finished editor and brings the list back, which queries the timers again. */
	private ActivityController<TimerActivity> back(ActivityController<?> editor, ActivityController<TimerActivity> timers)
			throws Exception {
		waitFor(() -> editor.get().isFinishing());
		editor.pause().stop().destroy();
		return timers.resume();
	}

	private void wheels(Activity editor, int hour, int minute) {
		((WheelView) editor.findViewById(R.id.id_minute)).setCurrentItem(hour);
		((WheelView) editor.findViewById(R.id.id_second)).setCurrentItem(minute);
	}

	private int wheel(Activity editor, int id) {
		return ((WheelView) editor.findViewById(id)).getCurrentItem();
	}

	/** The list's row showing the given time, once it shows. */
	private View row(ActivityController<TimerActivity> timers, String time) throws Exception {
		waitFor(() -> find(timers, time) != null);
		return find(timers, time);
	}

	private View find(ActivityController<TimerActivity> timers, String time) {
		ListView list = timers.get().findViewById(R.id.timer_listView);
		// Rows whose timer_bg is hidden are skipped; the first row whose time text matches is
		// returned, else null.
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.timer_bg).getVisibility() == View.VISIBLE
					&& time.equals(text(list.getChildAt(i), R.id.timer_num)))
				return list.getChildAt(i);
		return null;
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The device's timers at the given stored time, as the stand-in answers a query now. */
	private List<TimerInfo> query(Device device, int hour, int minute) throws Exception {
		// One-element arrays let the handler's lambda hand back results.
		CMD25_ServerQueryTimerResult[] last = new CMD25_ServerQueryTimerResult[1];
		boolean[] done = new boolean[1];
		// Registered with Notification's handlers on the main looper, to catch the server's
		// answers during this query.
		Handler handler = new Handler(Looper.getMainLooper(), msg -> {
			if (msg.arg1 == 37) // a query's answer; the last one before the scenes is to this query
				last[0] = (CMD25_ServerQueryTimerResult) msg.obj;
			// arg1 53 ends the wait; the scene list query is sent after the timer query for that
			// purpose.
			done[0] |= msg.arg1 == 53;
			return true;
		});
		Notification.callbackHandlers.add(handler);
		PublicCmdHelper.getInstance().sendCmd(new CMD24_QueryTimer(device.id));
		PublicCmdHelper.getInstance().sendCmd(new CMD34_QuerySceneList());
		waitFor(() -> done[0]);
		// Removed afterwards, so later answers don't touch this call's arrays.
		Notification.callbackHandlers.remove(handler);
		List<TimerInfo> found = new ArrayList<>();
		// Keeps only timers at the stored hour and minute; an empty result means none is there.
		for (TimerInfo t : last[0].timerList)
			if (t.schedinfo.hour == hour && t.schedinfo.minute == minute)
				found.add(t);
		return found;
	}

	private void touch(View view) {
		// Down and up share one time and the point (1, 1), enough for the WiperSwitch rows, which
		// respond to touch events.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
