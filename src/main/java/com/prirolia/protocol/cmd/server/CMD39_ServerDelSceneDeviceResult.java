/*
 * Server reply to a scene-device delete: it keeps the add-scene-device result's fields and text
 * and differs only in command byte 57 (0x39 in hex).
 */
package com.prirolia.protocol.cmd.server;

import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.SceneDevice;

public class CMD39_ServerDelSceneDeviceResult extends CMD37_ServerAddSceneDeviceResult {
    public static final byte Command = 57;

    public CMD39_ServerDelSceneDeviceResult() {
        this.CMDByte = CMD39_ServerDelSceneDeviceResult.Command;
    }

    /**
     * Sets the outcome flag, the scene device and the control-device info after fixing the command
     * byte.
     */
    public CMD39_ServerDelSceneDeviceResult(final boolean result, final SceneDevice scenedev, final Device ctrlinfo) {
        this.CMDByte = CMD39_ServerDelSceneDeviceResult.Command;
        this.result = result;
        this.scenedev = scenedev;
        this.ctrlinfo = ctrlinfo;
    }

    @Override
    public String toString() {
        // The result is exactly the parent's text, so 57 shows only if the parent prints the
        // command byte.
        final StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        return sb.toString();
    }
}
