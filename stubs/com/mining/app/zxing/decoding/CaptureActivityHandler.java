/*
 * Stand-in for the QR capture helpers' decoding handler (outside code over the phone camera, a
 * device): looks at the camera's picture twice a second until a code is found, then hands its
 * text to the activity's handleDecode, once.
 */
package com.mining.app.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mining.app.zxing.camera.CameraManager;
import com.prirolia.newsmarthome_android.Add_Device2Activity;

import java.util.Vector;

public final class CaptureActivityHandler extends Handler {

	private final Add_Device2Activity activity;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			Result result = CameraManager.get().decode();
			if (result != null) {
				activity.handleDecode(result, null);
			} else {
				postDelayed(this, 500);
			}
		}
	};

	/** decodeFormats and characterSet null: every format, the default character set. */
	public CaptureActivityHandler(Add_Device2Activity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		activity.drawViewfinder();
		post(scan);
	}

	public void quitSynchronously() {
		removeCallbacksAndMessages(null);
	}
}
