/*
 * Carries the list of timers returned by a timer query, sent as a bare JSON array of TimerInfo.
 * toBytes serialises timerList with the shared Gson and gives it to ByteUtils.packJson with the
 * command byte. fromBytes takes byte 0 as the command byte and parses the rest into a fresh list
 * that replaces timerList.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.TimerInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CMD25_ServerQueryTimerResult extends ServerCommand {
    public static final byte Command = 0x25;
    public List<TimerInfo> timerList;

    public CMD25_ServerQueryTimerResult() {
        super();
        CMDByte = Command;
        // An empty starting list makes a fresh instance encode as [] instead of null.
        this.timerList = new ArrayList<TimerInfo>();
    }

    public CMD25_ServerQueryTimerResult(List<TimerInfo> timerList) {
        super();
        CMDByte = Command;
        this.timerList = timerList;
    }


    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.getGson();
        String jsonString = gson.toJson(timerList);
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
        // The anonymous TypeToken subclass keeps List<TimerInfo> at runtime, so Gson knows the
        // element type.
        Type type = new TypeToken<List<TimerInfo>>() {
        }.getType();
        // An empty body makes Gson return null here, so timerList can end up null.
        timerList = gson.fromJson(jsonString, type);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("timerList:").append(timerList);
        return sb.toString();
    }
}
