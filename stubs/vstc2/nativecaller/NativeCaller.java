package vstc2.nativecaller;

import com.prirolia.service.BridgeService;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the camera vendor's native SDK (the cameras on the network and the library that
 * reaches them). Plain stand-in: it holds the cameras named in the system property
 * {@code standin.cameras} and answers each call through BridgeService's callbacks, the way the
 * SDK answers. One camera per space-separated entry, {@code uid|mac|firmware|record1,record2}.
 * Its "H.264" frames are its own form (width, height, then the picture's luma at an eighth of
 * the size, lit by the camera's brightness) that DecodeH264Frame turns into a YUV 4:2:0 picture.
 */
public class NativeCaller {

	/** A camera the stand-in holds, with the settings the app changes. */
	public static class Camera {
		public String uid, mac, firmware;
		public String[] records;
		public int brightness = 128, contrast = 128, ir;
		/** What UpgradeFirmware was last asked to install, or null. */
		public String upgrading;
		volatile boolean streaming;
	}

	static final int W = 320, H = 240;
	static Map<String, Camera> cameras;
	static volatile boolean searching;

	/** The cameras of the setting, read once. */
	public static synchronized Map<String, Camera> cameras() {
		if (cameras == null) {
			cameras = new LinkedHashMap<String, Camera>();
			for (String entry : System.getProperty("standin.cameras", "").trim().split("\\s+")) {
				String[] f = entry.split("\\|");
				if (f.length < 3)
					continue;
				Camera c = new Camera();
				c.uid = f[0];
				c.mac = f[1];
				c.firmware = f[2];
				c.records = f.length > 3 ? f[3].split(",") : new String[0];
				cameras.put(c.uid, c);
			}
		}
		return cameras;
	}

	static Camera camera(String did) {
		return did == null ? null : cameras().get(did);
	}

	static void later(Runnable r) {
		Thread t = new Thread(r, "NativeCaller");
		t.setDaemon(true);
		t.start();
	}

	public static void PPPPInitialOther(String key) {
	}

	public static void Init() {
	}

	public static void Free() {
	}

	/** Each camera answers the search once a second until StopSearch. */
	public static void StartSearch() {
		searching = true;
		later(() -> {
			while (searching) {
				for (Camera c : cameras().values())
					if (searching)
						BridgeService.SearchResult(0, c.mac, "IPCAM", c.uid, "127.0.0.1", 81);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
	}

	public static void StopSearch() {
		searching = false;
	}

	/** Connects to a camera: status 2 (connected) or 5 (no such camera). */
	public static int StartPPPP(String did, String user, String pwd) {
		final Camera c = camera(did);
		later(() -> BridgeService.PPPPMsgNotify(did, BridgeService.MSG_NOTIFY_TYPE_PPPP_STATUS, c == null ? 5 : 2));
		return 0;
	}

	public static int StopPPPP(String did) {
		StopPPPPLivestream(did);
		return 0;
	}

	/** Sends a frame every 100 ms until StopPPPPLivestream. */
	public static int StartPPPPLivestream(String did, int streamType) {
		final Camera c = camera(did);
		if (c == null || c.streaming)
			return 0;
		c.streaming = true;
		later(() -> {
			for (int n = 0; c.streaming; n++) {
				byte[] frame = new byte[4 + (W / 8) * (H / 8)];
				frame[0] = (byte) (W >> 8);
				frame[1] = (byte) W;
				frame[2] = (byte) (H >> 8);
				frame[3] = (byte) H;
				for (int y = 0; y < H / 8; y++)
					for (int x = 0; x < W / 8; x++)
						frame[4 + y * (W / 8) + x] = (byte) Math.min(255, Math.max(0, (x + y + n) * 4 % 256 + c.brightness - 128));
				BridgeService.VideoData(did, frame, 1, frame.length, W, H);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		return 1;
	}

	public static int StopPPPPLivestream(String did) {
		Camera c = camera(did);
		if (c != null)
			c.streaming = false;
		return 0;
	}

	/** Decodes a frame of this stand-in (an eighth-size luma picture) into a full YUV 4:2:0 picture. */
	public static int DecodeH264Frame(byte[] h264, int type, byte[] yuv, int len, int[] wAndh) {
		if (h264 == null || len < 4)
			return 0;
		int w = (h264[0] & 0xff) << 8 | h264[1] & 0xff, h = (h264[2] & 0xff) << 8 | h264[3] & 0xff;
		if (w * h * 3 / 2 > yuv.length || len < 4 + (w / 8) * (h / 8))
			return 0;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				yuv[y * w + x] = h264[4 + (y / 8) * (w / 8) + x / 8];
		java.util.Arrays.fill(yuv, w * h, w * h * 3 / 2, (byte) 128);
		wAndh[0] = w;
		wAndh[1] = h;
		return w * h * 3 / 2;
	}

	/** Brightness (1), contrast (2) and infrared (14) of a camera. */
	public static int PPPPCameraControl(String did, int param, int value) {
		Camera c = camera(did);
		if (c == null)
			return 0;
		if (param == 1)
			c.brightness = value;
		else if (param == 2)
			c.contrast = value;
		else if (param == 14)
			c.ir = value;
		return 1;
	}

	/** Type 2: the camera's picture settings; type 13: its firmware version. */
	public static int PPPPGetSystemParams(String did, int type) {
		final Camera c = camera(did);
		if (c == null)
			return 0;
		later(() -> {
			if (type == 13)
				BridgeService.CallBack_UpdateFirmware(did, c.firmware, "", "OEM");
			else if (type == 2)
				BridgeService.CallBack_CameraParams(did, c.brightness, c.contrast, c.ir);
		});
		return 1;
	}

	/** Lists the camera's TF-card recordings from pageIndex, one callback each. */
	public static int PPPPGetSDCardRecordFileList(String did, int pageIndex, int pageSize) {
		final Camera c = camera(did);
		if (c == null)
			return 0;
		later(() -> {
			int n = Math.min(c.records.length - pageIndex * pageSize, pageSize);
			for (int i = 0; i < n; i++)
				BridgeService.CallBack_RecordFileSearchResult(did, c.records[pageIndex * pageSize + i], 0,
						c.records.length, (c.records.length + pageSize - 1) / pageSize, pageIndex, pageSize,
						i == n - 1 ? 1 : 0);
		});
		return 1;
	}

	public static int UpgradeFirmware(String did, String server, String file, int type) {
		Camera c = camera(did);
		if (c == null)
			return 0;
		c.upgrading = server + "/" + file;
		return 1;
	}
}
