/*
 * Builds and reads a command that is only the 0xFE byte with no JSON payload, described as an idle
 * request for keep-alive or for commands that are not understood.
 */
package com.prirolia.protocol.cmd.client;

import com.prirolia.protocol.cmd.ClientCommand;

/**
 * <a>类功能描述：空请求,不会有空响应,用于对指令不理解的情况,也用于TCP连接保活</a>
 */
@Deprecated
public class CMDFE_Idle extends ClientCommand {
    /**
     * 空请求命令byte
     */
    public final static byte Command = (byte) 0xFE;
    
    @Deprecated
    public CMDFE_Idle(){
        this.CMDByte = Command;
    }

    @Override
    public final byte[] toBytes() {
        return new byte[] { CMDByte };
    }

    @Override
    public final ClientCommand fromBytes(byte[] bytes) {
        if (bytes == null) return null;
        // Any bytes after the first are ignored, and an empty array throws on bytes[0].
        CMDByte = bytes[0];
        return this;
    }
    
    @Override
    public String toString() {
        return "";
    }
}
