/*
 * Reports whether adding a scene succeeded, together with the scene, under command byte 0x2F.
 * toBytes packs result and scene into a SceneModeResult and sends its JSON through
 * ByteUtils.buildPacket. fromBytes takes the command from index 0, parses the rest as a
 * SceneModeResult and copies both fields back.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.SceneMode;
import com.prirolia.protocol.object.other.SceneModeResult;

public class CMD2F_ServerAddSceneResult extends ServerCommand {
    public static final byte Command = 0x2F;
    public boolean result;
    public SceneMode scene;

    /**
     * The no-argument form leaves scene null and result false until the fields are set or
     * fromBytes fills them.
     */
    public CMD2F_ServerAddSceneResult() {
        CMDByte = Command;
    }

    public CMD2F_ServerAddSceneResult(boolean result, SceneMode scene) {
        CMDByte = Command;
        this.result = result;
        this.scene = scene;
    }

    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.getGson();
        SceneModeResult object = new SceneModeResult(result, scene);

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
        // Everything after the command byte is taken as JSON text, decoded with the platform
        // default charset.
        String json = new String(data, 1, data.length - 1);

        if (LogUtil.debug(0)) {
            LogUtil.log(getClass().getName() + "Read JSON string is :\n" + json, 0);
        }

        Gson gson = ByteUtils.getGson();
        // Gson fills the wrapper by field name, so a key missing from the JSON leaves that value
        // at its default, false or null, which is then copied here.
        SceneModeResult object = gson.fromJson(json, SceneModeResult.class);
        result = object.result;
        scene = object.scene;

        return this;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("result:" + result);
        s.append(", scene:" + scene);
        return s.toString();
    }
}
