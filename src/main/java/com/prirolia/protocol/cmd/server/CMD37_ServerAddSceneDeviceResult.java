/*
 * Reports the outcome of adding a device to a scene under command byte 0x37. It carries a success
 * flag, the scene device entry and a control description typed as Device. toBytes bundles the
 * three fields into a SceneDeviceInfoResult and sends its JSON through ByteUtils.buildPacket.
 * fromBytes takes the command from index 0, parses the rest as the same wrapper and copies all
 * three fields back. A new payload field therefore has to be added to the wrapper and to both
 * methods.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.SceneDevice;
import com.prirolia.protocol.object.other.SceneDeviceInfoResult;

public class CMD37_ServerAddSceneDeviceResult extends ServerCommand {
    public static final byte Command = 0x37;
    public boolean result;
    public SceneDevice scenedev;
    public Device ctrlinfo;

    /**
     * Leaves all three fields at their defaults (false, null, null) until they are set or decoded.
     */
    public CMD37_ServerAddSceneDeviceResult() {
        CMDByte = Command;
    }

    public CMD37_ServerAddSceneDeviceResult(boolean result, SceneDevice scenedev,
            Device ctrlinfo) {
        CMDByte = Command;
        this.result = result;
        this.scenedev = scenedev;
        this.ctrlinfo = ctrlinfo;
    }

    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.getGson();
        SceneDeviceInfoResult object = new SceneDeviceInfoResult(result, scenedev, ctrlinfo);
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
        // Decoded with the platform default charset; an empty array would already have failed on
        // index 0.
        String json = new String(data, 1, data.length - 1);

        if (LogUtil.debug(0)) {
            LogUtil.log(getClass().getName() + "Read JSON string is :\n" + json, 0);
        }

        Gson gson = ByteUtils.getGson();
        SceneDeviceInfoResult object = gson.fromJson(json, SceneDeviceInfoResult.class);
        result = object.result;
        scenedev = object.scenedev;
        ctrlinfo = object.ctrlinfo;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("result:" + result);
        s.append(", scenedev:" + scenedev);
        s.append(", ctrlinfo:" + ctrlinfo);
        return s.toString();
    }
}
