package com.prirolia.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Toasts, the shared progress and alert dialogs, hex conversion and bitmap loading.
 */
public class Util {
	private static ProgressDialog progressDialog;
	/** Alert dialogs shown through showAlertDialog and not yet cancelled. */
	private static List<Dialog> dialogs = new ArrayList<Dialog>();

	/**
	 * Short toast; may be called from any thread.
	 */
	public static void showToast(final Context context, final String msg) {
		// On the main thread the toast shows at once. From any other thread it is posted to the
		// main thread, since a toast needs a Looper thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void showProgressDialog(Context context, String msg) {
		showProgressDialog(context, msg, true);
	}

	/**
	 * Shows the one progress dialog, replacing any shown before.
	 */
	public static void showProgressDialog(Context context, String msg, boolean cancelable) {
		// The previous dialog is dismissed first, so at most one is tracked.
		cancelProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(cancelable);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	public static void cancelProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Cleared even when the dialog was not showing, so the next call starts fresh.
			progressDialog = null;
		}
	}

	/**
	 * Alert with up to two buttons; a null text leaves its button out, a null listener only
	 * closes the dialog.
	 */
	public static void showAlertDialog(Context context, String title, String msg,
			String positive, DialogInterface.OnClickListener positiveListener, String negative,
			DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		if (positive != null) {
			builder.setPositiveButton(positive, positiveListener);
		}
		if (negative != null) {
			builder.setNegativeButton(negative, negativeListener);
		}
		final AlertDialog dialog = builder.create();
		// Removes the dialog from the list however it closes: a button, back, or cancelAllDialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				dialogs.remove(dialog);
			}
		});
		dialogs.add(dialog);
		dialog.show();
	}

	/**
	 * Closes the progress dialog and every alert opened here; screens call it when they leave.
	 */
	public static void cancelAllDialog() {
		cancelProgressDialog();
		// Walks a copy so the list may change while dismissing. clear then also drops entries that
		// were no longer showing.
		for (Dialog dialog : new ArrayList<Dialog>(dialogs)) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		dialogs.clear();
	}

	/**
	 * "0A1b" gives {0x0A, 0x1B}; null or empty gives an empty array, an odd last digit is
	 * dropped.
	 */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null) {
			return new byte[0];
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// The high digit is shifted 4 bits: 'A' (10) and '1' (1) give 0xA1.
			bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4)
					| Character.digit(hex.charAt(2 * i + 1), 16));
		}
		return bytes;
	}

	/**
	 * Upper-case hex, two digits a byte, e.g. {0x0A, 0x1B} gives "0A1B".
	 */
	public static String bytesToHexString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masked to 0..255, so byte -1 prints as "FF".
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Decodes a drawable as RGB_565 to spare memory.
	 */
	public static Bitmap getEconomizeBitmap(Context context, int resId) {
		// RGB_565 uses 2 bytes a pixel with no alpha: 1000x1000 takes about 2 MB instead of 4 MB.
		return BitmapFactory.decodeResource(context.getResources(), resId, economizeOptions());
	}

	/**
	 * Decodes a picture (a file or content uri) as RGB_565; null when it cannot be read.
	 */
	public static Bitmap getEconomizeBitmap(Context context, Uri uri) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			// decodeStream gives null when the data is not a picture.
			return BitmapFactory.decodeStream(in, null, economizeOptions());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed on every path, including a failed decode.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static BitmapFactory.Options economizeOptions() {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return opt;
	}
}
