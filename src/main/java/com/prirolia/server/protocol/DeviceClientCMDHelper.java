/*
 * Runs the packet codec by hand: builds a device register packet, a device list packet and a
 * heartbeat packet, and encodes each through the shared PacketCodec instance with the same sn and
 * key. The first two encoded buffers go back through parse, and the heartbeat only through
 * checkHeader. Nothing is asserted, and any codec error ends the run through the declared
 * exceptions.
 */
package com.prirolia.server.protocol;

import com.prirolia.protocol.error.ProtocolException2;
import com.prirolia.server.protocol.data.SnStatusFrame;
import com.prirolia.server.protocol.packets.DeviceListPacket;
import com.prirolia.server.protocol.packets.DeviceRegisterPacket;
import com.prirolia.server.protocol.connect.HeartbeatRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DeviceClientCMDHelper {
	// test method
	public static void main(String[] args) throws IOException,
			ProtocolException2 {

		PacketCodec factory = PacketCodec.getInstance();
		
		byte[] sn = new byte[]{0, 1}; // [sn-hight,sn-low]
		byte[] key = new byte[]{1,2,3,4};


		// #1 device register
		byte[] mac = new byte[]{0,1,2,3,4,5};
		byte modelNo = 0x12;
		byte[] ip = new byte[]{0x11, 0x22, 0x33, 0x44};
		byte[] routerMac = new byte[]{7,8,9,16,17,18};

		DeviceRegisterPacket cmd01 = new DeviceRegisterPacket(mac, modelNo, ip, routerMac);
		byte[] buf01 = factory.encode(cmd01, sn, key);
		
		factory.parse(buf01);

		
		// #2 device list
		byte[] deviceSn1 = new byte[] { 0, 1, 2, 3, 4, 5,6};
		byte[] deviceSn2 = new byte[] { 7, 8, 9, 10, 11, 12,13};
		byte interfaceType1 = 0x00;
		byte interfaceType2 = 0x01;
		byte[] status1 = new byte[] {(byte) 0x90 };
		byte[] status2 = new byte[] {0x10, 0x20, 0x30, 0x40 };
		// The two frames carry status arrays of different lengths, one byte and four bytes.
		SnStatusFrame info1 = new SnStatusFrame(deviceSn1, interfaceType1, status1);
		SnStatusFrame info2 = new SnStatusFrame(deviceSn2, interfaceType2, status2);
		
		List<SnStatusFrame> deviceInfos = new ArrayList<SnStatusFrame>();
		deviceInfos.add(info1);
		deviceInfos.add(info2);
		DeviceListPacket cmd02 = new DeviceListPacket(deviceInfos);
		byte[] buf02 = factory.encode(cmd02, sn, key);
		// Overwrites index 7 of the encoded list packet, so parse gets altered bytes, not the
		// exact encoder output.
		buf02[7] = 0x52;
		factory.parse(buf02);

		// #3 heartbeat packet
		HeartbeatRequest cmd03 = new HeartbeatRequest();
		byte[] buf03 = factory.encode(cmd03, sn, key);
		 // Any return value from checkHeader is discarded.
		 factory.checkHeader(buf03);



		System.out.println();
	}

}
