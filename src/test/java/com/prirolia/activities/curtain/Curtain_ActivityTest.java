package com.prirolia.activities.curtain;

import static com.prirolia.testsupport.StandIns.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.brasavik.smart.R;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.protocol.object.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The curtain screen against the cloud stand-in: way 1 on opens, way 0 on closes, both off stops. */
@RunWith(RobolectricTestRunner.class)
public class Curtain_ActivityTest {

	@Test
	public void curtainOpensPausesAndCloses() throws Exception {
		login(Robolectric.buildActivity(ParActivity.class).setup().get(), PASSWORD);
		Curtain_Activity screen = Robolectric.buildActivity(Curtain_Activity.class,
				new Intent().putExtra("device_id", device(16).id)).setup().get();

		press(screen.findViewById(R.id.curtain_close)); // the button that opens it
		assertWays(false, true);
		press(screen.findViewById(R.id.curtain_stop));
		assertWays(false, false);
		View close = screen.findViewById(R.id.curtain_open);
		press(close);
		assertWays(true, false);
		assertTrue(close.isSelected());
		assertFalse(screen.findViewById(R.id.curtain_stop).isSelected());

		login(screen, PASSWORD); // a later query of the stand-in
		assertWays(true, false);

		// a curtain no longer in the list: the screen closes
		assertTrue(Robolectric.buildActivity(Curtain_Activity.class, new Intent().putExtra("device_id", "10000000000099"))
				.setup().get().isFinishing());
	}

	/** Clicks and waits for the stand-in's CMD09, which replaces the device in GlobalData. */
	private static void press(View button) throws Exception {
		Device before = device(16);
		button.performClick();
		waitFor(() -> device(16) != before);
		assertTrue(button.isSelected());
	}

	private static void assertWays(boolean way0, boolean way1) {
		assertEquals(way0, device(16).power.get(0).on);
		assertEquals(way1, device(16).power.get(1).on);
	}
}
