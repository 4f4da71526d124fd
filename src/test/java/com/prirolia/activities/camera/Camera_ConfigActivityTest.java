/*
 * Adds a camera through the sound-pairing screen as the add-device screen opens it, with the
 * camera's uid and a chosen room. The test logs in, seeds two rooms and a Wi-Fi connection whose
 * scan shows the same router, types the Wi-Fi password and waits for the screen to finish. It then
 * checks that the shared device list has the new camera in room g2, that the local database saved
 * it, and that the app returns to MainActivity. A second case empties the rooms and expects the
 * screen to close right away.
 */
package com.prirolia.activities.camera;

import static com.prirolia.testsupport.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.brasavik.smart.R;
import com.prirolia.databaseutil.DBHelper;
import com.prirolia.differentprogect.conf.ProjectConf;
import com.prirolia.differentprogect.conf.ProjectConfEnum;
import com.prirolia.global.GlobalData;
import com.prirolia.newsmarthome_android.MainActivity;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.protocol.object.GroupInfo;
import com.prirolia.protocol.object.device.CameraDevice;
import com.prirolia.protocol.object.device.Device;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

/** Adding a camera by sound pairing, as the add-device screen opens it (camera_uid, roomId). */
@RunWith(RobolectricTestRunner.class)
public class Camera_ConfigActivityTest {

	/**
	 * This test replaces GlobalData.roomInfoMap and adds a device, so reset runs after each test.
	 */
	@After
	public void tearDown() throws Exception {
		reset();
	}

	@Test
	public void theSearchFindsTheCameraAndTheCloudAddsItToTheChosenRoom() throws Exception {
		ProjectConf.getInstance().setProgectConf(ProjectConfEnum.BRASAVIK);
		login(Robolectric.buildActivity(ParActivity.class).setup().get(), PASSWORD);
		GlobalData.roomInfoMap.put("g1", new GroupInfo("g1", "Living room", 0)); // as the login screen fills it
		GlobalData.roomInfoMap.put("g2", new GroupInfo("g2", "Bedroom", 1));
		// Connects the phone to home-wifi and lists the same SSID and BSSID in the scan, so the
		// connected network is also a router the scan can find.
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance(); // the phone is on the router the camera joins
		shadowOf(info).setSSID("home-wifi");
		shadowOf(info).setBSSID("aa:bb:cc:dd:ee:f1");
		shadowOf(wifi).setConnectionInfo(info);
		ScanResult router = new ScanResult();
		router.SSID = "home-wifi";
		router.BSSID = "aa:bb:cc:dd:ee:f1";
		shadowOf(wifi).setScanResults(Arrays.asList(router));
		ActivityController<Camera_ConfigActivity> c = Robolectric.buildActivity(Camera_ConfigActivity.class,
				new Intent().putExtra("camera_uid", "VSTC000002FGHIJ").putExtra("roomId", "g2")).setup();
		Camera_ConfigActivity screen = c.get();
		((EditText) screen.findViewById(R.id.et_my_edittext)).setText("wifi-secret");
		// Pairing and the cloud add run in the background; the screen finishing marks the end.
		screen.findViewById(R.id.btn_config).performClick();
		waitFor(screen::isFinishing);

		// Keeps the last device with the id the server gives the new camera. If there is none, the
		// cast below fails with a null pointer.
		Device added = null;
		for (Device d : GlobalData.getInfos())
			if ("00001122AABB02".equals(d.id))
				added = d;
		assertEquals("VSTC000002FGHIJ", ((CameraDevice) added).sn);
		assertEquals("g2", added.groupid);
		boolean saved = false;
		// Looks up the saved cameras under a key built from PHONE, and passes if any of them has
		// the new serial.
		for (CameraDevice d : DBHelper.getInstance(screen).getCamera(PHONE + "%20000"))
			saved |= "VSTC000002FGHIJ".equals(d.sn);
		assertTrue(saved);
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Destroys the first screen before the no-room case opens a new one.
		c.destroy();

		// with no rooms at all the screen sends the user back to add one
		HashMap<String, GroupInfo> rooms = GlobalData.roomInfoMap;
		GlobalData.roomInfoMap = new HashMap<String, GroupInfo>();
		assertTrue(Robolectric.buildActivity(Camera_ConfigActivity.class, new Intent().putExtra("camera_uid", "VSTC000002FGHIJ"))
				.setup().get().isFinishing());
		GlobalData.roomInfoMap = rooms;
	}
}
