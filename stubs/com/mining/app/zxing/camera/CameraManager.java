/*
 * Stand-in for the QR capture helpers' camera manager (outside code over the phone camera, a
 * device). The "camera" is a picture: the image file named by the system property qr.image;
 * opening fails as a camera that cannot be opened does when it is unset or unreadable.
 */
package com.mining.app.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.IOException;

public final class CameraManager {

	private static CameraManager cameraManager;
	private volatile String picture;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		String file = System.getProperty("qr.image");
		if (file == null || !new File(file).canRead()) {
			throw new IOException("no camera picture: " + file);
		}
		picture = file;
	}

	public void closeDriver() {
		picture = null;
	}

	/** The code in the current picture, or null when the camera is closed or it shows none. */
	public Result decode() {
		String file = picture;
		Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file);
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
		} catch (ReaderException none) {
			return null;
		}
	}
}
