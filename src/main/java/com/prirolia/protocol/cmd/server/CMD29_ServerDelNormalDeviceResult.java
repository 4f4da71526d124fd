/*
 * Server reply to a normal-device delete, reusing the add-device result class and changing only
 * the command byte to 41 (0x29 in hex); the second constructor also fills the result flag and the
 * device.
 */
package com.prirolia.protocol.cmd.server;

import com.prirolia.protocol.object.device.NormalDevice;

public class CMD29_ServerDelNormalDeviceResult extends CMD27_ServerAddNormalDeviceResult {
    public static final byte Command = 41;

    public CMD29_ServerDelNormalDeviceResult() {
        // This runs after the implicit parent constructor, so 41 replaces any command byte the
        // parent sets.
        this.CMDByte = CMD29_ServerDelNormalDeviceResult.Command;
    }

    public CMD29_ServerDelNormalDeviceResult(final boolean result, final NormalDevice dev) {
        this.CMDByte = CMD29_ServerDelNormalDeviceResult.Command;
        this.result = result;
        this.info = dev;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        return sb.toString();
    }
}
