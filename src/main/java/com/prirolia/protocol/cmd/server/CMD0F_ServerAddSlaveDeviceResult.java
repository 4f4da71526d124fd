/*
 * Carries the outcome of adding a slave device: a success flag and the resulting Device, in the
 * same DeviceResult wrapper as the master-device reply. toBytes builds the wrapper, serialises it
 * with the shared Gson and gives it to ByteUtils.packJson with the command byte. fromBytes reads
 * byte 0 as the command byte, parses the rest as a DeviceResult and copies its two fields back.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.other.DeviceResult;

public class CMD0F_ServerAddSlaveDeviceResult extends ServerCommand {
    public static final byte Command = 0x0F;
    public boolean result;
    public Device status;

    public CMD0F_ServerAddSlaveDeviceResult() {
        super();
        CMDByte = Command;
    }
    
    public CMD0F_ServerAddSlaveDeviceResult(boolean result, Device status) {
        super();
        CMDByte = Command;
        this.result = result;
        this.status = status;
    }


    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.getGson();

        // The flag goes first and the device second in the DeviceResult constructor.
        String jsonString = gson.toJson(new DeviceResult(result, status));
        if (LogUtil.debug(0))
            LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + jsonString, 0);
        return ByteUtils.packJson(CMDByte, jsonString);
    }

    @Override
    public final ServerCommand fromBytes(byte[] rawData) {
        if (rawData == null)
            return null;
        // CMDByte takes whatever byte arrived first; a zero-length array throws
        // ArrayIndexOutOfBoundsException here.
        CMDByte = rawData[0];
        String jsonString = new String(rawData, 1, rawData.length - 1);
        if (LogUtil.debug(0))
            LogUtil.log(getClass().getName() + "Read JSON string is :\n" + jsonString, 0);

        Gson gson = ByteUtils.getGson();
        DeviceResult r = gson.fromJson(jsonString, DeviceResult.class);
        this.result = r.result;
        // The wrapper's info field is stored as status here.
        this.status = r.info;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("result:").append(result);
        sb.append(", status:").append(status);
        return sb.toString();
    }
}
