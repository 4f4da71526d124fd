/*
 * Carries a pairing status change, a bit mask plus a tag recording who asked for it, to and from a
 * command frame. toBytes serializes a CMD60_Object built from mask and sn with the Gson from
 * ByteUtils.createGson and passes it with the command byte to ByteUtils.buildCommand. fromBytes
 * parses the bytes after the first into a CMD60_Object and copies both fields back.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.other.CMD60_Object;

/**
 * <a>类功能描述：配对状态设置</a>
 */
public class CMD60_SetMatchStatus extends ClientCommand {
    /**
     * 配对状态设置命令byte
     */
    public final static byte Command = 0x60;

    /**
     * Java int is signed, so a mask with the top bit set, such as 0x80000000, is held here and
     * printed by toString as -2147483648.
     */
    public int mask; // 无符号整型 要操作的位标志
    public String sn; // 字符串 记录标签, 用于标记是谁要求的修改配对位

    public CMD60_SetMatchStatus(){
        this.CMDByte = Command;
    }
    
    public CMD60_SetMatchStatus(int mask, String sn) {
        this.CMDByte = Command;
        this.mask = mask;
        this.sn = sn;
    }

    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.createGson();
        String json = gson.toJson(new CMD60_Object(mask, sn));
        if (LogUtil.debug(0)) LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + json, 0);
        return ByteUtils.buildCommand(CMDByte, json);
    }

    @Override
    public final ClientCommand fromBytes(byte[] bytes) {
        if (bytes == null) return null;
        CMDByte = bytes[0];
        String jsonString = new String(bytes, 1, bytes.length - 1);
        if (LogUtil.debug(0)) LogUtil.log(getClass().getName() + "Read JSON string is :\n" + jsonString, 0);
        Gson gson = ByteUtils.createGson();
        CMD60_Object cmd = gson.fromJson(jsonString, CMD60_Object.class);
        // COPY
        this.mask = cmd.mask;
        this.sn = cmd.sn;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("mask:").append(mask);
        builder.append(", sn:").append(sn);
        return builder.toString();
    }
}
