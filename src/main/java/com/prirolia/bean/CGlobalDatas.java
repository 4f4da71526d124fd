/*
 * Holds process-wide settings in static fields: the remote service endpoint, the result and state
 * codes of the device configuration flow, and the currently selected device. HOST, PORT,
 * deviceWifi, deviceWifi_1 and device are not final, so any code can change them for every later
 * reader.
 */
package com.prirolia.bean;

import com.prirolia.protocol.object.device.TranDevice;

/**
 * 配置接口
 */
public class CGlobalDatas {
    /**
     * 远程服务地址
     */
    public static  String HOST = "203.0.113.10";
    public static  int PORT = 326;

    /**
     * 升级时的默认默认值
     */
    public static final String HARD_URL = "http://203.0.113.20:80/arc/v1.00/code/fwup_160619_cd0002.pdf";

    /**
     * These codes run from 0 to 7 and double as indexes into ERRORS_CONFIG, so a new code needs a
     * message at the same position.
     */
    public static final int SUCCESS_CONFIG = 0;
    public static final int ERROR_NO_DEVICE = 1;
    public static final int ERROR_CONNECT_TO_DEVICE = 2;
    public static final int ERROR_CONNECT_DEVICE_TIMEOUT = 3;
    public static final int ERROR_READ_DEVICE_MAC = 4;
    public static final int ERROR_READ_DEVICE_STATU = 5;
    public static final int ERROR_UDPSERVICE_START = 6;
    public static final int ERROR_CONFIGTHREAD_BREAK = 7;

    /**
     * A message is looked up as ERRORS_CONFIG[code]; for example, ERROR_CONNECT_DEVICE_TIMEOUT (3)
     * gives the connection-timeout text.
     */
    public static final String [] ERRORS_CONFIG = {"成功", "没有发现设备！", "无法与设备建立连接！ ", "与设备连接超时！", "读取设备的mac地址超时！", "读取设备配置状态超时！", "UDP服务端启动异常！", "配置线程被中断！"};

    /**
     * Negative states are failures, 0 is no response and 1 is success; this is a separate scale
     * from the codes above.
     */
    public static final int CONFIG_STATE_FAIL = -1;
    public static final int CONFIG_STATE_CHECKSUM_ERROR = -2;
    public static final int CONFIG_STATE_DEVICE_NO_RESPOND = 0;
    public static final int CONFIG_STATE_SUCC = 1;

    /**
     * 硬件版本
     */
    public static final byte[] HARD_VERSION = new byte[]{
            0x00, 0x02, 0x52, 0x53
    };

    public static String deviceWifi = "wifino1";
    public static String deviceWifi_1 = "";

    /**
     * 选择设备
     */
    public static TranDevice device;
}
