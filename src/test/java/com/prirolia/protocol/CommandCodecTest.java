/*
 * Checks CommandCodec and ClientCMDHelper without Android: packets built from commands are
 * validated, parsed back and delivered to a listener. The session key set on the ClientCMDHelper
 * singleton before each test is used by isValidPacket and the parsers, so changing it makes an
 * existing packet fail. The tests cover the length field, a body that isn't plain text, serial
 * numbers and device fields surviving a round trip, and server replies turned into devices typed
 * by their JSON type. They also cover the refusal of a changed header byte, body byte, key or
 * length.
 */
package com.prirolia.protocol;

import static org.junit.Assert.*;

import com.prirolia.protocol.cmd.Command;
import com.prirolia.protocol.cmd.CommandCodec;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.cmd.client.CMD08_ControlDevice;
import com.prirolia.protocol.cmd.client.CMD46_ForgetPass;
import com.prirolia.protocol.cmd.client.CMD60_SetMatchStatus;
import com.prirolia.protocol.cmd.server.CMD05_ServerRespondAllDeviceList;
import com.prirolia.protocol.cmd.server.CMD27_ServerAddNormalDeviceResult;
import com.prirolia.protocol.cmd.server.CMD29_ServerDelNormalDeviceResult;
import com.prirolia.protocol.cmd.server.CMD2B_ServerSortNormalDeviceResult;
import com.prirolia.protocol.cmd.server.CMD2D_ServerQueryNormalDevices;
import com.prirolia.protocol.cmd.server.CMD4F_ServerSubmitCodeResult;
import com.prirolia.protocol.error.ProtocolException2;
import com.prirolia.protocol.object.Power;
import com.prirolia.protocol.object.device.AirTypeADevice;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.GateLockDevice;
import com.prirolia.protocol.object.device.LightRGBDevice;
import com.prirolia.protocol.object.device.SecurityDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class CommandCodecTest {

	/**
	 * Shared singleton; the tests only build, check and parse with it.
	 */
	private final CommandCodec codec = CommandCodec.getInstance();

	@Before
	public void setKey() {
		// Reset before each test because packetsWithABadHeaderChecksumOrKeyAreRefused changes the
		// key on the shared helper.
		ClientCMDHelper.getInstance().setKey("session-key");
	}

	@Test
	public void controlCommandIsFramedEncryptedAndReadBack() throws Exception {
		LightRGBDevice light = new LightRGBDevice("d1", "gw", "Lamp", "r1", 6);
		light.power = new ArrayList<Power>(Arrays.asList(new Power(0, true)));
		light.r = 200;
		CMD08_ControlDevice cmd = new CMD08_ControlDevice(light);
		// 300 does not fit in a byte, so reading it back shows the full short serial survives.
		cmd.setSerNum((short) 300);

		byte[] packet = codec.buildPacket(cmd);
		assertTrue(codec.isValidPacket(packet));
		// Bytes 3 to 6 hold the whole packet's length as a four-byte int.
		assertEquals(packet.length, com.prirolia.protocol.codec.ByteUtils.bytesToInt(Arrays.copyOfRange(packet, 3, 7)));
		// the body is encrypted: the device name is not readable on the wire
		assertFalse(new String(packet, StandardCharsets.ISO_8859_1).contains("Lamp"));

		// Parsing with the same key rebuilds the device as LightRGBDevice, keeping r = 200 and the
		// on state.
		CMD08_ControlDevice back = (CMD08_ControlDevice) codec.parseClientCommand(packet);
		assertEquals(300, back.getSerNum());
		assertTrue(back.status instanceof LightRGBDevice);
		assertEquals(200, ((LightRGBDevice) back.status).r);
		assertTrue(back.status.power.get(0).on);
	}

	@Test
	public void eitherSidesCommandIsReadBackByTheCommonParser() {
		for (Command sent : new Command[] { new CMD27_ServerAddNormalDeviceResult(), new CMD29_ServerDelNormalDeviceResult(),
				new CMD2B_ServerSortNormalDeviceResult(), new CMD2D_ServerQueryNormalDevices(), new CMD46_ForgetPass(),
				new CMD4F_ServerSubmitCodeResult(), new CMD60_SetMatchStatus() })
			assertEquals(sent.getClass(), codec.parseCommand(codec.buildPacket(sent)).getClass());
	}

	@Test
	public void serverReplyReachesTheListenerWithDevicesOfTheirTypes() {
		String json = "[{\"id\":\"a\",\"type\":10,\"temp\":24},{\"id\":\"g\",\"type\":25},"
				+ "{\"id\":\"s\",\"type\":22},{\"id\":\"l\",\"type\":6,\"r\":9},{\"id\":\"p\",\"type\":1}]";
		// packJson builds a body for command code 5 around the JSON, which fromBytes turns into
		// the device list.
		CMD05_ServerRespondAllDeviceList reply = (CMD05_ServerRespondAllDeviceList) new CMD05_ServerRespondAllDeviceList()
				.fromBytes(com.prirolia.protocol.codec.ByteUtils.packJson((byte) 5, json));
		reply.setSerNum((short) 7);

		final List<ServerCommand> received = new ArrayList<ServerCommand>();
		// A fresh helper rather than the singleton, so only this listener receives the reply.
		ClientCMDHelper helper = new ClientCMDHelper();
		helper.setCommandListener(new ClientCMDHelper.CommandListener() {
			public void onSocketConnected() {
			}

			public void onReceiveCommand(ServerCommand command) {
				received.add(command);
			}

			public void onSocketClosed() {
			}
		});
		// One full packet yields exactly one command for the listener.
		helper.onSocketReceiveData(codec.buildPacket(reply));

		assertEquals(1, received.size());
		List<Device> devices = ((CMD05_ServerRespondAllDeviceList) received.get(0)).deviceList;
		// Devices are typed by their type field: 10 gives AirTypeADevice, 25 GateLockDevice, 22
		// SecurityDevice, 6 LightRGBDevice, and 1 stays a plain Device.
		assertEquals(24, ((AirTypeADevice) devices.get(0)).temp);
		assertTrue(devices.get(1) instanceof GateLockDevice);
		assertTrue(devices.get(2) instanceof SecurityDevice);
		assertEquals(9, ((LightRGBDevice) devices.get(3)).r);
		assertEquals(Device.class, devices.get(4).getClass());
	}

	@Test
	public void packetsWithABadHeaderChecksumOrKeyAreRefused() throws Exception {
		byte[] packet = codec.buildPacket(new CMD08_ControlDevice(new Device()));

		byte[] badHeader = packet.clone();
		// Byte 1 lies in the header; 0x55 there fails validation.
		badHeader[1] = 0x55;
		assertFalse(codec.isValidPacket(badHeader));

		byte[] badBody = packet.clone();
		// Flipping the lowest bit of the last byte fails validation, and parsing throws
		// ProtocolException2 with code -1.
		badBody[badBody.length - 1] ^= 1;
		assertFalse(codec.isValidPacket(badBody));
		try {
			codec.parseClientCommand(badBody);
			fail("a corrupted packet was parsed");
		} catch (ProtocolException2 e) {
			assertEquals(-1, e.code);
		}

		ClientCMDHelper.getInstance().setKey("another-key");
		// The unchanged packet fails once the key differs, and a packet cut to 17 bytes fails too.
		assertFalse(codec.isValidPacket(packet));
		assertFalse(codec.isValidPacket(Arrays.copyOf(packet, 17)));
	}
}
