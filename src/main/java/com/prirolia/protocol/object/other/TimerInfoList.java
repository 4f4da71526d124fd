/*
 * Wraps a list of TimerInfo entries with no command code, unlike CMD25_Object, which carries the
 * same list type next to one. The list is kept as passed.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.TimerInfo;
import com.prirolia.protocol.object.ProtocolObject;

import java.util.List;

public class TimerInfoList extends ProtocolObject {

	private static final long serialVersionUID = 6874693611001541532L;
	
	public List<TimerInfo> timerList;
	
	public TimerInfoList(){}
	public TimerInfoList(List<TimerInfo> timerList){
		this.timerList = timerList;
	}

}
