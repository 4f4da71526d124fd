/*
 * Edits a room name and hands it back to the calling screen. The current name arrives in the
 * "roomName" extra and is shown as the field's hint. Both save and back go through onBackPressed,
 * which returns result code 11 with "roomName" set. It holds the trimmed typed text, or the hint
 * when nothing was typed. MobclickAgent tracks time on this page.
 */
package com.prirolia.newsmarthome_android;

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
import com.umeng.analytics.MobclickAgent;
import com.prirolia.util.EditTextUtil;

/**
 * 修改房间名称界面
 */
public class Modify_NameActivity extends Activity {

	private TextView tv_save;
	private EditText modify_name_roomname;
	private ImageView img_return;
	Context context = this;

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
		modify_name_roomname = (EditText) findViewById(R.id.modify_name_roomname);
	}

	@Override
	protected void onResume() {
		// The hint is set again from the intent on every resume.
		modify_name_roomname.setHint(getIntent().getStringExtra("roomName"));
		super.onResume();
		MobclickAgent.onPageStart("修改房名字"); // 统计页面
		MobclickAgent.onResume(context); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("修改房名字"); // 保证 onPageEnd 在onPause 之前调用,因为
												// onPause 中会保存信息
		MobclickAgent.onPause(context);

	}

	public void initListener() {
		img_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(modify_name_roomname.getWindowToken(), 0); // 强制隐藏键盘
				finish();
			}
		});
		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(modify_name_roomname.getWindowToken(), 0); // 强制隐藏键盘
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// An empty field returns the original name from the hint, so the caller gets a name back
		// either way.
		if (EditTextUtil.isEditEmpt(modify_name_roomname)) {
			intent.putExtra("roomName", modify_name_roomname.getHint()
					.toString().trim());
		} else {
			intent.putExtra("roomName", modify_name_roomname.getText()
					.toString().trim());
		}
		// setResult must come before super.onBackPressed, which finishes the activity and delivers
		// the result set at that point.
		setResult(11, intent); // 返回值做判断使用
		super.onBackPressed();
	}
}
