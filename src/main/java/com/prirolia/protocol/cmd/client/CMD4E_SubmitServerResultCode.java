/*
 * Carries a push message code and the client token to and from a command frame, with both
 * directions going through CMD4E_Object. toBytes fills one and serializes it with the Gson from
 * ByteUtils.createGson before ByteUtils.buildCommand prefixes the command byte. fromBytes parses
 * the bytes after the first into one and copies code and token back onto this instance.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.other.CMD4E_Object;

/**
 * 智能推送码提交
 * 
 */
public class CMD4E_SubmitServerResultCode extends ClientCommand {
    /**
     * 智能推送码提交命令byte
     */
    public final static byte Command = 0x4E;
    public String token; // 字符串 客户端令牌, 客户端登陆时获取, 在客户端发送其它命令时需要带上和证明
    public String code; // 字符串 推送消息码

    public CMD4E_SubmitServerResultCode() {
        this.CMDByte = Command;
    }

    public CMD4E_SubmitServerResultCode(String code, String token) {
        this.CMDByte = Command;
        this.code = code;
        this.token = token;
    }

    /**
     * 以指定byte开头拼接JSON字符串, 生成命令字节数组
     */
    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.createGson();
        // CMD4E_Object takes code first and token second, the same order as this class's own
        // two-argument constructor.
        String json = gson.toJson(new CMD4E_Object(code, token));
        if (LogUtil.debug(0))
            LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + json, 0);
        return ByteUtils.buildCommand(CMDByte, json);
    }

    /**
     * 通过字节数组解析出JSON字符串, 转换成命令对象并给变量赋值
     */
    @Override
    public final ClientCommand fromBytes(byte[] bytes) {
        if (bytes == null)
            return null;
        CMDByte = bytes[0];
        String jsonString = new String(bytes, 1, bytes.length - 1);
        if (LogUtil.debug(0))
            LogUtil.log(getClass().getName() + "Read JSON string is :\n" + jsonString, 0);
        Gson gson = ByteUtils.createGson();
        // If the text after the command byte parses to null, the field copies below throw
        // NullPointerException.
        CMD4E_Object cmd = gson.fromJson(jsonString, CMD4E_Object.class);
        // COPY
        this.code = cmd.code;
        this.token = cmd.token;
        return this;
    }

    /**
     * 打印变量
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("code:").append(code);
        builder.append(", token:").append(token);
        return builder.toString();
    }
}
