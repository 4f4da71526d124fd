/*
 * Holds protocol result codes as byte constants; zero means success.
 */
package com.prirolia.server.protocol.data;

public final class ResultCodes {
    /**
     * 成功
     */
    public static final byte SUCCESS = (byte)0x00;
}
