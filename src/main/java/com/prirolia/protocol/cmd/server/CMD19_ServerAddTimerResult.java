/*
 * Carries the result of adding a timer: a success flag, the scheduled TimerTask and the Device the
 * timer acts on. toBytes bundles the three into a TimerOperationResult, serialises it with the
 * shared Gson and gives the command byte and JSON to ByteUtils.packJson. fromBytes reads byte 0 as
 * the command byte, parses the rest as a TimerOperationResult and copies all three fields back.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.TimerTask;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.other.TimerOperationResult;

public class CMD19_ServerAddTimerResult extends ServerCommand {
    public static final byte Command = 0x19;
    public boolean result;
    public Device ctrlinfo;
    public TimerTask schedinfo;

    public CMD19_ServerAddTimerResult() {
        super();
        CMDByte = Command;
    }
    
    /**
     * The constructor takes the timer before the device, while the fields declare ctrlinfo before
     * schedinfo.
     */
    public CMD19_ServerAddTimerResult(boolean result, TimerTask newtimer, Device ctrlinfo) {
        super();
        CMDByte = Command;
        this.result = result;//是否成功
        this.schedinfo = newtimer;
        this.ctrlinfo = ctrlinfo;//定时返回的操作device
    }


    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.getGson();

        // TimerOperationResult takes the flag, then the timer, then the device.
        String jsonString = gson.toJson(new TimerOperationResult(result, schedinfo, ctrlinfo));
        if (LogUtil.debug(0))
            LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + jsonString, 0);
        return ByteUtils.packJson(CMDByte, jsonString);
    }

    @Override
    public final ServerCommand fromBytes(byte[] rawData) {
        if (rawData == null)
            return null;
        CMDByte = rawData[0];
        String jsonString = new String(rawData, 1, rawData.length - 1);
        if (LogUtil.debug(0))
            LogUtil.log(getClass().getName() + "Read JSON string is :\n" + jsonString, 0);
        Gson gson = ByteUtils.getGson();
        // Gson returns null for an empty body, so the three reads from or below would then throw
        // NullPointerException.
        TimerOperationResult or = gson.fromJson(jsonString, TimerOperationResult.class);
        this.result = or.result;
        this.ctrlinfo = or.ctrlinfo;
        this.schedinfo = or.schedinfo;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("result:").append(result);
        sb.append(", ctrlinfo:").append(ctrlinfo);
        sb.append(", schedinfo:").append(schedinfo);
        return sb.toString();
    }
}
