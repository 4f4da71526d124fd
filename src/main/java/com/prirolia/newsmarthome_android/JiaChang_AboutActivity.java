/*
 * Shows the about page without a title bar, with a return image that goes back. MobclickAgent
 * receives page and session events under the page's name on resume and pause.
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

public class JiaChang_AboutActivity extends Activity implements View.OnClickListener {

	Context context = this;
	private ImageView backB;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, so it comes first here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus_jiachang);
		backB=(ImageView)findViewById(R.id.img_return);
		backB.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("关于我们");
		MobclickAgent.onResume(context);
	}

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
		// finish() runs before the default back handling, which itself also finishes this
		// activity.
		finish();
		super.onBackPressed();
	}
}
