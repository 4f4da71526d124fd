/*
 * Adds a success flag to the same mask and sn pair that CMD60_Object carries, all fixed by the
 * constructor.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.ProtocolObject;

public class CMD61_Object extends ProtocolObject {

	private static final long serialVersionUID = 1L;

	public int mask; // 操作掩码
	public String sn; // 组编号
	public boolean success; // 操作成功或者失败

	public CMD61_Object(int mask, String sn, boolean success) {
		this.mask = mask;
		this.sn = sn;
		this.success = success;
	}
}
