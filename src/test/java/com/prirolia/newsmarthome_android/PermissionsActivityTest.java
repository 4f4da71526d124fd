/*
 * Checks PermissionsActivity under Robolectric in two states. With the camera not yet allowed, the
 * screen must request it, then finish with RESULT_CANCELED once the answer is denied. With the
 * permission granted on the application beforehand, setup alone must finish it with RESULT_OK, and
 * no answer is delivered.
 */
package com.prirolia.newsmarthome_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scanner's camera permission: granted answers RESULT_OK at once, refused answers RESULT_CANCELED. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

	@Test
	public void answersWhetherTheCameraIsAllowed() {
		PermissionsActivity asked = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
		assertEquals("android.permission.CAMERA", shadowOf(asked).getLastRequestedPermission().requestedPermissions[0]);
		// Robolectric shows no permission dialog, so the denied answer is handed to the activity
		// by hand; it has to finish on this call alone.
		asked.onRequestPermissionsResult(0, new String[] { "android.permission.CAMERA" }, new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(asked.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(asked).getResultCode());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
		PermissionsActivity granted = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
		assertTrue(granted.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(granted).getResultCode());
	}
}
