/*
 * Carries the result of a user query as a bare UserInfo in JSON. toBytes serialises userInfo with
 * the shared Gson and passes it with the command byte to ByteUtils.packJson. fromBytes reads byte
 * 0 as the command byte and parses the rest into a new UserInfo.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.UserInfo;

public class CMD17_ServerQueryUserResult extends ServerCommand {
    public static final byte Command = 0x17;
    public UserInfo userInfo;

    public CMD17_ServerQueryUserResult() {
        super();
        CMDByte = Command;
    }
    
    public CMD17_ServerQueryUserResult(UserInfo userInfo) {
        super();
        CMDByte = Command;
        this.userInfo = userInfo;
    }


    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.getGson();
        String jsonString = gson.toJson(userInfo);
        if (LogUtil.debug(0))
            LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + jsonString, 0);
        return ByteUtils.packJson(CMDByte, jsonString);
    }

    @Override
    public final ServerCommand fromBytes(byte[] rawData) {
        if (rawData == null)
            return null;
        CMDByte = rawData[0];
        // Everything after the command byte is the JSON text, decoded with the platform default
        // charset.
        String jsonString = new String(rawData, 1, rawData.length - 1);
        if (LogUtil.debug(0))
            LogUtil.log(getClass().getName() + "Read JSON string is :\n" + jsonString, 0);
        Gson gson = ByteUtils.getGson();
        // An empty body makes Gson return null, leaving userInfo null.
        userInfo = gson.fromJson(jsonString, UserInfo.class);
        return this;
    }

    @Override
    public String toString() {
        // The value's toString is appended straight after the label text.
        return "userInfo" + this.userInfo;
    }
}
