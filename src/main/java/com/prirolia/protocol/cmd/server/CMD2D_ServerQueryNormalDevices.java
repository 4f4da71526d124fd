/*
 * Carries the server's list of normal devices under command byte 0x2D as a bare JSON array, with
 * no wrapper object. toBytes serializes the list directly and hands it with CMDByte to
 * ByteUtils.buildPacket. fromBytes reads the command from index 0, parses the remaining bytes back
 * into a new list and replaces the one held.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.device.NormalDevice;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CMD2D_ServerQueryNormalDevices extends ServerCommand {
    public static final byte Command = 0x2D;
    public List<NormalDevice> devices;

    public CMD2D_ServerQueryNormalDevices() {
        CMDByte = Command;
        // With an empty default list, toBytes on a fresh instance writes [] rather than null.
        devices = new ArrayList<NormalDevice>();
    }

    public CMD2D_ServerQueryNormalDevices(List<NormalDevice> devices) {
        CMDByte = Command;
        this.devices = devices;
    }

    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.getGson();
        String json = gson.toJson(devices);

        if (LogUtil.debug(0)) {
            LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + json, 0);
        }

        return ByteUtils.buildPacket(CMDByte, json);
    }

    @Override
    public final ServerCommand fromBytes(byte[] data) {
        if (data == null) {
            return null;
        }

        CMDByte = data[0];
        String json = new String(data, 1, data.length - 1);

        if (LogUtil.debug(0)) {
            LogUtil.log(getClass().getName() + "Read JSON string is :\n" + json, 0);
        }

        Gson gson = ByteUtils.getGson();
        // The anonymous TypeToken subclass keeps the element type NormalDevice, which Gson needs
        // to build NormalDevice objects rather than generic maps.
        Type type = new TypeToken<List<NormalDevice>>() {
        }.getType();
        devices = gson.fromJson(json, type);

        return this;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("devices:" + devices);
        return s.toString();
    }
}
