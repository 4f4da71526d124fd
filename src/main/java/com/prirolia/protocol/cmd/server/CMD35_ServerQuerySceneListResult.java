/*
 * Carries the server's scene list under command byte 0x35 as a bare JSON array. toBytes serializes
 * sceneList directly and passes it with CMDByte to ByteUtils.buildPacket. fromBytes reads the
 * command at index 0 and parses the remaining bytes back into a List of SceneMode.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.SceneMode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CMD35_ServerQuerySceneListResult extends ServerCommand {
    public static final byte Command = 0x35;
    public List<SceneMode> sceneList;

    public CMD35_ServerQuerySceneListResult() {
        CMDByte = Command;
        // With an empty default list, a fresh instance encodes as [] rather than null.
        sceneList = new ArrayList<SceneMode>();
    }

    public CMD35_ServerQuerySceneListResult(List<SceneMode> sceneList) {
        CMDByte = Command;
        this.sceneList = sceneList;
    }

    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.getGson();
        String json = gson.toJson(sceneList);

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
        // The bytes after the command are decoded with the platform default charset.
        String json = new String(data, 1, data.length - 1);

        if (LogUtil.debug(0)) {
            LogUtil.log(getClass().getName() + "Read JSON string is :\n" + json, 0);
        }

        Gson gson = ByteUtils.getGson();
        // The TypeToken keeps the generic element type, so Gson builds SceneMode elements. Parsing
        // the literal JSON null would leave sceneList null.
        Type type = new TypeToken<List<SceneMode>>() {
        }.getType();
        sceneList = gson.fromJson(json, type);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("sceneList:" + sceneList);
        return s.toString();
    }
}
