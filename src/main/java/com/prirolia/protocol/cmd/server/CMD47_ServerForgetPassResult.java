/*
 * Reports a single success flag for a forgotten-password request under command byte 0x47. toBytes
 * wraps result in a CMD45_Object and sends its JSON through ByteUtils.buildPacket. fromBytes reads
 * the command at index 0, parses the rest as a CMD45_Object and copies its flag back.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.other.CMD45_Object;

public class CMD47_ServerForgetPassResult extends ServerCommand {
    public static final byte Command = 0x47;
    public boolean result;

    /**
     * result defaults to false here; the other constructor sets it.
     */
    public CMD47_ServerForgetPassResult() {
        CMDByte = Command;
    }

    public CMD47_ServerForgetPassResult(boolean result) {
        CMDByte = Command;
        this.result = result;
    }

    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.getGson();

        CMD45_Object object = new CMD45_Object(result);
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
        String json = new String(data, 1, data.length - 1);

        if (LogUtil.debug(0)) {
            LogUtil.log(getClass().getName() + "Read JSON string is :\n" + json, 0);
        }

        Gson gson = ByteUtils.getGson();
        // The wire format is whatever CMD45_Object's fields produce, so both directions depend on
        // that class rather than on this one's field names.
        CMD45_Object object = gson.fromJson(json, CMD45_Object.class);
        result = object.result;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("result:" + result);
        return s.toString();
    }
}
