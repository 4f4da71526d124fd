/*
 * Device-control reply that carries a Device in the inherited status field and differs from its
 * parent only by command byte 0x9.
 */
package com.prirolia.protocol.cmd.server;

import com.prirolia.protocol.object.device.Device;

/**
 * 0x9，设备控制返回
 * 内容：设备详细信息（JSON）Object Device
 */
public class CMD09_ServerControlResult extends CMD07_ServerRespondDeviceStatus {
    public static final byte Command = 0x9;

    public CMD09_ServerControlResult() {
        // Set after the implicit parent constructor has run, so it overrides any command byte
        // assigned there.
        super.CMDByte = Command;
    }

    public CMD09_ServerControlResult(Device status) {
        super.CMDByte = Command;
        this.status = status;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
