/*
 * Shows a static about screen whose only control is a return icon that closes it, and reports the
 * page's start and end to Umeng analytics while it is visible.
 */
package com.prirolia.newsmarthome_android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;

public class BrasaVik_AboutActivity extends Activity implements View.OnClickListener{

	private ImageView backB;
	Context context = this;
	
	protected void onCreate(Bundle savedInstanceState) {
		// The title bar has to be removed before setContentView, because window features must be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus_brasavik);
		backB = (ImageView) findViewById(R.id.img_return);
		backB.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end use the same label so the analytics tool can pair them into one
		// visit.
		MobclickAgent.onPageStart("关于我们"); 
		MobclickAgent.onResume(context); 
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("关于我们"); 
		MobclickAgent.onPause(context);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
