/*
 * Carries the result of deleting a timer: a success flag and the affected TimerTask. toBytes wraps
 * both in a DelTimerResult, serialises it with the shared Gson and passes the command byte and
 * JSON to ByteUtils.packJson. fromBytes reads byte 0 as the command byte, parses the remaining
 * bytes as a DelTimerResult and copies result and schedinfo back onto this instance before
 * returning it.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.TimerTask;
import com.prirolia.protocol.object.other.DelTimerResult;

public class CMD23_ServerDelTimerResult extends ServerCommand {
    public static final byte Command = 0x23;
    public boolean result;
    public TimerTask schedinfo;

    public CMD23_ServerDelTimerResult() {
        super();
        CMDByte = Command;
    }
    
    public CMD23_ServerDelTimerResult(boolean result, TimerTask schedinfo) {
        super();
        CMDByte = Command;
        this.result = result;
        this.schedinfo = schedinfo;
    }


    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.getGson();
        // DelTimerResult takes the flag first and the timer second.
        String jsonString = gson.toJson(new DelTimerResult(result, schedinfo));
        if (LogUtil.debug(0))
            LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + jsonString, 0);
        return ByteUtils.packJson(CMDByte, jsonString);
    }

    @Override
    public final ServerCommand fromBytes(byte[] rawData) {
        if (rawData == null)
            return null;
        CMDByte = rawData[0];
        // The JSON text is everything after the command byte, decoded with the platform default
        // charset.
        String jsonString = new String(rawData, 1, rawData.length - 1);
        if (LogUtil.debug(0))
            LogUtil.log(getClass().getName() + "Read JSON string is :\n" + jsonString, 0);

        Gson gson = ByteUtils.getGson();
        DelTimerResult r = gson.fromJson(jsonString, DelTimerResult.class);
        this.result = r.result;
        this.schedinfo = r.schedinfo;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("result:").append(result);
        sb.append(", schedinfo:").append(schedinfo);
        return sb.toString();
    }
}
