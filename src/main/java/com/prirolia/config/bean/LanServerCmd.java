package com.prirolia.config.bean;

import com.prirolia.server.protocol.base.SerialPacket;

/**
 * A frame from a gateway on the local network, the way the screens read it
 * (ParActivity.onSocketReceive, BaseFragment.onSocketReceive).
 * <ul>
 * <li>cmd: 0x00 for the gateway's greeting after a connect (its DeviceRegisterPacket); otherwise
 * the frame's command byte: 0x0A the reply to a control or status query (SnStatusReply), 0x0B a
 * status change that the gateway reports by itself (SnStatusReplyExtended), 0x10 the result of a
 * config frame (ResultReply), 0x06 the answer to a pairing request (SnReport).</li>
 * <li>mac: id of the device the frame is about, the upper-case hex of its 7-byte SN ("00" + MAC
 * for the gateway itself). A ResultReply names no device and carries the gateway's id.</li>
 * <li>datas: the status bytes of that device (the result byte for a ResultReply, the gateway's IP
 * for the greeting).</li>
 * <li>packet: the parsed frame.</li>
 * </ul>
 */
public class LanServerCmd {

	public int cmd;
	public String mac;
	public byte[] datas;
	public SerialPacket packet;

	/**
	 * datas is kept, not copied, so a later change by the caller shows here.
	 */
	public LanServerCmd(int cmd, String mac, byte[] datas, SerialPacket packet) {
		this.cmd = cmd;
		this.mac = mac;
		this.datas = datas;
		this.packet = packet;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("cmd=").append(String.format("%02X", cmd))
				.append(" mac=").append(mac).append(" datas=");
		if (datas != null) {
			for (byte b : datas) {
				// Each byte becomes two upper-case hex digits with no separator: {0x0A, 0xF0}
				// gives "0AF0". A null datas leaves "datas=" empty.
				sb.append(String.format("%02X", b & 0xff));
			}
		}
		return sb.toString();
	}
}
