/*
 * Returns the outcome of a registration under command byte 0x49 as a token string and a Query
 * object. toBytes packs both into a CMD49_Object and sends its JSON through ByteUtils.buildPacket.
 * fromBytes reads the command at index 0, parses the rest as a CMD49_Object and copies token and
 * query back.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.device.Query;
import com.prirolia.protocol.object.other.CMD49_Object;

public class CMD49_ServerRegisterWithMethodResult extends ServerCommand {
    public static final byte Command = 0x49;
    public String token;
    public Query query;

    /**
     * token and query stay null until they are set or decoded. By default Gson leaves out null
     * fields, so unless getGson turns on serializeNulls, a fresh instance encodes without either
     * key.
     */
    public CMD49_ServerRegisterWithMethodResult() {
        CMDByte = Command;
    }

    public CMD49_ServerRegisterWithMethodResult(String token, Query query) {
        CMDByte = Command;
        this.token = token;
        this.query = query;
    }

    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.getGson();
        CMD49_Object object = new CMD49_Object(token, query);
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
        // The remaining bytes are decoded as text in the platform default charset.
        String json = new String(data, 1, data.length - 1);

        if (LogUtil.debug(0)) {
            LogUtil.log(getClass().getName() + "Read JSON string is :\n" + json, 0);
        }

        Gson gson = ByteUtils.getGson();
        CMD49_Object object = gson.fromJson(json, CMD49_Object.class);
        token = object.token;
        query = object.query;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("token:" + token);
        s.append(" query" + query);
        return s.toString();
    }
}
