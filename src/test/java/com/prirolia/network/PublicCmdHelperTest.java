/*
 * Checks PublicCmdHelper's session against the cloud server. A login fills GlobalData with two
 * rooms, two scenes and the user's name; after restartCloud, the helper first reports a lost
 * connection and then connects again. A wrong password instead ends in the "Wrong password" toast
 * with GlobalData.isAllRight false.
 */
package com.prirolia.network;

import static com.prirolia.testsupport.StandIns.*;
import static org.junit.Assert.*;

import com.prirolia.global.GlobalData;
import com.prirolia.newsmarthome_android.ParActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The connection manager against the cloud stand-in on its real port, as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class PublicCmdHelperTest {

	private final ParActivity activity = Robolectric.buildActivity(ParActivity.class).setup().get();

	@Test
	public void loginFillsRoomsDevicesAndScenesAndReconnectsAfterADrop() throws Exception {
		login(activity, PASSWORD);
		// Polls, since the rooms and scenes arrive in separate asynchronous replies after the
		// login.
		waitFor(() -> GlobalData.roomInfoMap.size() == 2 && GlobalData.sceneModes.size() == 2);
		assertEquals(PHONE + "%20000", GlobalData.userInfo.name);

		// the server drops every connection: the app notices and connects again
		restartCloud(() -> {
			// Wrapped because waitFor declares Exception and this lambda cannot throw it; a
			// timeout surfaces as an AssertionError.
			try {
				waitFor(() -> !PublicCmdHelper.getInstance().isConnected());
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		waitFor(() -> PublicCmdHelper.getInstance().isConnected());
	}

	@Test
	public void wrongPasswordReachesTheErrorHandling() throws Exception {
		login(activity, "wrong");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		// A refused login must not leave the session marked as ready.
		assertFalse(GlobalData.isAllRight);
	}
}
