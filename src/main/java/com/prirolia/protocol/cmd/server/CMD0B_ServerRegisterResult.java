/*
 * Registration reply that reuses the login reply's result flag and UserInfo fields; only command
 * byte 0xB tells it apart.
 */
package com.prirolia.protocol.cmd.server;

import com.prirolia.protocol.object.UserInfo;

/**
 * 0xB，Server注册Cloud-Server帐户结果页面
 *
 */
public class CMD0B_ServerRegisterResult extends CMD03_ServerLoginRespond {
    public static final byte Command = 0xB;

    public CMD0B_ServerRegisterResult() {
        // Overrides any command byte set by the implicit parent constructor call.
        super.CMDByte = Command;
    }

    public CMD0B_ServerRegisterResult(boolean result, UserInfo info) {
        super.CMDByte = Command;
        this.result = result;
        this.info = info;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
