/*
 * Adds devices to room g1 after a MainActivity login, checking which screen each path opens and
 * that the device ends up in GlobalData.getInfos(). scan() draws a QR code to a temporary PNG and
 * passes its path in the qr.image property. It then builds Add_Device2Activity and calls
 * surfaceCreated directly, returning either the started screen's short class name or the latest
 * toast. The Wi-Fi test starts a GatewayServer on loopback and listens for the configuration
 * broadcast on SmartConfig.PORT, then walks Device_ConfigActivity's steps. Its finally block shuts
 * down the activity, the LAN clients, the socket and the gateway.
 */
package com.prirolia.newsmarthome_android;

import static com.prirolia.testsupport.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brasavik.smart.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prirolia.activities.camera.Camera_ConfigActivity;
import com.prirolia.config.oneshotconfig.SmartConfig;
import com.prirolia.config.socket.LanSocketClient;
import com.prirolia.global.GlobalData;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.DatagramSocket;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.gateway.GatewayServer;

/** Adding devices: by QR code, by typed SN/UID, by Wi-Fi configuration, and under a controller. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

	static { GlobalData.path_name = "BrasaVik"; }
	private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

	@After
	public void tearDown() throws Exception {
		reset();
	}

	@Before
	public void logIn() throws Exception {
		login(main, PASSWORD);
		// Granted before any scanner is built, so the scan does not stop at the permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
	}

	private static String scan(String code) throws Exception {
		// A 200×200 matrix drawn black where a module is set and white elsewhere.
		BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 200; y++)
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
		File f = File.createTempFile("qrcode", ".png");
		ImageIO.write(img, "png", f);
		// The image path is handed over through this system property.
		System.setProperty("qr.image", f.getPath());
		Add_Device2Activity scanner = Robolectric.buildActivity(Add_Device2Activity.class,
				new Intent().putExtra("roomId", "g1")).setup().get();
		// Called by hand with a null holder, because no real surface is ever created here.
		scanner.surfaceCreated(null);
		// Runs the posted result of decoding, so a started screen or toast is in place.
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(scanner).getNextStartedActivity();
		// With no screen started, the toast text is returned, which is how an unrecognized code is
		// reported.
		return next == null ? ShadowToast.getTextOfLatestToast() : next.getComponent().getShortClassName();
	}

	@Test
	public void byQrCode() throws Exception {
		assertTrue(scan("00A1B2C3D4E5F61234").endsWith("Device_ConfigActivity"));
		assertTrue(scan("03000000000099-123").endsWith("Device_ControlActivity"));
		assertTrue(scan("VSTC-000002-ABCDE").endsWith("Camera_ConfigActivity"));
		// A code that matches no device form gets the camera-settings message.
		assertEquals(main.getString(R.string.need_open_camera_please_set_the_settings), scan("hello"));
	}

	@Test
	public void byTypedSnThenUnderTheController() throws Exception {
		Add_InputDeviceActivity input = Robolectric.buildActivity(Add_InputDeviceActivity.class,
				new Intent().putExtra("roomId", "g1")).setup().get();
		((EditText) input.findViewById(R.id.input_sn)).setText("03000000000099-123");
		input.findViewById(R.id.tv_save).performClick();
		Intent control = shadowOf(input).getNextStartedActivity();
		// A typed code opens the same control screen as the equivalent scanned code.
		assertEquals(Device_ControlActivity.class.getName(), control.getComponent().getClassName());

		Device_ControlActivity add = Robolectric.buildActivity(Device_ControlActivity.class, control).setup().get();
		add.findViewById(R.id.btn_device_control_add).performClick();
		// The device is expected under the part of the code before "-".
		waitFor(() -> { for (com.prirolia.protocol.object.device.Device d : GlobalData.getInfos()) if (d.id.equals("03000000000099")) return true; return false; });
	}

	@Test
	public void byWifiConfiguration() throws Exception {
		// Sends the configuration to loopback, where the gateway is listening.
		System.setProperty("smartconfig.host", "127.0.0.1");
		GatewayServer gateway = new GatewayServer("A1B2C3D4E5F7", "0A0B0C0D0E0F", "127.0.0.2");
		gateway.start(220);
		DatagramSocket udp = gateway.listenForConfig(SmartConfig.PORT);
		ActivityController<Device_ConfigActivity> c = null;
		try {
			c = Robolectric.buildActivity(Device_ConfigActivity.class, new Intent().putExtra("roomId", "g1")).setup();
			Device_ConfigActivity config = c.get();
			config.findViewById(R.id.tv_config_flash_btn).performClick();
			config.findViewById(R.id.tv_config_next_btn).performClick();
			((EditText) config.findViewById(R.id.et_routerName)).setText("home-wifi");
			((EditText) config.findViewById(R.id.et_my_edittext)).setText("secret");
			config.findViewById(R.id.btn_config).performClick();
			// Waits until the gateway has received the server address from the app.
			waitFor(() -> gateway.getServerAddress() != null);
			// The gateway's device then has to appear in the app's device list.
			waitFor(() -> { for (com.prirolia.protocol.object.device.Device d : GlobalData.getInfos()) if (d.id.equals("00A1B2C3D4E5F7")) return true; return false; });
			assertEquals(main.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
		} finally {
			c.pause().stop().destroy();
			// Closes and clears the LAN clients, so that no connection carries over into later
			// tests.
			for (LanSocketClient l : GlobalData.tcps.values())
				l.close();
			GlobalData.tcps.clear();
			udp.close();
			gateway.stop();
		}
	}
}
