/*
 * Reports a single success flag for a sort-mode request under command byte 0x45. toBytes wraps
 * result in a ServerResult and sends its JSON through ByteUtils.buildPacket. fromBytes reads the
 * command at index 0, parses the rest as a ServerResult and copies its flag back.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.other.ServerResult;

public class CMD45_ServerSortModeResult extends ServerCommand {
    public static final byte Command = 0x45;
    public boolean result;

    /**
     * No constructor takes the flag, so result stays false until it is assigned directly or filled
     * by fromBytes.
     */
    public CMD45_ServerSortModeResult() {
        CMDByte = Command;
    }

    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.getGson();
        ServerResult object = new ServerResult(result);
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
        // The text after the command byte is decoded with the platform default charset.
        String json = new String(data, 1, data.length - 1);

        if (LogUtil.debug(0)) {
            LogUtil.log(getClass().getName() + "Read JSON string is :\n" + json, 0);
        }

        Gson gson = ByteUtils.getGson();
        ServerResult object = gson.fromJson(json, ServerResult.class);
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
