/*
 * Logs in through ParActivity, then opens Device_MsgActivity with the device_id extra set to
 * device(3)'s id. It checks the first row of the list for the device name, the SN line and the
 * plug icon. shadowOf on the drawable gives the resource it was loaded from, so the icon is
 * matched by resource id and not by pixels.
 */
package com.prirolia.newsmarthome_android;

import static com.prirolia.testsupport.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavik.smart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The device info screen, opened with a device of the list the cloud stand-in gave. */
@RunWith(RobolectricTestRunner.class)
public class Device_MsgActivityTest {

	@Test
	public void showsTheDeviceNameSerialAndIcon() throws Exception {
		login(Robolectric.buildActivity(ParActivity.class).setup().get(), PASSWORD);
		Device_MsgActivity screen = Robolectric.buildActivity(Device_MsgActivity.class,
				new Intent().putExtra("device_id", device(3).id)).setup().get();
		// Only the first row is read; it holds this device's details.
		View row = ((ListView) screen.findViewById(R.id.lv_deviceMsg)).getChildAt(0);
		assertEquals("Plug", ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());
		assertEquals("SN: 03000000000021", ((TextView) row.findViewById(R.id.tv_device_macAddress)).getText().toString());
		ImageView icon = row.findViewById(R.id.iv_device);
		// Compared by source resource, since the drawable itself is a new object.
		assertEquals(R.drawable.img_plug_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
