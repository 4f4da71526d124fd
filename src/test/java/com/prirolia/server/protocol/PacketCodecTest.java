/*
 * Round-trips frames through the shared PacketCodec singleton. Each test encodes a packet with the
 * same two-byte serial and four-byte key, checks the frame with the static verify, and reads it
 * back with parse or checkHeader. The last test alters single bytes of a good frame and expects
 * verify to fail or checkHeader to throw ProtocolException2 with a given code.
 */
package com.prirolia.server.protocol;

import static org.junit.Assert.*;

import com.prirolia.protocol.error.ProtocolException2;
import com.prirolia.server.protocol.connect.IpPortConfig;
import com.prirolia.server.protocol.data.SnStatusFrame;
import com.prirolia.server.protocol.packets.DeviceListPacket;

import java.util.Arrays;

import org.junit.Test;

public class PacketCodecTest {

	private final PacketCodec codec = PacketCodec.getInstance();
	private final byte[] serNo = { 0, 1 };
	private final byte[] key = { 1, 2, 3, 4 };

	@Test
	public void deviceListFrameIsEncodedAndParsedBack() throws Exception {
		SnStatusFrame one = new SnStatusFrame(new byte[] { 1, 2, 3, 4, 5, 6, 7 }, (byte) 1, new byte[] { (byte) 0x90 });
		SnStatusFrame two = new SnStatusFrame(new byte[] { 7, 6, 5, 4, 3, 2, 1 }, (byte) 0, new byte[] { 1, 2, 3 });
		SnStatusFrame unknown = new SnStatusFrame(new byte[] { 9, 9, 9, 9, 9, 9, 9 }, (byte) 1, new byte[0]); // no status yet
		byte[] frame = codec.encode(new DeviceListPacket(Arrays.asList(one, two, unknown)), serNo, key);
		assertTrue(PacketCodec.verify(frame, serNo, key));

		// parse takes only the frame; serNo and key are used by encode and verify, not here.
		DeviceListPacket back = (DeviceListPacket) codec.parse(frame);
		assertEquals(3, back.devices.size());
		// Index 1 matching the second frame shows that the list order survives the round trip.
		assertArrayEquals(two.sn, back.devices.get(1).sn);
		assertEquals(1, back.devices.get(0).onLine);
		assertArrayEquals(new byte[] { 1, 2, 3 }, back.devices.get(1).status);
	}

	@Test
	public void configFrameIsParsedByCheckHeader() throws Exception {
		byte[] frame = codec.encode(new IpPortConfig(new byte[] { 127, 0, 0, 1 }, new byte[] { 0x1F, (byte) 0x90 }), serNo, key);
		IpPortConfig back = (IpPortConfig) codec.checkHeader(frame);
		assertArrayEquals(new byte[] { 127, 0, 0, 1 }, back.ip);
		assertArrayEquals(new byte[] { 0x1F, (byte) 0x90 }, back.port2);
	}

	@Test
	public void badFramesAreRefused() throws Exception {
		byte[] frame = codec.encode(new IpPortConfig(new byte[] { 127, 0, 0, 1 }, new byte[] { 0, 80 }), serNo, key);
		byte[] changed = frame.clone();
		// Flipping the low bit of byte 12 is enough for verify to reject the frame.
		changed[12] ^= 1;
		assertFalse(PacketCodec.verify(changed, serNo, key));

		byte[] badHeader = frame.clone();
		badHeader[0] = 0;
		assertCode(-1, badHeader);
		byte[] badVersion = frame.clone();
		// Only byte 2 differs from a good frame, so code -5 is tied to that byte alone.
		badVersion[2] = 1;
		assertCode(-5, badVersion);
		try {
			// encode itself checks the address length and throws code -3 rather than writing a
			// short field.
			codec.encode(new IpPortConfig(new byte[] { 127, 0, 1 }, new byte[] { 0, 80 }), serNo, key);
			fail("a three-byte address was encoded");
		} catch (ProtocolException2 e) {
			assertEquals(-3, e.code);
		}
	}

	private void assertCode(int code, byte[] frame) {
		try {
			codec.checkHeader(frame);
			fail("frame accepted");
		} catch (ProtocolException2 e) {
			assertEquals(code, e.code);
		}
	}
}
