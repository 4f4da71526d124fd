/*
 * Carries the outcome of adding a normal device: a success flag and the resulting NormalDevice.
 * toBytes wraps both in a NormalDeviceResult, serialises it with the shared Gson and hands the
 * command byte and JSON to ByteUtils.packJson. fromBytes reads byte 0 as the command byte, parses
 * the remaining bytes as a NormalDeviceResult and copies its flag and device onto this instance.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.device.NormalDevice;
import com.prirolia.protocol.object.other.NormalDeviceResult;

public class CMD27_ServerAddNormalDeviceResult extends ServerCommand {
    public static final byte Command = 0x27;
    public boolean result;
    public NormalDevice info;

    public CMD27_ServerAddNormalDeviceResult() {
        super();
        CMDByte = Command;
    }

    /**
     * The device argument is named state but is stored in info.
     */
    public CMD27_ServerAddNormalDeviceResult(boolean result,NormalDevice state) {
        super();
        CMDByte = Command;
        this.result=result;
        this.info = state;
    }

    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.getGson();
        String jsonString = gson.toJson(new NormalDeviceResult(result, info));
        if (LogUtil.debug(0))
            LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + jsonString, 0);
        return ByteUtils.packJson(CMDByte, jsonString);
    }

    @Override
    public final ServerCommand fromBytes(byte[] rawData) {
        if (rawData == null)
            return null;
        // CMDByte is overwritten with the received byte; a zero-length array fails here with
        // ArrayIndexOutOfBoundsException, and a null array has already returned null above.
        CMDByte = rawData[0];
        String jsonString = new String(rawData, 1, rawData.length - 1);
        if (LogUtil.debug(0))
            LogUtil.log(getClass().getName() + "Read JSON string is :\n" + jsonString, 0);
        Gson gson = ByteUtils.getGson();
        // Gson returns null for an empty body, and the reads of data below then throw
        // NullPointerException.
        NormalDeviceResult data = gson.fromJson(jsonString, NormalDeviceResult.class);
        result=data.result;
        info = data.info;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("result:").append(result);
        sb.append(", info:").append(info);
        return sb.toString();
    }
}
