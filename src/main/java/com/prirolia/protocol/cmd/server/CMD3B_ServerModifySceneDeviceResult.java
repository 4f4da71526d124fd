/*
 * Server reply to a scene-device modification, built like the add-scene-device result but with
 * command byte 59 (0x3B in hex).
 */
package com.prirolia.protocol.cmd.server;

import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.SceneDevice;

public class CMD3B_ServerModifySceneDeviceResult extends CMD37_ServerAddSceneDeviceResult {
    public static final byte Command = 59;

    public CMD3B_ServerModifySceneDeviceResult() {
        this.CMDByte = CMD3B_ServerModifySceneDeviceResult.Command;
    }

    public CMD3B_ServerModifySceneDeviceResult(final boolean result, final SceneDevice scenedev, final Device ctrlinfo) {
        // The byte is assigned after the implicit parent constructor, so 59 overrides any value
        // the parent sets.
        this.CMDByte = CMD3B_ServerModifySceneDeviceResult.Command;
        this.result = result;
        this.scenedev = scenedev;
        this.ctrlinfo = ctrlinfo;
    }

    @Override
    public String toString() {
        // Nothing is appended, so this returns the parent's text unchanged.
        final StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        return sb.toString();
    }
}
