/*
 * Carries one notification record as six string fields covering ids, device, emergency level,
 * message text and time. toBytes builds a CMDFA_Object from the fields in a fixed order and sends
 * its JSON through ByteUtils.toPacket with code 0xFA. fromBytes reads byte 0 as the code, parses
 * the rest as a CMDFA_Object and copies all six fields back.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.other.CMDFA_Object;

/**
 * 查询/新建通知记录
 *
 */
public class CMDFA_ServerQueryNotification extends ServerCommand
{
    /**
     * 0xFA is above 127, so the cast stores it as the byte -6 while the bit pattern sent stays
     * 0xFA.
     */
    public static final byte Command = (byte) 0xFA;

    public String ntfid;
    public String uid;
    public String devid;
    public String emglevel;
    public String message;
    public String ntftime;

    public CMDFA_ServerQueryNotification()
    {
        CMDByte = Command;
    }

    @Override
    public final byte[] toBytes() 
    {
        Gson gson = ByteUtils.getGson();
        // The argument order must match the CMDFA_Object constructor; all six are Strings, so a
        // swap would still compile.
        CMDFA_Object object = new CMDFA_Object(ntfid, uid, devid, emglevel, message, ntftime);
        String cmd = gson.toJson(object);
        if (LogUtil.debug(0)) {
            LogUtil.log((getClass().getName() + "Generate JSON string is :\n" + cmd), 0);
        }
        return ByteUtils.toPacket(CMDByte, cmd);
    }
	
    @Override
    public final ServerCommand fromBytes(final byte[] bytes) 
    {
        if (bytes == null) {
            return null;
        } else {
            CMDByte = bytes[0];
            String json = new String(bytes, 1, bytes.length - 1);
            if (LogUtil.debug(0)) {
                LogUtil.log((getClass().getName() + "Read JSON string is :\n" + json), 0);
            }
	    Gson g = ByteUtils.getGson();
	    final CMDFA_Object jsonCMD = g.fromJson(json, CMDFA_Object.class);
            ntfid = jsonCMD.ntfid;
            uid = jsonCMD.uid;
            devid = jsonCMD.devid;
            emglevel = jsonCMD.emglevel;
            message = jsonCMD.message;
            ntftime = jsonCMD.ntftime;
	    return this;
        }
    }

    @Override
    public String toString() {
	StringBuilder builder = new StringBuilder();
        builder.append("ntfid:").append(ntfid);
        builder.append(", uid:").append(uid);
        builder.append(", devid:").append(devid);
        builder.append(", emglevel:").append(emglevel);
        builder.append(", message:").append(message);
        builder.append(", ntftime:").append(ntftime);
	return builder.toString();
    }
}
