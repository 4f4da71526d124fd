/*
 * Checks discovery and control of the gateway on the local network. The gateway announces itself
 * over UDP until UdpServer marks the matching Device in GlobalData.infos online and fills in its
 * address. LanSocketClient then connects over TCP to that address. It sends control, query,
 * pairing and server-config frames, and each answer arrives through the listener into a queue that
 * next reads. tearDown closes the client, the UDP server and the gateway, and empties the static
 * device list.
 */
package com.prirolia.config.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.prirolia.config.bean.LanServerCmd;
import com.prirolia.global.GlobalData;
import com.prirolia.netinfo.UdpServer;
import com.prirolia.protocol.object.device.Device;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.gateway.GatewayServer;

/**
 * The gateway stand-in announces itself to UdpServer, which marks the known gateway online at the
 * announced address; LanSocketClient then controls a plug through it and reads the state back.
 */
@RunWith(RobolectricTestRunner.class)
public class LanSocketClientTest {

	/**
	 * The gateway's id with two zeros in front, the form in which frames report its mac.
	 */
	private static final String GATEWAY = "00A1B2C3D4E5F6";
	private static final String PLUG = "01A1B2C3D4E5F7";

	private GatewayServer gateway;
	private UdpServer udp;
	private LanSocketClient client;

	@After
	public void tearDown() throws Exception {
		if (client != null) client.close();
		if (udp != null) udp.stopUpd();
		// The static field is cleared along with stopping the server, so no stopped server stays
		// reachable through it.
		UdpServer.instance = null;
		if (gateway != null) gateway.stop();
		GlobalData.infos.clear();
	}

	@Test
	public void gatewayIsFoundOverUdpAndControlledOverTcp() throws Exception {
		gateway = new GatewayServer("A1B2C3D4E5F6", "0A0B0C0D0E0F", "127.0.0.1");
		// The plug starts with status bytes 0x80, 0x00; the control frame below changes the second
		// one.
		gateway.putDevice(PLUG, new byte[] { (byte) 0x80, 0x00 });
		gateway.start(0);

		// The server lists the gateway (type 0, a plain Device) offline with no address.
		Device known = new Device(GATEWAY, null, "gateway", null, false, null);
		GlobalData.infos.add(known);
		Context context = RuntimeEnvironment.getApplication();
		udp = UdpServer.getInstance((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
		udp.startUdp();
		// Up to 50 announces 100 ms apart, about 5 seconds, stopping as soon as the server marks
		// the device online.
		for (int i = 0; i < 50 && !known.online; i++) {
			gateway.announce(GatewayServer.UDP_PORT);
			Thread.sleep(100);
		}
		assertTrue("announce not taken", known.online);
		assertEquals("127.0.0.1", known.netinfo.devip);
		assertEquals("0A0B0C0D0E0F", known.netinfo.apmac);

		final BlockingQueue<LanServerCmd> received = new LinkedBlockingQueue<LanServerCmd>();
		client = new LanSocketClient();
		client.setOnSocketListener(new LanSocketClientHandler.OnSocketListener() {
			public void onSocketConnected() {
			}

			public void onSocketReceive(LanServerCmd serverCmd) {
				received.add(serverCmd);
			}

			public void onSocketClosed() {
			}
		});
		client.connect(known.netinfo.devip, gateway.getPort());
		assertTrue(client.isConnected());
		// The first frame after connecting is a cmd 0x00 carrying the gateway's mac.
		LanServerCmd hello = next(received);
		assertEquals(0x00, hello.cmd);
		assertEquals(GATEWAY, hello.mac);

		// Switch the plug on: length byte 2, then the two status bytes.
		client.sendControlData(PLUG, new byte[] { 2, (byte) 0x80, (byte) 0x80 });
		LanServerCmd reply = next(received);
		assertEquals(0x0A, reply.cmd);
		assertEquals(PLUG, reply.mac);
		assertArrayEquals(new byte[] { (byte) 0x80, (byte) 0x80 }, reply.datas);

		// A control frame with no status bytes is a status query.
		client.sendControlData(PLUG, new byte[] { 0 });
		LanServerCmd status = next(received);
		assertEquals(0x0A, status.cmd);
		assertArrayEquals(new byte[] { (byte) 0x80, (byte) 0x80 }, status.datas);
		// The gateway's own stored status agrees with what the query reported.
		assertArrayEquals(new byte[] { (byte) 0x80, (byte) 0x80 }, gateway.getStatus(PLUG));

		// Pairing a new remote adds it to the gateway.
		client.sendMatchData("10A1B2C3D4E5F9", new byte[] { (byte) 0x80 });
		LanServerCmd paired = next(received);
		assertEquals(0x06, paired.cmd);
		assertEquals("10A1B2C3D4E5F9", paired.mac);
		assertNotNull(gateway.getStatus("10A1B2C3D4E5F9"));

		// The gateway stores four address bytes and then the port as two bytes: 221 gives 0 and
		// (byte) 221. The reply is cmd 0x10 with a single 0 byte.
		client.sendConfigData("127.0.0.1", 221);
		LanServerCmd result = next(received);
		assertEquals(0x10, result.cmd);
		assertArrayEquals(new byte[] { 0 }, result.datas);
		assertArrayEquals(new byte[] { 127, 0, 0, 1, 0, (byte) 221 }, gateway.getServerAddress());
	}

	private static LanServerCmd next(BlockingQueue<LanServerCmd> received) throws InterruptedException {
		// Waits at most 5 seconds, so a missing answer fails the test instead of hanging it.
		LanServerCmd cmd = received.poll(5, TimeUnit.SECONDS);
		assertNotNull("no frame from the gateway", cmd);
		return cmd;
	}
}
