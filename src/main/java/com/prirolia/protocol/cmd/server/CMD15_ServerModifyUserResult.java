/*
 * User-account modify reply that reuses the login reply's result flag and UserInfo fields; only
 * command byte 0x15 tells it apart.
 */
package com.prirolia.protocol.cmd.server;

import com.prirolia.protocol.object.UserInfo;

/**
 * 0x15，Server修改用户帐户回应页面
 *
 */
public class CMD15_ServerModifyUserResult extends CMD03_ServerLoginRespond {
    public static final byte Command = 0x15;

    public CMD15_ServerModifyUserResult() {
        // Overrides any command byte set by the implicit parent constructor call.
        super.CMDByte = Command;
    }

    public CMD15_ServerModifyUserResult(boolean result, UserInfo info) {
        super.CMDByte = Command;
        this.result = result;
        this.info = info;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
