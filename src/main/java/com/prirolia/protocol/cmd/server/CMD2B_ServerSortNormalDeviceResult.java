/*
 * Holds the server's answer to a sort request for normal devices: a success flag and a device
 * list, sent as JSON under command byte 0x2B. toBytes wraps both fields in a
 * NormalDeviceSortResult, turns it into JSON and passes it with CMDByte to ByteUtils.buildPacket.
 * fromBytes does the reverse: it takes the byte at index 0 as the command, parses the remaining
 * bytes as the same wrapper and copies its two fields back into this instance.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.device.NormalDevice;
import com.prirolia.protocol.object.other.NormalDeviceSortResult;

import java.util.ArrayList;
import java.util.List;

public class CMD2B_ServerSortNormalDeviceResult extends ServerCommand {
    public static final byte Command = 0x2B;
    public boolean result;
    public List<NormalDevice> info;

    public CMD2B_ServerSortNormalDeviceResult() {
        CMDByte = Command;
        // Starting with an empty list means toBytes on a fresh instance writes an empty array for
        // info rather than null.
        info = new ArrayList<NormalDevice>();
    }

    public CMD2B_ServerSortNormalDeviceResult(boolean result, List<NormalDevice> info) {
        CMDByte = Command;
        this.result = result;
        this.info = info;
    }

    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.getGson();

        NormalDeviceSortResult object = new NormalDeviceSortResult(result, info);
        String json = gson.toJson(object);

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
        // Everything after the command byte is read as JSON text in the platform default charset;
        // an empty array has already failed on index 0.
        String json = new String(data, 1, data.length - 1);

        if (LogUtil.debug(0)) {
            LogUtil.log(getClass().getName() + "Read JSON string is :\n" + json, 0);
        }

        Gson gson = ByteUtils.getGson();
        NormalDeviceSortResult object = gson.fromJson(json, NormalDeviceSortResult.class);
        result = object.result;
        info = object.info;

        return this;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("result:" + result);
        s.append(", info:" + info);
        return s.toString();
    }
}
