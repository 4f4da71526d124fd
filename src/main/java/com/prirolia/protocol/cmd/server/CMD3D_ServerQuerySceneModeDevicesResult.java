/*
 * Carries the devices of a scene mode under command byte 0x3D as a bare JSON array of
 * SceneDeviceInfo. toBytes serializes sceneDeviceList directly and passes it with CMDByte to
 * ByteUtils.buildPacket. fromBytes reads the command byte at index 0, parses the remaining bytes
 * into a fresh list and replaces the one held.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.SceneDeviceInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CMD3D_ServerQuerySceneModeDevicesResult extends ServerCommand {
    public static final byte Command = 0x3D;
    public List<SceneDeviceInfo> sceneDeviceList;

    public CMD3D_ServerQuerySceneModeDevicesResult() {
        CMDByte = Command;
        // With an empty default list, a fresh instance encodes as [] rather than null.
        sceneDeviceList = new ArrayList<SceneDeviceInfo>();
    }

    public CMD3D_ServerQuerySceneModeDevicesResult(List<SceneDeviceInfo> sceneDeviceList) {
        CMDByte = Command;
        this.sceneDeviceList = sceneDeviceList;
    }

    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.getGson();
        String json = gson.toJson(sceneDeviceList);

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
        // Bytes after the command byte are decoded as text in the platform default charset.
        String json = new String(data, 1, data.length - 1);

        if (LogUtil.debug(0)) {
            LogUtil.log(getClass().getName() + "Read JSON string is :\n" + json, 0);
        }

        Gson gson = ByteUtils.getGson();
        // An anonymous TypeToken subclass records List<SceneDeviceInfo>, so Gson creates
        // SceneDeviceInfo elements; a plain List.class would give maps.
        Type type = new TypeToken<List<SceneDeviceInfo>>() {
        }.getType();
        sceneDeviceList = gson.fromJson(json, type);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("sceneDeviceList:" + sceneDeviceList);
        return s.toString();
    }
}
