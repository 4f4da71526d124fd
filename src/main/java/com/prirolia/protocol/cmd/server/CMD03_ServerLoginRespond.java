/*
 * Carries the server's reply to a user login as a success flag plus the user's UserInfo. toBytes
 * packs both into a UserInfoOperationResult, serialises it with the shared Gson and hands the
 * command byte and JSON to ByteUtils.packJson. fromBytes reverses this: it treats byte 0 as the
 * command byte and the rest as that JSON object, then copies result and info onto this instance
 * and returns it.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.UserInfo;
import com.prirolia.protocol.object.other.UserInfoOperationResult;

public class CMD03_ServerLoginRespond extends ServerCommand {
    public static final byte Command = 0x03;
    public boolean result;
    public UserInfo info;

    public CMD03_ServerLoginRespond() {
        super();
        CMDByte = Command;
    }
    
    public CMD03_ServerLoginRespond(boolean result, UserInfo info) {
        super();
        CMDByte = Command;
        this.result = result;
        this.info = info;
    }


    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.getGson();
        // Wrapping both fields in one object puts a single JSON object on the wire rather than two
        // separate values.
        UserInfoOperationResult r = new UserInfoOperationResult(result, info);
        String jsonString = gson.toJson(r);
        if (LogUtil.debug(0))
            LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + jsonString, 0);
        return ByteUtils.packJson(CMDByte, jsonString);
    }

    @Override
    public final ServerCommand fromBytes(byte[] rawData) {
        if (rawData == null)
            return null;
        CMDByte = rawData[0];
        // Bytes after the first are read as JSON with the default charset; if the body is empty
        // Gson returns null, and the field reads below throw NullPointerException.
        String jsonString = new String(rawData, 1, rawData.length - 1);
        if (LogUtil.debug(0))
            LogUtil.log(getClass().getName() + "Read JSON string is :\n" + jsonString, 0);
        Gson gson = ByteUtils.getGson();
        UserInfoOperationResult r = gson.fromJson(jsonString, UserInfoOperationResult.class);
        this.info = r.info;
        this.result = r.result;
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
