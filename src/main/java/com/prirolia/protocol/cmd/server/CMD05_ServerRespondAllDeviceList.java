/*
 * Carries the full device list the server sends back, serialised directly as a JSON array of
 * Device objects with no wrapper. toBytes converts deviceList with the shared Gson and hands it to
 * ByteUtils.packJson with the command byte. fromBytes takes byte 0 as the command byte and parses
 * the remaining bytes as that array, replacing deviceList.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.device.Device;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CMD05_ServerRespondAllDeviceList extends ServerCommand {
    public static final byte Command = 0x05;
    public List<Device> deviceList;

    public CMD05_ServerRespondAllDeviceList() {
        super();
        CMDByte = Command;
        // Starting with an empty list makes toBytes on a fresh instance emit [] rather than null.
        this.deviceList = new ArrayList<Device>();
    }

    public CMD05_ServerRespondAllDeviceList(List<Device> deviceList) {
        super();
        CMDByte = Command;
        this.deviceList = deviceList;
    }


    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.getGson();
        String jsonString = gson.toJson(deviceList);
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
        // This print runs on every decode, whether or not debug logging is on.
        System.out.println("05:" + jsonString);
        Gson gson = ByteUtils.getGson();
        // A TypeToken keeps the element type that erasure would drop, so Gson builds Device
        // objects rather than generic maps.
        Type type = new TypeToken<List<Device>>() {
        }.getType();
        // The old list is replaced, not appended to; an empty body leaves deviceList null.
        deviceList = gson.fromJson(jsonString, type);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("deviceList:").append(deviceList);
        return sb.toString();
    }
}
