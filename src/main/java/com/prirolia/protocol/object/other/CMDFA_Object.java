/*
 * Holds six string fields: ntfid, uid, devid, emglevel, message and ntftime, all set by the single
 * constructor. The level and the time are kept as strings too, so this class does no parsing or
 * ordering.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.ProtocolObject;

/**
 * 实体警报推送
 */
public class CMDFA_Object extends ProtocolObject{
	
	private static final long serialVersionUID = 1L;
	
	public String ntfid;
	public String uid;
	public String devid;
	public String emglevel;
	public String message;
	public String ntftime;
	
	public CMDFA_Object(String ntfid, String uid, String devid,
	String emglevel, String message, String ntftime){
		this.ntfid = ntfid;
		this.uid = uid;
		this.devid = devid;
		this.emglevel = emglevel;
		this.message = message;
		this.ntftime = ntftime;
	}

}
