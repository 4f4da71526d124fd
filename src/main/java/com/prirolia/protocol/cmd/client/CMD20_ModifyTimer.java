/*
 * Command 0x20 reuses every field and behaviour of CMD18_AddTimerTask and changes only the command
 * byte.
 */
package com.prirolia.protocol.cmd.client;

import com.prirolia.protocol.object.TimerTask;
import com.prirolia.protocol.object.device.Device;

/**
 * Command -            	0x20
 * Description -          	修改指定定时任务
 * Protocol Description - 	修改定时
 */
public class CMD20_ModifyTimer extends CMD18_AddTimerTask {
	
	public final static byte Command = 0x20;
	
	public CMD20_ModifyTimer() {
		// The implicit parent constructor runs first, so this assignment replaces any byte it set.
		this.CMDByte = Command;
	}
	
	public CMD20_ModifyTimer(TimerTask schedinfo, Device ctrlinfo) {
		this.CMDByte = Command;
		this.schedinfo = schedinfo;
		this.ctrlinfo = ctrlinfo;
	}
	
	@Override
	public String toString() {
		// Same text as the parent's.
		return super.toString();
	}
	
}
