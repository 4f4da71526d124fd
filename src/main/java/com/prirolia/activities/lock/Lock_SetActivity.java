/*
 * Settings menu for one lock device. It reads device_id and sn from the launching intent and
 * routes the back icon and three row layouts to one click handler. Each row opens a further
 * settings screen and passes the device id on to it. Analytics page tracking starts in onResume
 * and ends in onPause under the same page name.
 */
package com.prirolia.activities.lock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.activities.safe_setking.LockCanUseActivity;
import com.prirolia.activities.safe_setking.Safe_AlertActivity;
import com.prirolia.newsmarthome_android.ParActivity;

public class Lock_SetActivity extends ParActivity implements View.OnClickListener {
	private ImageView backIM;
	private TextView titleT;
	private LinearLayout adminL, openL, alertL;
	private String deviceId;
	String sn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_set);
		// Either extra may be absent, leaving the field null; the null is passed on unchanged to
		// the screens opened below.
		deviceId = getIntent().getStringExtra("device_id");
		sn = getIntent().getStringExtra("sn");
		findViews();
		initEvent();
	}

	private void findViews() {
		backIM = (ImageView) findViewById(R.id.img_backIM);
		titleT = (TextView) findViewById(R.id.titleTV);
		// context must already be set by ParActivity at this point, since the title is read
		// through it.
		titleT.setText(context.getResources().getString(R.string.setting));
		alertL = (LinearLayout) findViewById(R.id.lock_alertL);
		openL = (LinearLayout) findViewById(R.id.lock_openL);
		adminL = (LinearLayout) findViewById(R.id.lock_adminL);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("门锁设备配置");
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("门锁设备配置");
		MobclickAgent.onPause(context);
	}

	/**
	 * Must run after findViews, because every view set up here would otherwise still be null.
	 */
	private void initEvent() {
		backIM.setOnClickListener(this);
		alertL.setOnClickListener(this);
		openL.setOnClickListener(this);
		adminL.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Matching is by view id, so any view given this listener with an unmatched id does
		// nothing.
		switch (v.getId()) {
		case R.id.img_backIM:
			this.onBackPressed();
			break;
		case R.id.lock_alertL:
			lockAlert();
			break;
		case R.id.lock_openL:
			lockOpen();
			break;
		case R.id.lock_adminL:
			lockAdmin();
			break;
		default:
			break;
		}
	}

	// 可用与报警设置
	private void lockAlert() {
		Intent intent = new Intent(this, LockCanUseActivity.class);
		intent.putExtra("device_id", deviceId);
		intent.putExtra("sn", sn);
		startActivity(intent);
	}

	// 开门设置
	private void lockOpen() {
		// Only device_id is forwarded here; the alarm screen looks the device up itself and needs
		// no sn.
		Intent intent = new Intent(this, Safe_AlertActivity.class);
		intent.putExtra("device_id", deviceId);
		startActivity(intent);
	}

	// 管理员设置
	private void lockAdmin() {
		Intent intent = new Intent(this, Lock_AdminActivity.class);
		intent.putExtra("device_id", deviceId);
		intent.putExtra("sn", sn);
		startActivity(intent);
	}
}
