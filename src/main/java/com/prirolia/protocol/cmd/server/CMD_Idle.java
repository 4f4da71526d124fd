/*
 * Long-connection keepalive command with code 0x00; toString returns the fixed label CMD_Idle for
 * logs.
 */
package com.prirolia.protocol.cmd.server;

import com.prirolia.protocol.cmd.ServerCommand;

/**
 * 长连接保活包
 *
 */
public class CMD_Idle extends ServerCommand {
  public static final byte Command = 0x00;

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("CMD_Idle");
    return builder.toString();
  }

}
