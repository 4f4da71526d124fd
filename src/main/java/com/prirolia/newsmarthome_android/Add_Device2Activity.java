/*
 * Scans a QR code with the camera and opens the setup screen for the scanned device or camera. On
 * API 23 and up the camera permission is checked first, and PermissionsActivity is launched when
 * it is missing. init runs only once the permission is granted, and isOpenPermission guards every
 * lifecycle step that touches the camera or views. The camera opens either in onResume, when the
 * preview surface already exists, or in surfaceCreated, after which a CaptureActivityHandler is
 * created. Decoded text is routed by handleDecode according to its length and prefix, the room id
 * from the launching intent is passed along, and the screen closes.
 */
package com.prirolia.newsmarthome_android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.brasavik.smart.R;
import com.mining.app.zxing.camera.CameraManager;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.mining.app.zxing.decoding.InactivityTimer;
import com.mining.app.zxing.view.ViewfinderView;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.activities.camera.Camera_ConfigActivity;
import com.prirolia.util.PermissionUtils;
import com.prirolia.util.Util;

import java.io.IOException;
import java.util.Vector;

public class Add_Device2Activity extends Activity implements View.OnClickListener,
		SurfaceHolder.Callback {
	private TextView title_input;

	private RelativeLayout layout_black;

	private CaptureActivityHandler handler;

	private ViewfinderView viewfinderView;

	/**
	 * True between surfaceCreated and surfaceDestroyed; it tells onResume whether to open the
	 * camera at once or wait for the callback.
	 */
	private boolean hasSurface;

	private Vector<BarcodeFormat> decodeFormats;

	private String characterSet;

	private InactivityTimer inactivityTimer;

	private MediaPlayer mediaPlayer;

	private boolean playBeep;

	private static final long VIBRATE_DURATION = 200L;

	private boolean vibrate;

	/**
	 * Room id from the launching intent, forwarded unchanged to whichever screen opens next.
	 */
	private String rooId;
	private ImageView title_left;
	private SurfaceView surfaceView;
	Context context = this;

	/**
	 * Stays false until the camera permission is known to be granted. While it is false init never
	 * ran, so views and timers are null and the lifecycle methods skip them.
	 */
	private boolean isOpenPermission = false;
	private String PERMISSION = "android.permission.CAMERA";

	public void initOnCreate() {
		if (Build.VERSION.SDK_INT >= 23) {
			isOpenPermission = PermissionUtils.checkOnlyPermissions(context,
					PERMISSION);

			// Request code 0 identifies the permission screen in onActivityResult.
			if (!isOpenPermission) {
				startActivityForResult(new Intent(context,
						PermissionsActivity.class), 0);
			}

		} else { // 6.0才用动态权限
			isOpenPermission = true;
		}

		if (isOpenPermission) {
			init();
		}
	}

	public void init() {

		/**
		 * 初始化 CameraManager
		 */
		CameraManager.init(getApplication());

		rooId = getIntent().getStringExtra("roomId");

		findView();
		setListener();

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

		// Keeps the black overlay for 1000 ms, then shows the preview and the viewfinder.
		new Handler(getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				layout_black.setBackgroundColor(Color.TRANSPARENT);
				surfaceView.setVisibility(View.VISIBLE);
				viewfinderView.setVisibility(View.VISIBLE);
			}
		}, 1000);
	}

	private void findView() {
		layout_black = (RelativeLayout) findViewById(R.id.layout_black);
		title_left = (ImageView) findViewById(R.id.titie_left);
		title_input = (TextView) findViewById(R.id.title_input);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
	}

	private void setListener() {
		title_left.setOnClickListener(this);
		title_input.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_2);
		initOnCreate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A granted permission reruns initOnCreate, which checks the permission again before
		// calling init. Any non-OK result closes this screen.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 0) {
				initOnCreate();
			}
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titie_left:
			onBackPressed();
			break;
		// Switches to manual entry, keeping the room id.
		case R.id.title_input:
			Intent intent = new Intent(Add_Device2Activity.this,
					Add_InputDeviceActivity.class);
			intent.putExtra("roomId", rooId);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("添加设备");
		MobclickAgent.onResume(context);

		if (isOpenPermission) {
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			if (hasSurface) {
				// activity在paused时但不会stopped,因此surface仍旧存在；
				// surfaceCreated()不会调用，因此在这里初始化camera；
				initCamera(surfaceHolder);
			} else {
				// 重置callback，等待surfaceCreated()来初始化camera
				surfaceHolder.addCallback(this);
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}

			// Reset on each resume before initCamera can build a new CaptureActivityHandler from
			// them.
			decodeFormats = null;
			characterSet = null;

			playBeep = false;
			AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
			if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
				playBeep = false;
			}
			vibrate = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("添加设备");
		MobclickAgent.onPause(context);

		if (isOpenPermission) {
			if (handler != null) {
				// The handler is stopped and dropped so the next initCamera builds a new one;
				// closing the driver releases the camera while paused.
				handler.quitSynchronously();
				handler = null;
			}
			CameraManager.get().closeDriver();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isOpenPermission) {
			inactivityTimer.shutdown();
		}
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// If the driver cannot open (IOException or RuntimeException), a toast asks the user to
		// enable the camera and no handler is created, so nothing is decoded until the next
		// attempt.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Util.showToast(
							Add_Device2Activity.this,
							context.getResources()
									.getString(
											R.string.need_open_camera_please_set_the_settings));

				}
			});
			return;
		} catch (RuntimeException e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Util.showToast(
							Add_Device2Activity.this,
							context.getResources()
									.getString(
											R.string.need_open_camera_please_set_the_settings));

				}
			});
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated callback from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume registers the callback and waits, instead of opening a
		// surface that no longer exists.
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	public void handleDecode(Result rawResult, Bitmap barcode) {
		// Reports activity to the inactivity timer before acting on the result.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		String text = rawResult.getText();
		// For 18 characters, codes starting 00, 07 or 09 go to Device_ConfigActivity with the
		// whole text as mac. Any other code must split on '-' into exactly two parts with a
		// 14-character first part, for example 14 characters, a dash and 3 characters, and goes to
		// Device_ControlActivity.
		if (text.length() == 18) {
			if (text.substring(0, 2).equals("00")
					|| text.substring(0, 2).equals("07")
					|| text.substring(0, 2).equals("09")) {
				Intent it = new Intent(Add_Device2Activity.this,
						Device_ConfigActivity.class);
				it.putExtra("mac", text);
				it.putExtra("roomId", rooId);
				startActivity(it);
				finish();
			} else {

				String[] sns = text.split("-");
				if ((sns == null) || (sns.length != 2)) {
					Util.showToast(
							context,
							context.getResources()
									.getString(
											R.string.need_open_camera_please_set_the_settings));
					finish();
				} else {
					if (sns[0].length() == 14) {
						Intent it = new Intent(Add_Device2Activity.this,
								Device_ControlActivity.class);
						it.putExtra("mac", text);
						it.putExtra("roomId", rooId);
						startActivity(it);
						finish();
					} else {
						Util.showToast(
								context,
								context.getResources()
										.getString(
												R.string.need_open_camera_please_set_the_settings));
						finish();
					}
				}

			}
		} else if (text.length() == 30) {
			// A 30-character code keeps its last 18 characters, from index 12, as the mac.
			String mac = text.substring(12);
			Intent it = new Intent(Add_Device2Activity.this,
					Device_ConfigActivity.class);
			it.putExtra("mac", mac);
			it.putExtra("roomId", rooId);
			startActivity(it);
		} else if (text.length() == 17) {
			// A 17-character code must have three dash-separated parts, which are joined without
			// the dashes into the camera uid; for example, parts of 6, 6 and 3 characters give a
			// 15-character uid.
			String[] sns = text.split("-");
			if ((sns == null) || (sns.length != 3)) {
				Util.showToast(context, context.getResources().getString(
						R.string.need_open_camera_please_set_the_settings));
			} else {
				Intent it = new Intent(Add_Device2Activity.this,
						Camera_ConfigActivity.class);
				it.putExtra("camera_uid", sns[0] + sns[1] + sns[2]);
				it.putExtra("roomId", rooId);
				startActivity(it);
			}
		} else {
			Util.showToast(
					context,
					context.getResources()
							.getString(
									R.string.need_open_camera_please_set_the_settings));
		}
		// Every path reaches this call, so the scanner closes after one result whether or not that
		// result was accepted.
		finish();
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		// Vibration runs for VIBRATE_DURATION (200 ms) whenever onResume has set vibrate; the beep
		// also needs playBeep and a media player.
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
}
