/*
 * Slave-device modify reply that reuses the add-slave reply's result flag and Device status
 * fields; only command byte 0x13 tells it apart.
 */
package com.prirolia.protocol.cmd.server;

import com.prirolia.protocol.object.device.Device;

/**
 * 0x13，Server修改分机(SLAVE)状态回应页面
 * 内容：修改内容（JSON）
 */
public class CMD13_ServerModifyDeviceResult extends CMD0F_ServerAddSlaveDeviceResult {
    public static final byte Command = 0x13;

    public CMD13_ServerModifyDeviceResult() {
        super.CMDByte = Command;
    }

    public CMD13_ServerModifyDeviceResult(boolean result, Device status) {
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
