/*
 * Shows a fixed about screen without a title bar, reports its visible time to analytics under one
 * page name, and closes when the return image is tapped.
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

public class YunHai_AboutActivity extends Activity implements View.OnClickListener {

	Context context = this;
	private ImageView backB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		backB = (ImageView) findViewById(R.id.img_return);
		backB.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("关于我们"); // 统计页面
		MobclickAgent.onResume(context); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("关于我们");
		MobclickAgent.onPause(context);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.img_return:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// finish is called before the base handler, which also ends this screen.
		finish();
		super.onBackPressed();

	}
}
