/*
 * Holds the int codes used as device type values, such as the type field a device constructor
 * sets. The codes are written partly in hex and partly in decimal, so equal values are easy to
 * miss.
 */
package com.prirolia.protocol.object.device;

/**
 * 设备类型常量
 * 
 *
 */
public class DeviceTypeConst {
	public static final int TYPE_DEVICE = 3;
	/**
	 * 判断是否是零散的单灯
	 */
	public static final int TYPE_SINGLEDEVICE = 0xFE;
	/**
	 * 摄像机
	 */
	public static final int TYPE_CAMERA = 0xFF;
	public static final int TYPE_LIGHTC = 0x04;
	/**
	 * 空调
	 */
	public static final int TYPE_AIRCONDITION = 5;
	/**
	 * 空调
	 */
	public static final int TYPE_AIRCONDITION_A = 0x0a;
	/**
	 * The RGB codes are not contiguous: 6, 0x0b (11), 0x0c (12) and 15 (0x0f). Air conditioners
	 * likewise have two codes, 5 and 0x0a.
	 */
	public static final int TYPE_RGB1 = 6;
	public static final int TYPE_CENTER = 9;
	/**
	 * 正白色
	 */
	public static final int TYPE_LIGHTCW = 0x0d;
	/**
	 * RGB2
	 */
	public static final int TYPE_RGB2 = 0x0b;
	/**
	 * RGB3
	 */
	public static final int TYPE_RGB3 = 0x0c;
	/**
	 * RGB4
	 */
	public static final int TYPE_RGB4 = 15;
	/**
	 * In hex, 22 is 0x16 and 21 is 0x15, so these sit just below the 0x17 water heater code.
	 */
	public static final int TYPE_SMOKEDETECTOR = 22;
	public static final int TYPE_LOCKDOOR = 21;
	/**
	 * 热水器
	 */
	public static final int TYPE_WATERHEATER = 0x17;
	/**
	 * 闸机
	 */
	public static final int TYPE_GATE_LOCK = 0x19;
	/**
	 * 红外保险柜
	 */
	public static final int TYPE_INFRARED_SAFE = 0x1a;
	/**
	 * 地布保险柜
	 */
	public static final int TYPE_FLODING_SAFE = 0x1b;
	/**
	 * 逃生报警
	 */
	public static final int TYPE_GAS_SAFE = 0x1c;
	/**
	 * 为紧急报警
	 */
	public static final int TYPE_MEDICAL_SAFE = 0x1d;
	/**
	 * 灾难报警
	 */
	public static final int TYPE_SOS_SAFE = 0x1e;
	/**
	 * 入侵报警
	 */
	public static final int TYPE_DEFENCE_SAFE = 0x1f;
}
