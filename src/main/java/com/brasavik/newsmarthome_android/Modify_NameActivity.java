/*
 * Edits a room name and returns it to the caller. The current name arrives in the roomName extra
 * and is shown as the hint. Save and back both end in onBackPressed, which returns result code 11
 * with the typed text, or the hint if the field is empty. The return icon finishes without setting
 * a result.
 */
package com.brasavik.newsmarthome_android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.brasavik.util.EditTextUtil;
import com.umeng.analytics.MobclickAgent;

public class Modify_NameActivity extends Activity {

	private ImageView img_return;
	private TextView tv_save;
	private EditText modify_name_roomname;
	Context context=this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_name);
		findView();
		initListener();
	}

	public void findView() {
		img_return = (ImageView) findViewById(R.id.img_return);
		tv_save = (TextView) findViewById(R.id.tv_save);
		modify_name_roomname= (EditText) findViewById(R.id.modify_name_roomname);
	}

	@Override
	protected void onResume() {
		// The hint is read from the intent on every resume, before super.onResume.
		modify_name_roomname.setHint(getIntent().getStringExtra("roomName"));
		super.onResume();
		MobclickAgent.onPageStart("修改房名字");
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("修改房名字");
		MobclickAgent.onPause(context);
	}

	public void initListener() {
		img_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(modify_name_roomname.getWindowToken(), 0);
				finish();
			}
		});

		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(modify_name_roomname.getWindowToken(), 0);
				// Routing save through onBackPressed makes the save button and the back key return
				// the same result.
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		Intent intent=new Intent();
		// Example: with hint "Kitchen" and an empty field, "Kitchen" is returned. If the user
		// types "  Den ", the trimmed "Den" is returned instead.
		if (EditTextUtil.isEditEmpt(modify_name_roomname)) {
			intent.putExtra("roomName", modify_name_roomname.getHint().toString().trim());
		}else{
			intent.putExtra("roomName", modify_name_roomname.getText().toString().trim());
		}
		// The result must be set before super.onBackPressed, because that call finishes the
		// activity.
		setResult(11,intent);
		super.onBackPressed();
	}

}
