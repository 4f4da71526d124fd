/*
 * Extends ServerResult with the TimerTask involved, so a caller gets the boolean result and that
 * schedinfo in one object.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.TimerTask;

public class DelTimerResult extends ServerResult {

	private static final long serialVersionUID = -2766400547753899089L;

	public TimerTask schedinfo;

	public DelTimerResult() {}

	public DelTimerResult(boolean result, TimerTask schedinfo) {
		this.schedinfo = schedinfo;
		this.result = result;
	}

}
