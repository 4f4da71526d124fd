/*
 * Drives the lock screens under Robolectric and checks where each one leads. Each test builds a
 * screen with open, which always passes LOCK as device_id and SN as sn. It clicks views on that
 * screen and uses assertOpens to check which activity was started next and with which extras.
 * Before each test the home activity logs in and the static GlobalData.SN and SNID maps are
 * emptied. Steps that depend on network answers poll with waitFor until an adapter count or a
 * GlobalData size reaches the expected value.
 */
package com.prirolia.activities.lock;

import static com.prirolia.testsupport.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.activities.safe_setking.LockCanUseActivity;
import com.prirolia.activities.safe_setking.Safe_AlertActivity;
import com.prirolia.activities.safe_setking.Safe_StausHistoryActivity;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.protocol.cmd.client.CMD66_EditAdditionalInfo;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Choosing a lock, its guide, its settings and its users, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class LockScreensTest {

	/**
	 * The extras every opened screen receives; assertOpens compares the forwarded extras with
	 * these same values.
	 */
	static final String LOCK = "19000000000131", SN = "12345678";
	/**
	 * JUnit builds a new test instance for each test, so every test logs in on a freshly created
	 * ParActivity.
	 */
	private final ParActivity home = Robolectric.buildActivity(ParActivity.class).setup().get();

	@Before
	public void logIn() throws Exception {
		login(home, PASSWORD);
		// Clearing runs after login, so each test starts with empty SN and SNID maps whatever the
		// login step put there.
		GlobalData.SN.clear();
		GlobalData.SNID.clear();
	}

	/**
	 * setup() runs the activity through create, start and resume, so its views exist when this
	 * returns.
	 */
	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent().putExtra("device_id", LOCK).putExtra("sn", SN)).setup().get();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so consecutive calls check consecutive
	 * starts in order. With withSn false the intent must carry no sn extra, because getStringExtra
	 * then returns null.
	 */
	static void assertOpens(Activity from, Class<?> screen, boolean withSn) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(LOCK, next.getStringExtra("device_id"));
		assertEquals(withSn ? SN : null, next.getStringExtra("sn"));
	}

	/**
	 * Throws if the id names no view in the row, or a view that is not a TextView.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void choosingALockRefreshesItsSNs() throws Exception {
		Lock_DeviceActivity screen = open(Lock_DeviceActivity.class);
		ListView list = screen.findViewById(R.id.lock_device_list);
		screen.findViewById(R.id.title_refresh).performClick();
		// The row only appears once the refresh click has been answered, so this polls until the
		// adapter holds exactly one lock.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(View.GONE, screen.findViewById(R.id.tv_tip).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Front door", text(row, R.id.tv_device_name));
		// The click goes to the row's layout_root child, not to the row view itself.
		row.findViewById(R.id.layout_root).performClick();
		assertOpens(screen, Safe_StausHistoryActivity.class, true);
	}

	@Test
	public void guideEndsOnTheLockScreen() {
		Lock_GuideActivity back = open(Lock_GuideActivity.class);
		back.findViewById(R.id.img_return).performClick();
		assertTrue(back.isFinishing());
		// A second guide is built because the first is already finishing after its return click.
		Lock_GuideActivity guide = open(Lock_GuideActivity.class);
		ViewPager pager = guide.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.GONE, guide.findViewById(R.id.btn_finish).getVisibility());
		// Index 2 is the last of the 3 pages, and the finish button only becomes visible there.
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, guide.findViewById(R.id.btn_finish).getVisibility());
		guide.findViewById(R.id.btn_finish).performClick();
		assertOpens(guide, Safe_StausHistoryActivity.class, true);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void settingsOpenMethodsAlarmsAndUsers() throws Exception {
		Lock_SetActivity set = open(Lock_SetActivity.class);
		// Each click is followed by its own assertOpens, so every check pairs with the start its
		// click caused.
		set.findViewById(R.id.lock_alertL).performClick();
		assertOpens(set, LockCanUseActivity.class, true);
		set.findViewById(R.id.lock_openL).performClick();
		assertOpens(set, Safe_AlertActivity.class, false);
		set.findViewById(R.id.lock_adminL).performClick();
		assertOpens(set, Lock_AdminActivity.class, true);

		Lock_AdminActivity admins = open(Lock_AdminActivity.class);
		ListView list = admins.findViewById(R.id.lock_adminList);
		// Saving the key ID_12345678_IC_0003 with the name Card should give a third user, which
		// the list later shows as "0003 IC card Card".
		CMD66_EditAdditionalInfo card = new CMD66_EditAdditionalInfo(); // a user added elsewhere
		card.act = "save";
		card.id = LOCK;
		card.info = Map.of("ID_12345678_IC_0003", "Card");
		PublicCmdHelper.getInstance().sendCmd(card);
		waitFor(() -> GlobalData.SNID.get(LOCK) != null && GlobalData.SNID.get(LOCK).size() == 3);
		// SNID is emptied before the refresh click, so the 3 rows awaited next must arrive after
		// that click.
		GlobalData.SNID.clear();
		admins.findViewById(R.id.lock_refresh).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		// getChildAt needs the row to be laid out; the class's h1600dp qualifier makes the screen
		// tall enough for every row.
		View card3 = list.getChildAt(2);
		assertEquals("0003 IC card Card", text(card3, R.id.lock_adminIDTV) + " " + text(card3, R.id.lock_adminTypeTV) + " " + text(card3, R.id.lock_adminNameTV));
		card3.findViewById(R.id.layout_root).performLongClick(); // deleted again
		// The long press opens a choice dialog; txt_two picks its second choice, and the dialog
		// that opens next is confirmed with btn_enter.
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_two).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		// getView with a null convertView builds fresh rows for positions 0 and 1, independent of
		// which children are laid out.
		View dad = list.getAdapter().getView(0, null, list), code = list.getAdapter().getView(1, null, list);
		assertEquals("0001 Fingerprint Dad", text(dad, R.id.lock_adminIDTV) + " " + text(dad, R.id.lock_adminTypeTV) + " " + text(dad, R.id.lock_adminNameTV));
		assertEquals("0002 Password ---", text(code, R.id.lock_adminIDTV) + " " + text(code, R.id.lock_adminTypeTV) + " " + text(code, R.id.lock_adminNameTV));
	}
}
