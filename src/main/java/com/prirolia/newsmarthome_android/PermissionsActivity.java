package com.prirolia.newsmarthome_android;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.brasavik.smart.R;
import com.prirolia.util.PermissionUtils;

/**
 * Asks for the camera permission that the code scanner needs; started for a result, it answers
 * RESULT_OK once the permission is granted and RESULT_CANCELED when it is refused.
 */
public class PermissionsActivity extends Activity {

	private static final String PERMISSION = "android.permission.CAMERA";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permissions);
		// Already granted: the activity answers RESULT_OK at once, without the system dialog.
		if (PermissionUtils.checkOnlyPermissions(this, PERMISSION)) {
			allGranted(true);
		} else {
			requestPermissions(new String[] { PERMISSION }, 0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result, as when the request is interrupted, counts as refused.
		allGranted(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Every path ends here, so the activity always finishes after answering.
	 */
	private void allGranted(boolean granted) {
		setResult(granted ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
