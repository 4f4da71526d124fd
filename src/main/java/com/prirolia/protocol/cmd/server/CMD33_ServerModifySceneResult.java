/*
 * Server reply to a scene modification, reusing the add-scene result class with command byte 51
 * (0x33 in hex); the second constructor also sets the result flag and the scene.
 */
package com.prirolia.protocol.cmd.server;

import com.prirolia.protocol.object.SceneMode;

public class CMD33_ServerModifySceneResult extends CMD2F_ServerAddSceneResult {
    public static final byte Command = 51;

    public CMD33_ServerModifySceneResult() {
        this.CMDByte = CMD33_ServerModifySceneResult.Command;
    }

    public CMD33_ServerModifySceneResult(final boolean result, final SceneMode scene) {
        this.CMDByte = CMD33_ServerModifySceneResult.Command;
        this.result = result;
        this.scene = scene;
    }

    @Override
    public String toString() {
        // Nothing is added after the parent's text, so the output is the same as the parent's.
        final StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        return sb.toString();
    }
}
