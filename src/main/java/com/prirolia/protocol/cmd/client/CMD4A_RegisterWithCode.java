/*
 * Carries a registration request of a code, a UserInfo and a token to and from a command frame.
 * toBytes writes the three fields as JSON with the Gson from ByteUtils.createGson and passes the
 * command byte and that text to ByteUtils.buildCommand. fromBytes reads byte 0 as the command,
 * parses the rest into a temporary instance of this class and copies its three fields onto this
 * one.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.UserInfo;

/**
 * <a>类功能描述：手机客户端注册</a>
 */
public class CMD4A_RegisterWithCode extends ClientCommand {
    /**
     * 注册命令byte
     */
    public final static byte Command = 0x4A;
    
    public String code;
    public UserInfo info;
    public String token;

    public CMD4A_RegisterWithCode(){
        this.CMDByte = Command;
    }
    
    public CMD4A_RegisterWithCode(String code, UserInfo info, String token) {
        this.CMDByte = Command;
        this.code = code;
        this.info = info;
        this.token = token;
    }

    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.createGson();
        String json = gson.toJson(new CMD4A_RegisterWithCode(code, info, token));
        if (LogUtil.debug(0)) LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + json, 0);
        return ByteUtils.buildCommand(CMDByte, json);
    }

    @Override
    public final ClientCommand fromBytes(byte[] bytes) {
        if (bytes == null) return null;
        CMDByte = bytes[0];
        // The JSON is every byte after the command byte, decoded with the platform default
        // charset; an empty array already fails on bytes[0].
        String jsonString = new String(bytes, 1, bytes.length - 1);
        if (LogUtil.debug(0)) LogUtil.log(getClass().getName() + "Read JSON string is :\n" + jsonString, 0);
        Gson gson = ByteUtils.createGson();
        CMD4A_RegisterWithCode cmd = gson.fromJson(jsonString, CMD4A_RegisterWithCode.class);
        // COPY
        this.code = cmd.code;
        this.info = cmd.info;
        this.token = cmd.token;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("code:").append(code);
        builder.append(", info:").append(info);
        builder.append(", token:").append(token);
        return builder.toString();
    }
}
