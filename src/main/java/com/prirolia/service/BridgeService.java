/*
 * Static relay between the camera SDK and the screens: a screen stores its listener through a
 * setter, and each static callback forwards its arguments to the listener stored for it, dropping
 * the call when none is set. Each slot holds one object, so a later setter call replaces the
 * earlier screen, and passing null stops delivery. The slots are plain static fields with no
 * synchronization, and onBind returns null, so the service offers no binder.
 */
package com.prirolia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service through which the camera SDK's answers reach the screens: the SDK calls the static
 * callbacks below (on its own threads) and each hands the answer to the screen that registered
 * for it.
 */
public class BridgeService extends Service {

	public static final int MSG_NOTIFY_TYPE_PPPP_STATUS = 0;
	public static final int PPPP_STATUS_ON_LINE = 2;

	private static AddCameraInterface addCameraInterface;
	private static PlayBackTFInterface playBackTFInterface;
	private static Firmware firmware;
	private static IpcamClientInterface ipcamClientInterface;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void setAddCameraInterface(AddCameraInterface i) {
		addCameraInterface = i;
	}

	public static void setPlayBackTFInterface(PlayBackTFInterface i) {
		playBackTFInterface = i;
	}

	public static void setFirmware(Firmware i) {
		firmware = i;
	}

	public static void setIpcamClientInterface(IpcamClientInterface i) {
		ipcamClientInterface = i;
	}

	public static void SearchResult(int cameraType, String strMac, String strName, String strDeviceID,
			String strIpAddr, int port) {
		if (addCameraInterface != null)
			addCameraInterface.callBackSearchResultData(cameraType, strMac, strName, strDeviceID, strIpAddr, port);
	}

	public static void CallBack_RecordFileSearchResult(String did, String filename, int size, int recordcount,
			int pagecount, int pageindex, int pagesize, int bEnd) {
		if (playBackTFInterface != null)
			playBackTFInterface.callBackRecordFileSearchResult(did, filename, size, recordcount, pagecount,
					pageindex, pagesize, bEnd);
	}

	/**
	 * The Firmware listener's method has the same name as this callback and gets the SDK's
	 * arguments unchanged.
	 */
	public static void CallBack_UpdateFirmware(String did, String sysver, String appver, String oemid) {
		if (firmware != null)
			firmware.CallBack_UpdateFirmware(did, sysver, appver, oemid);
	}

	/**
	 * Connection notices, frames and picture settings all go to the one IpcamClientInterface
	 * listener, so only one live view at a time receives them.
	 */
	public static void PPPPMsgNotify(String did, int type, int param) {
		if (ipcamClientInterface != null)
			ipcamClientInterface.callBackMessageNotify(did, type, param);
	}

	/**
	 * videobuf is handed on as is: the listener gets the same array the SDK passed in, on the
	 * SDK's calling thread.
	 */
	public static void VideoData(String did, byte[] videobuf, int h264Data, int len, int width, int height) {
		if (ipcamClientInterface != null)
			ipcamClientInterface.callBackVideoData(did, videobuf, h264Data, len, width, height);
	}

	public static void CallBack_CameraParams(String did, int brightness, int contrast, int ir) {
		if (ipcamClientInterface != null)
			ipcamClientInterface.callBackCameraParams(did, brightness, contrast, ir);
	}

	public interface AddCameraInterface {
		void callBackSearchResultData(int cameraType, String strMac, String strName, String strDeviceID,
				String strIpAddr, int port);
	}

	public interface PlayBackTFInterface {
		void callBackRecordFileSearchResult(String did, String filename, int size, int recordcount,
				int pagecount, int pageindex, int pagesize, int bEnd);
	}

	public interface Firmware {
		void CallBack_UpdateFirmware(String did, String sysver, String appver, String oemid);
	}

	/** The live view: connection status, frames and picture settings of a camera. */
	public interface IpcamClientInterface {
		void callBackMessageNotify(String did, int type, int param);

		void callBackVideoData(String did, byte[] videobuf, int h264Data, int len, int width, int height);

		void callBackCameraParams(String did, int brightness, int contrast, int ir);
	}
}
