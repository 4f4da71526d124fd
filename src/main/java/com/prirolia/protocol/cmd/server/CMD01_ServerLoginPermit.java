/*
 * Carries the server's answer to a login request: an encryption key, the server IP, a validity
 * flag and a server list. toBytes wraps the four fields into a LoginKey, turns it into JSON with
 * the shared Gson from ByteUtils and passes the command byte and JSON to ByteUtils.packJson.
 * fromBytes reads byte 0 as the command byte, decodes the remaining bytes as JSON into a LoginKey
 * and copies its fields back onto this instance.
 */
package com.prirolia.protocol.cmd.server;

import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.other.LoginKey;
import com.prirolia.protocol.object.other.Server;

import java.util.List;

/**
 * 服务器向网关/客户端回复登录验证
 *
 */
public class CMD01_ServerLoginPermit extends ServerCommand {
    /**
     * 序号
     */
    public static final byte Command = 0x01;
    /**
     *加密申请
     */
    public String key;
    /**
     * 服务器ip
     */
    public String ip;
    /**
     * 服务器集合
     */
    public List<Server> servers;
    /**
     * 用于判断申请的key是否有效，true是有效，false是无效
     */
    public boolean isvalid;

    /**
     * The no-argument form leaves every payload field null or false, so it is the one to fill
     * through fromBytes.
     */
    public CMD01_ServerLoginPermit() {
        super();
        CMDByte = Command;
    }

    public CMD01_ServerLoginPermit(String key, String ip, boolean isvalid,List<Server> servers) {
        super();
        CMDByte = Command;
        this.key = key;
        this.ip = ip;
        this.isvalid = isvalid;
        this.servers = servers;
    }


    @Override
    public final byte[] toBytes() {
        // The LoginKey constructor takes key, ip, isvalid, servers, the same order as this class's
        // four-argument constructor.
        LoginKey lk=new LoginKey(this.key, this.ip, this.isvalid, this.servers);
        String jsonString = ByteUtils.getGson().toJson(lk);
        if (LogUtil.debug(0))
            LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + jsonString, 0);
        return ByteUtils.packJson(CMDByte, jsonString);
    }

    @Override
    public final ServerCommand fromBytes(byte[] rawData) {
        // Null input returns null instead of this; an empty array fails with
        // ArrayIndexOutOfBoundsException at the first-byte read.
        if (rawData == null)
            return null;
        // The command byte is taken from the data and not compared with Command.
        CMDByte = rawData[0];
        // Everything after byte 0 is the JSON text, decoded with the platform default charset; a
        // one-byte array gives an empty string, for which Gson returns null, and the reads of lk
        // below then throw NullPointerException.
        String jsonString = new String(rawData, 1, rawData.length - 1);
        if (LogUtil.debug(0))
            LogUtil.log(getClass().getName() + "Read JSON string is :\n" + jsonString, 0);

        LoginKey lk= ByteUtils.getGson().fromJson(jsonString, LoginKey.class);

        this.key = lk.key;
        this.ip = lk.ip;
        this.isvalid=lk.isvalid;
        this.servers = lk.servers;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("key:").append(key);
        sb.append(" ip:").append(ip);
        sb.append(" servers:").append(servers);
        sb.append(" isvalid:").append(isvalid);
        return sb.toString();
    }
}
