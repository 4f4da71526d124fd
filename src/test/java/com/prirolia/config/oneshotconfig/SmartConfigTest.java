/*
 * Starts a GatewayServer listening on SmartConfig.PORT and runs SmartConfig against it with the
 * host property set to loopback. A Handler on the main looper records each message's what value.
 * The test waits for the first message, then checks its code, the id and address SmartConfig read
 * back, and the Wi-Fi name and password the gateway received. Both sides are closed in finally.
 */
package com.prirolia.config.oneshotconfig;

import static com.prirolia.testsupport.StandIns.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.gateway.GatewayServer;

/** Wi-Fi configuration: the unconfigured gateway gets the Wi-Fi name and password and answers with its id and address. */
@RunWith(RobolectricTestRunner.class)
public class SmartConfigTest {

	@Test
	public void deviceAnswersWithItsIdAndAddress() throws Exception {
		System.setProperty("smartconfig.host", "127.0.0.1");
		// The id A1B2C3D4E5F6 comes back from getMac as 00A1B2C3D4E5F6, with two zeros in front.
		GatewayServer gateway = new GatewayServer("A1B2C3D4E5F6", "0A0B0C0D0E0F", "127.0.0.2");
		DatagramSocket listening = gateway.listenForConfig(SmartConfig.PORT);
		final List<Integer> posted = new ArrayList<Integer>();
		SmartConfig config = new SmartConfig(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// posted is written only here, so it stays empty until the main looper delivers a
				// message.
				posted.add(msg.what);
			}
		});
		try {
			config.startConfig("home-wifi", "secret");
			waitFor(() -> !posted.isEmpty());
			assertEquals(1000, (int) posted.get(0));
			assertEquals("00A1B2C3D4E5F6", config.getMac());
			assertEquals("127.0.0.2", config.getIp());
			assertArrayEquals(new String[] { "home-wifi", "secret" }, gateway.wifi);
		} finally {
			// Runs even when an assertion fails, so the configuration stops and the listening port
			// is released.
			config.stopConfig();
			listening.close();
		}
	}
}
