/*
 * Screen where the user types a device serial or camera UID, which is checked and routed on.
 * Tapping save hides the keyboard and checks the trimmed text: a 17-character string split by
 * dashes into three parts opens camera setup with the parts joined, and an 18-character string
 * whose first 14 characters are hex opens device control with those 14 upper-cased. Other input
 * shows an error toast. The room id read in onCreate is passed on to either screen, and page
 * timing is reported to the analytics library in onResume and onPause.
 */
package com.prirolia.newsmarthome_android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.activities.camera.Camera_ConfigActivity;
import com.prirolia.util.EditTextUtil;
import com.prirolia.util.Util;

public class Add_InputDeviceActivity extends Activity implements View.OnClickListener {

	Context context = this;
	private ImageView img_return;
	private TextView tv_add;
	private EditText input_sn;
	/**
	 * Room id from the launching intent; it may be null if the extra is absent.
	 */
	private String rooId;

	private void findview() {
		img_return = (ImageView) findViewById(R.id.img_return);
		tv_add = (TextView) findViewById(R.id.tv_save);
		input_sn = (EditText) findViewById(R.id.input_sn);
		img_return.setOnClickListener(this);
		tv_add.setOnClickListener(this);
		input_sn.addTextChangedListener(inputWatcher);
		input_sn.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On delete the watcher is detached, and put back only while the text is at most
				// 13 characters with no dash.
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					input_sn.removeTextChangedListener(inputWatcher);
					if (input_sn.getText().toString().length() <= 13
							&& !input_sn.getText().toString().contains("-"))
						input_sn.addTextChangedListener(inputWatcher);
				}
				// Returning false leaves the key unconsumed, so the delete still happens.
				return false;
			}
		});
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("添加2.4G设备");
		MobclickAgent.onResume(Add_InputDeviceActivity.this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("添加2.4G设备");
		MobclickAgent.onPause(Add_InputDeviceActivity.this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_add_device);
		rooId = getIntent().getStringExtra("roomId");
		findview();
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		Intent it = null;
		switch (v.getId()) {
		case R.id.img_return:
			imm.hideSoftInputFromWindow(input_sn.getWindowToken(), 0);
			this.onBackPressed();
			break;

		case R.id.tv_save:
			imm.hideSoftInputFromWindow(input_sn.getWindowToken(), 0);
			String str = input_sn.getText().toString().trim();
			if (EditTextUtil.isEditEmpt(input_sn)) {
				Util.showToast(Add_InputDeviceActivity.this, context
						.getResources().getString(
								R.string.input_device_sn_or_uid));
			} else if (str.indexOf("-") < 1) {
				Util.showToast(
						Add_InputDeviceActivity.this,
						context.getResources().getString(
								R.string.input_success_device_sn_or_uid));
			} else {
				// For example "ABCD-123456-EFGHI" gives parts ABCD, 123456 and EFGHI, sent as
				// "ABCD123456EFGHI".
				if (str.length() == 17) { // uid
					String[] sns = str.split("-");
					if (sns == null || sns.length != 3) {
						Util.showToast(
								Add_InputDeviceActivity.this,
								context.getResources().getString(
										R.string.err_uid));
					} else {
						it = new Intent(Add_InputDeviceActivity.this,
								Camera_ConfigActivity.class);
						it.putExtra("camera_uid", sns[0] + sns[1] + sns[2]);
						it.putExtra("roomId", rooId);
					}
				} else if (str.length() == 18) {
					// For example "ab12cd34ef5601-001" passes the check and is sent as
					// "AB12CD34EF5601-001".
					String type = str.substring(0, 14);
					if (checktype(type)) {
						str = str.substring(0, 14).toUpperCase()
								+ str.substring(14);
						it = new Intent(Add_InputDeviceActivity.this,
								Device_ControlActivity.class);
						it.putExtra("mac", str);
						it.putExtra("roomId", rooId);
					} else {
						Util.showToast(
								Add_InputDeviceActivity.this,
								context.getResources().getString(
										R.string.err_sn));
					}
				} else {
					Util.showToast(
							Add_InputDeviceActivity.this,
							context.getResources().getString(
									R.string.err_sn_or_uid));
				}

				// Error branches leave the intent null, so this screen stays open for another try;
				// on success it finishes so back does not return here.
				if (null != it) {
					startActivity(it);
					this.finish();
				}
			}
			break;
		}
	}

	TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Returns true only if every character, upper-cased, is 0-9 (48-57) or A-F (65-70); an empty
	 * string returns true.
	 */
	private boolean checktype(String str) {
		boolean bol = true;
		String s = str.toUpperCase();
		for (int i = 0; i < s.length(); i++) {
			if (!((s.charAt(i) >= 48) && (s.charAt(i) <= 57))
					&& !((s.charAt(i) >= 65) && (s.charAt(i) <= 70))) {
				bol = false;
				break;
			} else {
				bol = true;
			}
		}
		return bol;
	}

}
