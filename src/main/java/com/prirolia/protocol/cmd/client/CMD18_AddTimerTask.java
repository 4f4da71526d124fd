/*
 * Schedules a timer task made of a TimerTask, held as schedinfo, and a Device, held as ctrlinfo.
 * toBytes combines them into a TimerInfo and sends its JSON behind the command byte through
 * ByteUtils.buildPacket. fromBytes parses the bytes after the first back into a TimerInfo and
 * copies ctrlinfo and schedinfo out of it.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.TimerInfo;
import com.prirolia.protocol.object.TimerTask;
import com.prirolia.protocol.object.device.Device;

public class CMD18_AddTimerTask extends ClientCommand
{
	public CMD18_AddTimerTask()
	{
		super();
		CMDByte = Command;
	}
	
	public static final byte Command = 0x18;
	
	public TimerTask schedinfo;
	
	public Device ctrlinfo;
	
	/**
	 * The task comes first and the device second, the same order toBytes passes them to TimerInfo.
	 */
	public CMD18_AddTimerTask(TimerTask task, Device status)
	{
		super();
		CMDByte = Command;
		this.schedinfo = task;
		this.ctrlinfo = status;
	}
	
	@Override
	public final byte[] toBytes()
	{
		Gson gson = ByteUtils.getGson();
		TimerInfo timerInfo = new TimerInfo(schedinfo, ctrlinfo);
		String json = gson.toJson(timerInfo);
		if (LogUtil.debug(0)) LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + json, 0);
		return ByteUtils.buildPacket(CMDByte, json);
	}
	
	@Override
	public final ClientCommand fromBytes(byte[] data)
	{
		if (data == null) return null;
		CMDByte = data[0];
		String json = new String(data, 1, data.length - 1);
		if (LogUtil.debug(0)) LogUtil.log(getClass().getName() + "Read JSON string is :\n" + json, 0);
		Gson gson = ByteUtils.getGson();
		// Only ctrlinfo and schedinfo are read from the parsed TimerInfo, and each replaces the
		// current reference.
		TimerInfo object = gson.fromJson(json, TimerInfo.class);
		this.ctrlinfo = object.ctrlinfo;
		this.schedinfo = object.schedinfo;
		return this;
	}
	
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("ctrlinfo:").append(ctrlinfo).append(", schedinfo:").append(schedinfo);
		return buffer.toString();
	}
	
}
