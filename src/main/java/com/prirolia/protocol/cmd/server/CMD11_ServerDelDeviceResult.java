/*
 * Slave-device delete reply that reuses the add-slave reply's result flag and Device status
 * fields; only command byte 0x11 tells it apart.
 */
package com.prirolia.protocol.cmd.server;

import com.prirolia.protocol.object.device.Device;

/**
 * 0x11，Server删除分机(SLAVE)回应页面
 * 内容：删除状态（JSON）
 */
public class CMD11_ServerDelDeviceResult extends CMD0F_ServerAddSlaveDeviceResult {
    public static final byte Command = 0x11;

    public CMD11_ServerDelDeviceResult() {
        super.CMDByte = Command;
    }

    public CMD11_ServerDelDeviceResult(boolean result, Device status) {
        // Replaces any command byte set by the implicit parent constructor before the fields are
        // filled.
        super.CMDByte = Command;
        this.result = result;
        this.status = status;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
