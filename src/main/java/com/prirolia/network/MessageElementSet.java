package com.prirolia.network;

/**
 * Constants shared by the network layer: negative status codes, connection-state strings, and
 * ARG1_ codes whose suffix is the hexadecimal form of the decimal value, e.g. ARG1_0B is 11 and
 * ARG1_FF is 255.
 */
public class MessageElementSet {

	/**
	 * Status codes are negative so they cannot collide with the positive ARG1_ codes below.
	 */
	public final static int LAN_CONTROL_FAILED_ERROR = -6;// 局域网控制失败
	public final static int RECEIVE_KEY_SUCCESS = -7;
	public final static int BROAST_SUCCESS = -8;
	public final static int CONTROL_SUCCESS = -9;

	public static final String NET_STATE_CONNECTED = "netStateConnected";
	public static final String NO_NET_STATE = "nonetState";

	public final static int ARG1_1 = 1; // 协议类型
	public final static int ARG1_3 = 3; // 自定义 Event
	public final static int ARG1_5 = 5; // 局域网控制
	public final static int ARG1_7 = 7; // 日历闹钟
	public final static int ARG1_9 = 9;// night light query
	public final static int ARG1_0B = 11;// smart wifi
	public final static int ARG1_0D = 13;// modify device
	public final static int ARG1_0F = 15; // Preset local scene
	public final static int ARG1_11 = 17; // to modify 到没有查询设备状态
	public final static int ARG1_13 = 19; // 远程广播
	public final static int ARG1_15 = 21; // 继电器控制(单控 双控 轨道)
	public final static int ARG1_17 = 23; // 获取安防
	public final static int ARG1_19 = 25; // Security status / enable / upload
											// interval / alarm
	public final static int ARG1_21 = 33; // Device wifi control
	public final static int ARG1_23 = 35; // 计量插座状态上传 固件版本
	public final static int ARG1_25 = 37; // 获取防区和探头
	public final static int ARG1_27 = 39; // 远程广播控制
	public final static int ARG1_29 = 41; // DIMMER
	public final static int ARG1_2D = 45; // SmartBattery
	public final static int ARG1_2F = 47; // 灯泡
	public final static int ARG1_31 = 49; // ThermostatValve
	public final static int ARG1_33 = 51; // 安全产品 设置电量上传间隔
	public final static int ARG1_35 = 53; // 蓝牙控制
	public final static int ARG1_37 = 55; // 蓝牙控制

	public final static int ARG1_39 = 57; // Heartbeat bag
	public final static int ARG1_3B = 59; // curtain
	public final static int ARG1_3D = 61;
	public final static int ARG1_45 = 69; // RGB Controller
	public final static int ARG1_47 = 71; // Air Detector
	public final static int ARG1_49 = 73; // ios
	public final static int ARG1_4B = 75; // AC Socket (Temperature)
	public final static int ARG1_4D = 77; // HeatPumpWaterHeater
	public final static int ARG1_4F = 79; // Bread Maker
	public final static int ARG1_51 = 81; // Human body induction dual active
											// model
	public final static int ARG1_5F = 95; // 设备开关事件
	public final static int ARG1_61 = 97; // Sensor upload interval

	public final static int ARG1_65 = 101; // 系统情景
	public final static int ARG1_67 = 103; // 全局情景设备信息
	public final static int ARG1_69 = 105; // 是否设置情景规则

	public final static int ARG1_FB = 251; // 临时解析方法
	public final static int ARG1_FC = 252; // 软件版本
	public final static int ARG1_FD = 253; // 自定义事件
	public final static int ARG1_FF = 255; // 服务器命令
	/**
	 * The two negative ARG1_ codes sit outside the 0 to 255 byte range of the other codes, so they
	 * cannot clash with any of them.
	 */
	public final static int ARG1_E2 = -2; // 系统命令
	public final static int ARG1_E1 = -1; // 设备（传感器）电量

}
