/*
 * Drives the gas, door and gate sensor screens, the gate lock's pad and remote unlock, the lock's
 * unlock-method switches, the door sensor's alarm windows and the local lock password screens
 * through Robolectric, after logging in with the StandIns helpers. Each test opens a screen with
 * open(), which passes the device_id and sn extras, then acts through clicks or raw touches. It
 * then checks the views, the lock password kept in DBHelper, and the lock commands that cloud()
 * records. Checks that depend on a server reply go through waitFor or the polling in rows(). A new
 * object returned by device(n) serves as the sign that a device's status update has landed.
 */
package com.prirolia.activities.safe_setking;

import static com.prirolia.testsupport.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.activities.lock.LockForgetActivity;
import com.prirolia.custom_view.WiperSwitch;
import com.prirolia.databaseutil.DBHelper;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.protocol.cmd.client.CMD64_AddHistoryInfo;
import com.prirolia.protocol.history.object.SafeKindInfo;
import com.prirolia.protocol.object.HistoryJson;
import com.prirolia.protocol.object.Row;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.LockDoorDevice;

import com.prirolia.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The status, history, gate lock and alarm screens against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SafeScreensTest {

	/**
	 * LOCK is the device id the lock screens open with and SN its serial; LOCK + SN is the key
	 * under which DBHelper keeps the local password, and SN follows the two-letter opcode (A1, A2,
	 * A3) in each recorded lock command.
	 */
	static final String LOCK = "19000000000131", SN = "12345678";
	/**
	 * Built once per test instance, because JUnit makes a new instance for each test; it is the
	 * context for login and for DBHelper.getInstance.
	 */
	private final ParActivity home = Robolectric.buildActivity(ParActivity.class).setup().get();

	@Before
	public void logIn() throws Exception {
		// Runs before each test, so every screen opens in a logged-in session.
		login(home, PASSWORD);
	}

	/**
	 * Builds and sets up the screen with the device_id and sn extras; sn may be null for screens
	 * that don't use it.
	 */
	static <T extends Activity> T open(Class<T> screen, String id, String sn) {
		return Robolectric.buildActivity(screen, new Intent().putExtra("device_id", id).putExtra("sn", sn)).setup().get();
	}

	/**
	 * Inflates the adapter's view for the row afresh, with no view to recycle, and reads one
	 * TextView, so it works whether or not the row is on screen.
	 */
	static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** The history page's rows once the stand-in's answer is in, after the click. */
	static ListView rows(Safe_StausHistoryActivity screen, int click) throws Exception {
		ListView list = screen.findViewById(R.id.historyList);
		// The first item is kept by reference, so a reload with new Row objects counts as a change
		// even when the row count stays the same.
		Object before = list.getAdapter().getCount() == 0 ? null : list.getAdapter().getItem(0);
		screen.findViewById(click).performClick();
		long end = System.currentTimeMillis() + 3000;
		// Polls for up to 3000 ms until the list has rows and its first item is a new object; on
		// timeout the list comes back unchanged and the caller's assertions report the missing
		// answer.
		while (System.currentTimeMillis() < end && (list.getAdapter().getCount() == 0 || list.getAdapter().getItem(0) == before))
			waitFor(() -> true);
		return list;
	}

	@Test
	public void statusAndHistoryDayByDay() throws Exception {
		Safe_StausHistoryActivity gas = open(Safe_StausHistoryActivity.class, device(22).id, null);
		assertEquals("Air is normal", ((TextView) gas.findViewById(R.id.safe_statusTV)).getText().toString());
		// tv_light_tag_uncolor opens the history tab on today's page; its row count is the
		// baseline for the entry added next.
		ListView list = rows(gas, R.id.tv_light_tag_uncolor);
		int today = list.getAdapter().getCount();
		// a new entry (CMD65) refreshes today's page, newest first
		HistoryJson entry = new HistoryJson("SafeKindInfo", device(22).id, null, new SafeKindInfo(9, 0x8080));
		PublicCmdHelper.getInstance().sendCmd(new CMD64_AddHistoryInfo(null, "log", entry, entry.data));
		// Waits for exactly today + 1 rows; being newest, the added entry then sits at index 0.
		waitFor(() -> list.getAdapter().getCount() == today + 1);
		assertEquals("Harmful gas detected", text(list, 0, R.id.history_statusTV));
		// Row keys begin with the yyyy-MM-dd date and one separator, so characters 11 to 15 are
		// the HH:mm the row shows.
		assertEquals(((Row) list.getAdapter().getItem(0)).key.substring(11, 16), text(list, 0, R.id.history_timeTV));

		// the door sensor's two rows, each on the page of its own day
		Safe_StausHistoryActivity door = open(Safe_StausHistoryActivity.class, device(21).id, null);
		assertEquals("Closed", ((TextView) door.findViewById(R.id.safe_statusTV)).getText().toString());
		// Counts rows over today and yesterday; the door sensor's two entries may fall on either
		// day, so only the total is asserted.
		int seen = 0;
		for (int day = 0; day < 2; day++) {
			// Day 0 opens the history tab on today; day 1 presses leftArrow to step one day back.
			ListView page = rows(door, day == 0 ? R.id.tv_light_tag_uncolor : R.id.leftArrow);
			String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - day * 86400000L));
			// the history tab asks twice (tab and page change): an answer for today may still come
			waitFor(() -> {
				for (int i = 0; i < page.getAdapter().getCount(); i++)
					if (!((Row) page.getAdapter().getItem(i)).key.startsWith(date))
						return false;
				return true;
			});
			seen += page.getAdapter().getCount();
		}
		assertEquals(2, seen);

		// the gate: its sensor's alarm
		Safe_StausHistoryActivity gate = open(Safe_StausHistoryActivity.class, device(26).id, null);
		ListView gateRows = rows(gate, R.id.tv_light_tag_uncolor);
		// The gate's alarm may be logged on either day: if today's page is empty, step back to
		// yesterday.
		if (gateRows.getAdapter().getCount() == 0)
			gateRows = rows(gate, R.id.leftArrow);
		assertEquals("Someone detected", text(gateRows, 0, R.id.history_statusTV));
	}

	static void press(GridView pad, String digits) {
		// Maps '1' to '9' to grid positions 0 to 8 and '0' to position 10, skipping 9; for example
		// 135790 clicks 0, 2, 4, 6, 8 and 10.
		for (char c : digits.toCharArray())
			pad.performItemClick(null, c == '0' ? 10 : c - '1', 0);
	}

	@Test
	public void gateLockUnlocksWithThePadAndSharesAOneTimePassword() throws Exception {
		DBHelper db = DBHelper.getInstance(home);
		// With a stored local password, the lock screen shows the pad popup instead of starting
		// SetPasActivity.
		db.saveLockDevicePas(LOCK + SN, "135790");
		Safe_StausHistoryActivity screen = open(Safe_StausHistoryActivity.class, LOCK, SN);
		waitFor(() -> true);
		// The pad is the most recent PopupWindow the application's shadow has recorded.
		PopupWindow padWindow = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(padWindow.isShowing());
		GridView pad = padWindow.getContentView().findViewById(R.id.gridView);
		press(pad, "111111");
		assertEquals("Wrong password", ((TextView) padWindow.getContentView().findViewById(R.id.errorPasTV)).getText().toString());
		// After the wrong try, the pad takes six fresh digits, and the right ones close it.
		press(pad, "135790");
		assertFalse(padWindow.isShowing());
		TextView state = screen.findViewById(R.id.pasInput);
		assertEquals("The door is closed", state.getText().toString());

		// remote unlock with the lock's password
		for (int id : new int[] { R.id.lock_one, R.id.lock_two, R.id.lock_three, R.id.lock_four, R.id.lock_five, R.id.lock_six })
			screen.findViewById(id).performClick();
		// Counted before the click, so get(sent) is the command this unlock sends and not an older
		// one.
		int sent = cloud().lockCommands.size();
		screen.findViewById(R.id.lock_sure).performClick();
		waitFor(() -> cloud().lockCommands.size() > sent);
		String open = cloud().lockCommands.get(sent);
		// The command itself is the failure message; it must start with opcode A1 and the serial
		// and end with a fixed tail.
		assertTrue(open, open.startsWith("A1" + SN) && open.endsWith("06313233343536"));
		// The state text changes only after the lock's reply, so this waits instead of asserting
		// at once.
		waitFor(() -> "The door is open".equals(state.getText().toString()));

		// a one-time password, set on the lock and shared
		screen.findViewById(R.id.lockshare).performClick();
		String once = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sharePasTV)).getText().toString();
		// The screen draws the shared password itself; only its shape, six digits, is fixed.
		assertTrue(once.matches("[0-9]{6}"));
		int before = cloud().lockCommands.size();
		ShadowDialog.getLatestDialog().findViewById(R.id.shareQQ).performClick();
		waitFor(() -> cloud().lockCommands.size() > before && "QQ shared".equals(ShadowToast.getTextOfLatestToast()));
		String set = cloud().lockCommands.get(before);
		assertTrue(set.startsWith("A2" + SN));
		// The A2 command ends with 06 and the hex of the password's ASCII bytes, as
		// Util.bytesToHexString renders them.
		assertTrue(set.endsWith("06" + Util.bytesToHexString(once.getBytes())));

		// with no local password the screen that sets one opens; the lock's answer, which came
		// while the lock screen was behind, shows on return
		db.saveLockDevicePas(LOCK + SN, "");
		// Keeping the old reference lets the wait below notice when device(25) is replaced by the
		// lock's status update.
		Device asked = device(25);
		ActivityController<Safe_StausHistoryActivity> first = Robolectric.buildActivity(Safe_StausHistoryActivity.class,
				new Intent().putExtra("device_id", LOCK).putExtra("sn", SN)).setup();
		// With an empty password, the screen starts SetPasActivity as soon as it is set up.
		Intent setPas = shadowOf(first.get()).getNextStartedActivity();
		assertEquals(SetPasActivity.class.getName(), setPas.getComponent().getClassName());
		// Paused first, so the status update is received while the screen is not in front.
		first.pause();
		waitFor(() -> device(25) != asked);
		// Hands back the SetPasActivity result as if a password had been set, before the screen
		// resumes.
		shadowOf(first.get()).receiveResult(setPas, Activity.RESULT_OK, null);
		first.resume();
		// The door state from the earlier remote unlock is what the resumed screen shows.
		assertEquals("The door is open", ((TextView) first.get().findViewById(R.id.pasInput)).getText().toString());

		// the pad's back leaves the lock, not the pad alone
		db.saveLockDevicePas(LOCK + SN, "135790");
		Safe_StausHistoryActivity left = open(Safe_StausHistoryActivity.class, LOCK, SN);
		waitFor(() -> true);
		// img_backIM on the pad popup finishes the whole lock screen.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.img_backIM).performClick();
		assertTrue(left.isFinishing());
	}

	/** A finger pressed and lifted near the view's top left corner. */
	static void touch(View view) {
		// Down and up share one time and the point (1, 1), for views driven by touch events rather
		// than by performClick.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The unlock methods are bits of the lock's last status byte: 0x80 fingerprint, 0x40 password. */
	@Test
	public void unlockMethodBits() throws Exception {
		// The switches touched in turn: fingerprint first, then password.
		int[] order = { R.id.finger_swith, R.id.pas_swith };
		// The status byte expected after each touch: 0x80 with fingerprint on, then 0xC0 = 0x80 |
		// 0x40 once password is on too.
		int[] bits = { 0x80, 0xC0 };
		for (int n = 0; n < 2; n++) {
			// A fresh screen on each pass starts from the lock's current state.
			LockCanUseActivity screen = open(LockCanUseActivity.class, LOCK, null);
			Device before = device(25);
			touch(screen.findViewById(order[n]));
			waitFor(() -> device(25) != before);
			// The newest lock command is A3, the serial and the status byte as two hex digits; on
			// the second pass that is A312345678C0.
			assertEquals(String.format("A3%s%02X", SN, bits[n]), cloud().lockCommands.get(cloud().lockCommands.size() - 1));
			// The reopened screen shows what was stored: fingerprint on both times, password only
			// after the second pass, ic never.
			LockCanUseActivity again = open(LockCanUseActivity.class, LOCK, null);
			assertTrue(((WiperSwitch) again.findViewById(R.id.finger_swith)).getChecked());
			assertEquals(n == 1, ((WiperSwitch) again.findViewById(R.id.pas_swith)).getChecked());
			assertFalse(((WiperSwitch) again.findViewById(R.id.ic_swith)).getChecked());
		}
		LockCanUseActivity screen = open(LockCanUseActivity.class, LOCK, null);
		// Touching both switches again turns each off; waiting after each one means the second
		// touch starts from the first's result.
		for (int id : order) {
			Device before = device(25);
			touch(screen.findViewById(id));
			waitFor(() -> device(25) != before);
		}
		// With both bits cleared, the status byte, which is the last two hex digits of devdata,
		// reads 00.
		assertTrue(device(25).toString(), ((LockDoorDevice) device(25)).devdata.endsWith("00"));
	}

	@Test
	public void alarmWindowIsAddedToTheDoorSensor() throws Exception {
		String door = device(21).id;
		// Opens the alarm window list of the device that device(21) returns.
		Safe_AlertActivity alerts = open(Safe_AlertActivity.class, door, null);
		ListView seeded = alerts.findViewById(R.id.alertSetList);
		int count = seeded.getAdapter().getCount();
		// The seeded windows show start and end as HH:MM:00; only that shape is checked.
		assertTrue(text(seeded, 0, R.id.alertTimeTV).matches("\\d\\d:\\d\\d:00 to \\d\\d:\\d\\d:00"));
		alerts.findViewById(R.id.alertAddB).performClick();
		Intent add = shadowOf(alerts).getNextStartedActivity();
		assertEquals(Safe_AlertTimeActivity.class.getName(), add.getComponent().getClassName());
		// The editor is built from the intent the list started, so it gets the list's extras.
		Safe_AlertTimeActivity editor = Robolectric.buildActivity(Safe_AlertTimeActivity.class, add).setup().get();
		((WheelView) editor.findViewById(R.id.id_minute)).setCurrentItem(22);
		((WheelView) editor.findViewById(R.id.id_second)).setCurrentItem(30);
		// The id_minute and id_second wheels take hour and minute: 22:30 goes to the start time,
		// then endET moves the wheels to the end time, which gets 23:45.
		editor.findViewById(R.id.endET).performClick();
		((WheelView) editor.findViewById(R.id.id_minute)).setCurrentItem(23);
		((WheelView) editor.findViewById(R.id.id_second)).setCurrentItem(45);
		// The start still reads 22:30 after the switch, so the end's wheel changes did not
		// overwrite it.
		assertEquals("22:30", ((TextView) editor.findViewById(R.id.startET)).getText().toString());
		editor.findViewById(R.id.alertSaveB).performClick();
		editor.findViewById(R.id.alertSaveB).performClick(); // again before the reply: still the one window
		// The editor finishes once the add is answered.
		waitFor(editor::isFinishing);
		// A new list screen reads the windows afresh; the added one comes after the count seeded
		// ones, at index count.
		ListView list = open(Safe_AlertActivity.class, door, null).findViewById(R.id.alertSetList);
		assertEquals(count + 1, list.getAdapter().getCount());
		assertEquals("22:30:00 to 23:45:00", text(list, count, R.id.alertTimeTV));
	}

	@Test
	public void localPasswordIsSetAndChanged() throws Exception {
		DBHelper db = DBHelper.getInstance(home);
		// devicesn carries the same LOCK + SN key that DBHelper stores the password under.
		SetPasActivity set = Robolectric.buildActivity(SetPasActivity.class, new Intent().putExtra("devicesn", LOCK + SN)).setup().get();
		touch((View) set.findViewById(R.id.set_number_four).getParent()); // the key, its word over its shape
		ShadowLooper.idleMainLooper(); // the click that the key's release posts
		// With only 4 entered, goon refuses and toasts the length rule.
		set.findViewById(R.id.goon).performClick();
		assertEquals("The password has 6 digits", ShadowToast.getTextOfLatestToast());
		// Five more digits after the 4 make 426801, six in all, which goon stores before the
		// screen finishes.
		for (int id : new int[] { R.id.set_number_two, R.id.set_number_six, R.id.set_number_eight, R.id.set_number_zero, R.id.set_number_one })
			set.findViewById(id).performClick();
		set.findViewById(R.id.goon).performClick();
		assertEquals("426801", db.getLockDevicePas(LOCK + SN));
		assertTrue(set.isFinishing());

		// LockForgetActivity sets the password under the same key; its two fields are filled
		// directly.
		LockForgetActivity forget = Robolectric.buildActivity(LockForgetActivity.class,
				new Intent().putExtra("devicesn", LOCK + SN)).setup().get();
		((TextView) forget.findViewById(R.id.lock_pasTV)).setText("654321");
		((TextView) forget.findViewById(R.id.lock_ConfirmpasTV)).setText("654320");
		forget.findViewById(R.id.tv_save).performClick();
		assertEquals("The two passwords differ", ShadowToast.getTextOfLatestToast());
		((TextView) forget.findViewById(R.id.lock_ConfirmpasTV)).setText("654321");
		forget.findViewById(R.id.tv_save).performClick();
		// The matching confirmation overwrites 426801 with 654321.
		assertEquals("654321", db.getLockDevicePas(LOCK + SN));
	}
}
