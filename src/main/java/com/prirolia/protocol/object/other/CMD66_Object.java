/*
 * Holds an id, an act string and an org.json JSONObject. The JSONObject reference is stored as
 * passed, so later changes to that object show through this field.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.ProtocolObject;

import org.json.JSONObject;

/**
 * 更新设备信息
 */
public class CMD66_Object extends ProtocolObject {

	private static final long serialVersionUID = 1L;

	public String id;
	public String act;
	public JSONObject info;

	public CMD66_Object(String id, String act, JSONObject info) {
		this.id = id;
		this.act = act;
		this.info = info;
	}

}
