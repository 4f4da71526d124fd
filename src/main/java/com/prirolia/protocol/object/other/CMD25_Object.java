/*
 * Command object that pairs an unsigned command code with a list of timer entries. The list is
 * kept as passed, not copied.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.TimerInfo;

import java.util.List;

public class CMD25_Object extends CommandObject {

	private static final long serialVersionUID = 1121297484655327577L;

	public List<TimerInfo> timerList;

	public CMD25_Object(byte CMDByte,List<TimerInfo> timerList) {
		this.CMDByte = CMDByte & 0xff;
		this.timerList = timerList;
	}

}
