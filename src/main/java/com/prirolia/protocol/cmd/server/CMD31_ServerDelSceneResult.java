/*
 * Reports whether deleting a scene succeeded, with the scene id, under command byte 0x31. Unlike
 * the wrapper-based commands, toBytes serializes this object itself with the Gson from
 * ByteUtils.getExposeGson. fromBytes parses the JSON after the command byte into a new instance of
 * this class and copies its two fields over.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;

public class CMD31_ServerDelSceneResult extends ServerCommand {
    public static final byte Command = 0x31;
    @Expose
    public boolean result;
    @Expose
    public String sceneid;

    public CMD31_ServerDelSceneResult() {
        CMDByte = Command;
    }

    public CMD31_ServerDelSceneResult(boolean result, String sceneid) {
        CMDByte = Command;
        this.result = result;
        this.sceneid = sceneid;
    }

    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.getExposeGson();

        String json = gson.toJson(CMD31_ServerDelSceneResult.this);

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

        Gson gson = ByteUtils.getExposeGson();
        // Parsing goes into a separate instance, whose constructor sets its own CMDByte. Only the
        // two payload fields are copied, so this object keeps the command byte read from index 0.
        CMD31_ServerDelSceneResult object = gson.fromJson(json, CMD31_ServerDelSceneResult.class);
        result = object.result;
        sceneid = object.sceneid;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("result:" + result);
        s.append(", sceneid:" + sceneid);
        return s.toString();
    }
}
