/*
 * Lets the user type a device serial or a camera UID, inserts a dash automatically as the text
 * grows, and on save routes the value by its length. A text watcher and a delete-key listener
 * share the input field: the watcher appends "-" at 14 characters, and the listener detaches it so
 * deletions are not undone. Save sends 17-character input to camera setup as a UID, and
 * 18-character input with a hex prefix to device control together with the room id from the
 * launching intent.
 */
package com.brasavik.newsmarthome_android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavik.activities.camera.Camera_ConfigActivity;
import com.brasavik.smart.R;
import com.brasavik.util.EditTextUtil;
import com.brasavik.util.Util;
import com.umeng.analytics.MobclickAgent;

public class Add_InputDeviceActivity extends Activity implements View.OnClickListener {

	private ImageView img_return;
	private EditText input_sn;
	private TextView tv_add;
	Context context = this;
	/**
	 * Value of the launching intent's "roomId" extra, null if absent; it is only forwarded to the
	 * device control screen.
	 */
	private String rooId;

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("添加2.4G设备");
		MobclickAgent.onResume(context);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("添加2.4G设备");
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_add_device);
		this.rooId = this.getIntent().getStringExtra("roomId");
		findview();
	}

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
				// Without this, deleting back to 14 characters would make the watcher append the
				// dash again, so the watcher is detached first. It is re-attached only while the
				// text is at most 13 characters and has no dash.
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					input_sn.removeTextChangedListener(inputWatcher);
					if (input_sn.getText().toString().length() <= 13
							&& (!input_sn.getText().toString().contains("-"))) {
						input_sn.addTextChangedListener(inputWatcher);
					}
				}
				// Returning false lets the field handle the key normally, so the character is
				// still deleted.
				return false;
			}
		});
	}

	TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// setText re-enters this method with 15 characters, so the dash is added once and does
			// not loop; the cursor is then moved to the end so typing continues after it.
			if (input_sn.getText().toString().length() == 14) {
				input_sn.setText(input_sn.getText().toString() + "-");
				Editable etable = input_sn.getText();
				Selection.setSelection(etable, etable.length());
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.img_return:
			imm.hideSoftInputFromWindow(input_sn.getWindowToken(), 0);
			onBackPressed();
			break;
		case R.id.tv_save:
			imm.hideSoftInputFromWindow(input_sn.getWindowToken(), 0);
			String input = input_sn.getText().toString().trim();
			String[] sns;
			Intent intent;
			if (EditTextUtil.isEditEmpt(input_sn)) {
				Util.showToast(Add_InputDeviceActivity.this, context
						.getResources().getString(R.string.input_device_sn_or_uid));
			} else {
				// A UID has three dash-separated parts, e.g. "ABCDEF-12345-XYZW" is sent as
				// "ABCDEF12345XYZW"; any other part count is rejected.
				if (input.length() == 17) {
					sns = input.split("-");
					if (sns == null || sns.length != 3) {
						Util.showToast(Add_InputDeviceActivity.this,
								context.getResources()
										.getString(R.string.err_uid));
						return;
					}
					intent = new Intent(Add_InputDeviceActivity.this,
							Camera_ConfigActivity.class);
					intent.putExtra("camera_uid", sns[0] + sns[1] + sns[2]);
					startActivity(intent);
					finish();
				} else if (input.length() == 18) {
					String type = input.substring(0, 14);
					if (!checktype(type)) {
						Util.showToast(Add_InputDeviceActivity.this,
								context.getResources()
										.getString(R.string.err_sn));
						return;
					}
					input = input.substring(0, 14).toUpperCase() + input.substring(14);
					intent = new Intent(Add_InputDeviceActivity.this,
							Device_ControlActivity.class);
					intent.putExtra("mac", input);
					intent.putExtra("roomId", rooId);
					startActivity(intent);
					finish();
				} else {
					Util.showToast(Add_InputDeviceActivity.this,
							context.getResources().getString(R.string.err_sn_or_uid));
					return;
				}

			}
			break;
		}
	}

	/**
	 * Upper-cases first, so lowercase hex passes; returns true only if every character is 0-9 or
	 * A-F, and an empty string also returns true.
	 */
	private boolean checktype(String type) {
		type = type.toUpperCase();
		for(int i = 0; i < type.length(); i++){
			if((type.charAt(i) >= '0' && type.charAt(i) <= '9')
					|| (type.charAt(i) >= 'A' && type.charAt(i) <= 'F')){
				continue;
			} else {
				return false;
			}
		}
		return true;
	}
	
}
