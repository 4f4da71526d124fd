package com.prirolia.global;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;

import com.brasavik.smart.BuildConfig;
import com.brasavik.smart.R;
import com.prirolia.bean.DeviceSN;
import com.prirolia.bean.DeviceSNID;
import com.prirolia.config.socket.LanSocketClient;
import com.prirolia.entity.Room;
import com.prirolia.protocol.object.AppEnv;
import com.prirolia.protocol.object.GroupInfo;
import com.prirolia.protocol.object.SceneMode;
import com.prirolia.protocol.object.TimerInfo;
import com.prirolia.protocol.object.UserInfo;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.NormalDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State shared by the whole app: the user, the device list, rooms, favourites, scenes, timers and
 * the LAN sockets. Filled from the server replies and the local database.
 */
public class GlobalData {

	/**
	 * Default cloud server, used while no host is stored in the settings.
	 */
	public static String HOST = "203.0.113.10";

	/**
	 * Gateway hardware version; UdpServer only accepts announcements carrying bytes 3 and 2.
	 */
	public static final byte[] HARD_VERSION = new byte[] { 0x00, 0x02, 0x52, 0x53 };

	/**
	 * Client environment sent with the login.
	 */
	public static AppEnv appEnv = new AppEnv("Android%10000", Build.VERSION.RELEASE, 10000,
			Build.BRAND, Build.MODEL, Locale.getDefault().getLanguage(), null);

	/**
	 * Follows the build type: true in debug builds, false in release builds.
	 */
	public static boolean isShowDebug = BuildConfig.DEBUG;

	/**
	 * Brand folder name and links, set by ProjectConf.
	 */
	public static String path_name;
	public static String upload_path;
	public static String check_upgrade_path;

	/**
	 * Pixel size of the display, stored by the login screen's onCreate; zero until then.
	 */
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * Account name sent to the server: phone + "%20000".
	 */
	public static String user_phone;
	/**
	 * Set to null by clearResource on logout.
	 */
	public static UserInfo userInfo;
	/**
	 * Cleared when the server refuses the login; the login screens set it again on input.
	 */
	public static boolean isAllRight;
	/**
	 * Set when the app is closed, so a login screen still on the stack finishes itself.
	 */
	public static boolean isExit;

	/** Every live ParActivity. */
	public static List<Activity> activities = new ArrayList<Activity>();

	/** Devices of the account, in server order. Lock on this list while walking it. */
	public static List<Device> infos = new ArrayList<Device>();
	/** Device the user last opened. */
	public static Device device;
	/** Favourite (common) devices. */
	public static List<NormalDevice> normalList = new ArrayList<NormalDevice>();
	/**
	 * Each SceneMode's imageno picks its icon from senceIds below, so valid values are 0 to 11.
	 */
	public static List<SceneMode> sceneModes = new ArrayList<SceneMode>();
	/** Timers by device id. */
	public static Map<String, List<TimerInfo>> timerMap = new HashMap<String, List<TimerInfo>>();
	/** Lock keys and key ids by device id. */
	public static Map<String, List<DeviceSN>> SN = new HashMap<String, List<DeviceSN>>();
	public static Map<String, List<DeviceSNID>> SNID = new HashMap<String, List<DeviceSNID>>();
	/** LAN socket by device id (or MAC while configuring); filled from worker threads. */
	public static Map<String, LanSocketClient> tcps = new ConcurrentHashMap<String, LanSocketClient>();

	/** Rooms shown on the home page, the add-room entry last. */
	public static List<Room> rooms = new ArrayList<Room>();
	/** Rooms, room infos and room pictures by group id. */
	public static LinkedHashMap<String, Room> roomHashMap = new LinkedHashMap<String, Room>();
	/**
	 * roomHashMap is a LinkedHashMap, so rooms iterate in the order they were put in; these two
	 * are plain HashMaps with no order.
	 */
	public static HashMap<String, GroupInfo> roomInfoMap = new HashMap<String, GroupInfo>();
	public static HashMap<String, Bitmap> roomBitMap = new HashMap<String, Bitmap>();

	/**
	 * Scene icons by SceneMode.imageno, in the order of the icons on the add-scene screen.
	 */
	public static final int[] senceIds = new int[] { R.drawable.btn_sport_model,
			R.drawable.btn_gohome_model, R.drawable.btn_leavehome_model,
			R.drawable.btn_girl_model, R.drawable.btn_movie_model, R.drawable.btn_sleep_model,
			R.drawable.btn_dinner_model, R.drawable.btn_communicate_model,
			R.drawable.btn_clean_model, R.drawable.btn_party_model, R.drawable.btn_read_model,
			R.drawable.btn_music_model };

	/**
	 * Last state of the forwarded air conditioner: byte 0 is the length code 6, bytes 1 to 16
	 * the settings.
	 */
	public static byte[] set_air = new byte[17];

