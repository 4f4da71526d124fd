/*
 * Carries the status of one device, sent as the Device object itself in JSON with no wrapper.
 * toBytes serialises status with the shared Gson and passes it with the command byte to
 * ByteUtils.packJson. fromBytes takes byte 0 as the command byte and parses the remaining bytes
 * into a new Device assigned to status.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.device.Device;

public class CMD07_ServerRespondDeviceStatus extends ServerCommand {
    public static final byte Command = 0x07;
    public Device status;

    public CMD07_ServerRespondDeviceStatus() {
        super();
        CMDByte = Command;
    }
    
    /**
     * The parameter named state becomes the status field.
     */
    public CMD07_ServerRespondDeviceStatus(Device state) {
        super();
        CMDByte = Command;
        this.status = state;
    }


    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.getGson();
        // A null status is written as the JSON literal null.
        String jsonString = gson.toJson(status);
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
        // Gson returns null for an empty body, so status may come back null.
        status = gson.fromJson(jsonString, Device.class);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("status:").append(status);
        return sb.toString();
    }
}
