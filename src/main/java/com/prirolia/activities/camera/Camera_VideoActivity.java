/*
 * Shows a camera's live video, takes snapshots and recordings, and opens the camera's other
 * screens, using NativeCaller and BridgeService callbacks. The bridge calls callBackMessageNotify
 * once the camera's status is known; when it is online, the live stream starts and the camera's
 * settings are requested. Each frame in callBackVideoData is decoded into the shared yuv buffer,
 * drawn, and, while recording, appended to the open file. takePicture and the recording methods
 * share the activity's lock with the decoder, so none of them sees a frame that is only half
 * written.
 */
package com.prirolia.activities.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavik.smart.R;
import com.prirolia.bean.UpdateCameraConfigureBean;
import com.prirolia.global.GlobalData;
import com.prirolia.protocol.object.device.CameraDevice;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.service.BridgeService;
import com.prirolia.util.MyRender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import vstc2.nativecaller.NativeCaller;

/**
 * A camera's live view, opened from the device list with "device_id" and "name". It connects to
 * the camera (its uid is the device's sn), shows the frames, takes snapshots and recordings into
 * the album's folders and opens the album, TF-card, settings and firmware screens.
 */
public class Camera_VideoActivity extends Activity implements View.OnClickListener,
		BridgeService.IpcamClientInterface {

	/**
	 * Matched in onActivityResult so that only the settings screen's result is applied.
	 */
	private static final int REQUEST_SETTING = 1;

	String did, pwd, name;
	GLSurfaceView glSurfaceView;
	MyRender myRender;
	View progressBar;
	/**
	 * Large enough for one 1280x720 YUV 4:2:0 frame: 1280*720*3/2 = 1,382,400 bytes. The decoder
	 * overwrites it for every frame.
	 */
	private byte[] yuv = new byte[1280 * 720 * 3 / 2];
	/**
	 * Size of the last decoded frame; it stays 0 until the first frame arrives, which makes
	 * takePicture save nothing.
	 */
	private int width, height;
	private final UpdateCameraConfigureBean configBean = new UpdateCameraConfigureBean();
	/**
	 * Non-null only while recording; the record button toggles on this field.
	 */
	private OutputStream video;
	private int videoFrames;
	private long videoStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		String deviceId = getIntent().getStringExtra("device_id");
		name = getIntent().getStringExtra("name");
		// If no CameraDevice has this id, did and pwd stay null. A name passed in the intent takes
		// precedence over the device's own name.
		synchronized (GlobalData.infos) {
			for (Device d : GlobalData.infos)
				if (d.id.equals(deviceId) && d instanceof CameraDevice) {
					did = ((CameraDevice) d).sn;
					pwd = ((CameraDevice) d).pwd;
					if (name == null)
						name = d.name;
				}
		}
		((TextView) findViewById(R.id.tv_name)).setText(name);
		progressBar = findViewById(R.id.progressBar1);
		glSurfaceView = (GLSurfaceView) findViewById(R.id.glsurfaceview);
		myRender = new MyRender(glSurfaceView);
		glSurfaceView.setRenderer(myRender);
		glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		for (int id : new int[] { R.id.img_return, R.id.img_take, R.id.img_video, R.id.img_pic, R.id.lin_SD,
				R.id.btn_setting, R.id.layout_upgrade })
			findViewById(id).setOnClickListener(this);
		// The bridge is started and this activity registered before StartPPPP, so the connection's
		// status callbacks reach callBackMessageNotify.
		startService(new Intent(this, BridgeService.class));
		NativeCaller.Init();
		BridgeService.setIpcamClientInterface(this);
		NativeCaller.StartPPPP(did, "admin", pwd);
	}

	@Override
	protected void onDestroy() {
		// Closes the recording with its trailer before the callbacks are detached and the stream
		// stopped.
		stopRecording();
		BridgeService.setIpcamClientInterface(null);
		NativeCaller.StopPPPPLivestream(did);
		NativeCaller.StopPPPP(did);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return:
			finish();
			break;
		case R.id.img_take:
			takePicture();
			break;
		case R.id.img_video:
			if (video == null)
				startRecording();
			else
				stopRecording();
			break;
		case R.id.img_pic:
			startActivity(new Intent(this, Camera_AlbumActivity.class).putExtra("name", name).putExtra("did", did));
			break;
		case R.id.lin_SD:
			startActivity(new Intent(this, Camera_TFActivity.class).putExtra("did", did).putExtra("name", name));
			break;
		case R.id.btn_setting:
			// configBean holds the last values reported through callBackCameraParams.
			startActivityForResult(new Intent(this, Camera_SettingAcrivity.class)
					.putExtra("updatecameraconfigurebean", configBean), REQUEST_SETTING);
			break;
		case R.id.layout_upgrade:
			startActivity(new Intent(this, Camera_FirmwareUpdateActivity.class).putExtra("cameraid", did));
			break;
		}
	}

	/** Applies the settings screen's values to the camera and keeps them for the next visit. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_SETTING || resultCode != RESULT_OK || data == null)
			return;
		UpdateCameraConfigureBean b = (UpdateCameraConfigureBean) data.getSerializableExtra("updatecameraconfigurebean");
		// Each chosen value is sent to the camera, then written back into configBean so the next
		// visit to the settings screen starts from it.
		NativeCaller.PPPPCameraControl(did, 1, b.getInt_brightness());
		NativeCaller.PPPPCameraControl(did, 2, b.getInt_contrast());
		NativeCaller.PPPPCameraControl(did, 14, b.getInt_ir());
		callBackCameraParams(did, b.getInt_brightness(), b.getInt_contrast(), b.getInt_ir());
	}

	/** A file in the album folder, named "yyyy-MM-dd HH:mm:ss_<did>" as the album reads it back. */
	private File albumFile(String folder, String ext) {
		File dir = new File(Environment.getExternalStorageDirectory() + "/" + GlobalData.path_name + "/" + folder);
		dir.mkdirs();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		return new File(dir, time + "_" + did + ext);
	}

	private void takePicture() {
		int[] pixels;
		int w, h;
		// Copies under the decoder's lock. Only the first w*h bytes, the Y plane, are read, and
		// each is repeated into R, G and B with full alpha: 0x80 gives 0xff808080, a grey pixel.
		synchronized (this) {
			w = width;
			h = height;
			pixels = new int[w * h];
			for (int i = 0; i < pixels.length; i++)
				pixels[i] = 0xff000000 | (yuv[i] & 0xff) * 0x010101;
		}
		boolean ok = false;
		// w is 0 before the first frame arrives, which leaves ok false and shows the failure
		// toast.
		if (w > 0) {
			try (FileOutputStream out = new FileOutputStream(albumFile("takepic", ".jpg"))) {
				ok = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (IOException e) {
				ok = false;
			}
		}
		Toast.makeText(this, ok ? R.string.ptz_takepic_ok : R.string.ptz_takepic_fail, Toast.LENGTH_SHORT).show();
	}

	private synchronized void startRecording() {
		try {
			video = new FileOutputStream(albumFile("video", ".h264"));
			// The file starts with the int 1. Per-frame records follow, then the trailer that
			// stopRecording writes.
			writeInt(video, 1);
			videoFrames = 0;
			videoStart = System.currentTimeMillis();
			findViewById(R.id.img_video).setSelected(true);
			Toast.makeText(this, R.string.ptz_takevideo_begin, Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			video = null;
		}
	}

	/** Ends the recording with its frame count and length in ms, as the player reads them. */
	private synchronized void stopRecording() {
		// Returning when not recording lets onDestroy call this unconditionally.
		if (video == null)
			return;
		try {
			writeInt(video, videoFrames);
			writeInt(video, (int) (System.currentTimeMillis() - videoStart));
			video.close();
		} catch (IOException e) {
		}
		// Cleared even when the trailer or close failed, so the next tap starts a new file.
		video = null;
		findViewById(R.id.img_video).setSelected(false);
		Toast.makeText(this, R.string.ptz_takevideo_end, Toast.LENGTH_SHORT).show();
	}

	/** Little-endian, as Camera_PreviewVideoActivcity.byteToInt reads it. */
	private static void writeInt(OutputStream out, int v) throws IOException {
		// 0x01020304 is written as the bytes 04 03 02 01.
		out.write(new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) });
	}

	@Override
	public void callBackMessageNotify(String d, int type, final int param) {
		// Ignores messages about other cameras and anything other than a connection status.
		if (!d.equals(did) || type != BridgeService.MSG_NOTIFY_TYPE_PPPP_STATUS)
			return;
		if (param == BridgeService.PPPP_STATUS_ON_LINE) {
			NativeCaller.StartPPPPLivestream(did, 10);
			NativeCaller.PPPPGetSystemParams(did, 2);
		}
		// Views change only through runOnUiThread. Any status hides the progress bar; a status
		// other than online also shows a failure toast.
		runOnUiThread(new Runnable() {
			public void run() {
				progressBar.setVisibility(View.GONE);
				if (param != BridgeService.PPPP_STATUS_ON_LINE)
					Toast.makeText(Camera_VideoActivity.this, R.string.pppp_status_connect_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void callBackVideoData(String d, byte[] videobuf, int h264Data, int len, int w, int h) {
		if (!d.equals(did))
			return;
		// The decoder reports the decoded frame's width and height in this array.
		int[] wAndh = new int[2];
		synchronized (this) {
			// A frame that fails to decode is dropped and leaves the previous frame's size in
			// place.
			if (NativeCaller.DecodeH264Frame(videobuf, 1, yuv, len, wAndh) <= 0)
				return;
			width = wAndh[0];
			height = wAndh[1];
			myRender.writeSample(yuv, width, height);
			if (video != null) {
				try {
					// Each record has a 12-byte header (length, the h264Data value and
					// milliseconds since the start), followed by len bytes of the raw frame. A
					// frame whose write throws is not counted.
					writeInt(video, len);
					writeInt(video, h264Data);
					writeInt(video, (int) (System.currentTimeMillis() - videoStart));
					video.write(videobuf, 0, len);
					videoFrames++;
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	public void callBackCameraParams(String d, int brightness, int contrast, int ir) {
		// Stores the values for the settings screen, which receives configBean on its next launch.
		configBean.setInt_brightness(brightness);
		configBean.setInt_contrast(contrast);
		configBean.setInt_ir(ir);
	}
}