	static {
		// Written once when the class loads; bytes 1 to 16 start at zero.
		set_air[0] = 6;
	}

	/**
	 * What the picture pop-up offers: a room picture or the settings menu.
	 */
	public enum ChoosePicOrCon {
		PIC, CONIFGF
	}

	/**
	 * Returns the shared list itself. The login screen can swap in a new list object, so a
	 * reference kept across a login may point at the old one.
	 */
	public static List<Device> getInfos() {
		return infos;
	}

	/**
	 * The index must be 0 to size-1, or the list throws IndexOutOfBoundsException.
	 */
	public static Device get(int index) {
		return infos.get(index);
	}

	public static void addInfo(Device device) {
		infos.add(device);
	}

	/**
	 * The index may be 0 to size; size appends at the end.
	 */
	public static void addInfoAtIndex(int index, Device device) {
		infos.add(index, device);
	}

	/**
	 * Removes by position, not by device.
	 */
	public static void removeInfos(int index) {
		infos.remove(index);
	}

	public static void clearDeviceInfos() {
		infos.clear();
	}

	/**
	 * Drops everything of the logged-out user. LAN sockets are left to the caller.
	 */
	public static void clearResource() {
		// Lists and maps are emptied in place, not replaced, so a screen still holding one of them
		// sees it empty.
		userInfo = null;
		device = null;
		isAllRight = false;
		infos.clear();
		normalList.clear();
		sceneModes.clear();
		timerMap.clear();
		SN.clear();
		SNID.clear();
		rooms.clear();
		roomHashMap.clear();
		roomInfoMap.clear();
		roomBitMap.clear();
	}

	/**
	 * Icon of a device type, the grey one when offline (for the types that have one). Types 26 to
	 * 31 are the alarm kinds the lists derive from a security device's data.
	 */
	public static int getResIdByType(boolean online, int type, int subtype) {
		// subtype is not read. Types 0 and 1 share an icon, as do 5 and 10, then 6, 11 and 12,
		// then 29 to 31. Type 3 has the same icon online or not. Unlisted types, such as 7, 8, 14,
		// 17 to 19, 24 or 32 to 253, get the Wi-Fi icon.
		switch (type) {
		case 0:
		case 1:
			return online ? R.drawable.img_light_control_icon : R.drawable.img_light_control_icon_off;
		case 2:
			return online ? R.drawable.img_2 : R.drawable.img_2_off;
		case 3:
			return R.drawable.img_plug_icon;
		case 4:
			return online ? R.drawable.img_c_light : R.drawable.img_c_light_off;
		case 5:
		case 10:
			return online ? R.drawable.img_aircondition_icon : R.drawable.img_aircondition_icon_off;
		case 6:
		case 11:
		case 12:
			return online ? R.drawable.img_rgb_cw_light_icon : R.drawable.img_rgb_cw_light_icon_off;
		case 9:
			return online ? R.drawable.img_center_control_icon : R.drawable.img_center_control_icon_off;
		case 13:
			return online ? R.drawable.img_cw_light_icon : R.drawable.img_cw_light_icon_off;
		case 15:
			return online ? R.drawable.img_rgb_light_icon : R.drawable.img_rgb_light_icon_off;
		case 16:
			return online ? R.drawable.img_curtain_icon : R.drawable.img_curtain_icon_off;
		case 20:
			return online ? R.drawable.img_air_central_icon : R.drawable.img_air_central_icon_off;
		case 21:
			return online ? R.drawable.img_magnetometer_icon : R.drawable.img_magnetometer_icon_off;
		case 22:
			return online ? R.drawable.img_smoke_icon : R.drawable.img_smoke_icon_off;
		case 23:
			return online ? R.drawable.img_heater_icon : R.drawable.img_heater_icon_off;
		case 25:
			return online ? R.drawable.img_gate_icon : R.drawable.img_gate_icon_off;
		case 26:
			return online ? R.drawable.ic_infrared_icon : R.drawable.ic_infrared_icon_off;
		case 27:
			return online ? R.drawable.ic_flooding_icon : R.drawable.ic_flooding_icon_off;
		case 28:
			return online ? R.drawable.ic_gas_icon : R.drawable.ic_gas_icon_off;
		case 29:
		case 30:
		case 31:
			return online ? R.drawable.ic_infeared_safe : R.drawable.ic_infeared_safe_off;
		case 254:
			return online ? R.drawable.ic_wifi_control_icon : R.drawable.ic_wifi_control_icon_off;
		case 255:
			return online ? R.drawable.img_camera_icon : R.drawable.img_camera_icon_off;
		default:
			return online ? R.drawable.img_wifi_icon : R.drawable.img_wifi_icon_off;
		}
	}
}
