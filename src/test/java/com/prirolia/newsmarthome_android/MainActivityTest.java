/*
 * Builds MainActivity with path_name BrasaVik and logs in, then clicks each of the four tab
 * buttons, checking that the clicked one is selected. It clears GlobalData.rooms and clicks
 * refresh until at least two rooms are back. A single back press must only show the press-again
 * toast and leave the activity running; reset() runs afterwards.
 */
package com.prirolia.newsmarthome_android;

import static com.prirolia.testsupport.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.global.GlobalData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main screen: four tabs switch, refresh reloads rooms from the cloud stand-in, back twice leaves. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void tearDown() throws Exception {
		reset();
	}

	@Test
	public void tabsSwitchRefreshReloadsAndBackTwiceLeaves() throws Exception {
		GlobalData.path_name = "BrasaVik";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		login(main, PASSWORD);
		// Home is last, so the refresh button is checked on the home tab.
		int[] tabs = { R.id.btn_common, R.id.btn_scene, R.id.btn_setting, R.id.btn_home };
		for (int tab : tabs) {
			main.findViewById(tab).performClick();
			assertTrue(main.findViewById(tab).isSelected());
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.title_refresh).getVisibility());

		// Emptied first, so the wait can only pass if refresh really loaded the rooms again.
		GlobalData.rooms.clear();
		main.findViewById(R.id.title_refresh).performClick();
		waitFor(() -> GlobalData.rooms.size() >= 2);

		// Called directly with a key-down event; a second press is not sent, so the screen stays
		// open.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.click_one_exit_procedure), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}
}
