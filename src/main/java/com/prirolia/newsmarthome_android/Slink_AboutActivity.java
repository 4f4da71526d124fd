/*
 * Shows a static about screen whose only control is a return image. Tapping it or pressing back
 * closes the activity. Each resume and pause is reported to Umeng under the same page label, so
 * every page start has a matching page end.
 */
package com.prirolia.newsmarthome_android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;

public class Slink_AboutActivity extends Activity implements OnClickListener {

	private ImageView backB;

	Context context = this;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView adds content, so this line
		// stays above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus_slink);

		backB = (ImageView) findViewById(R.id.img_return);
		backB.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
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
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.img_return:
			onBackPressed();
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// finish() is called before the default back handling, so tapping the return image ends
		// the activity the same way the hardware back key does.
		finish();
		super.onBackPressed();
	}

}
