/*
 * Shows a camera's brightness, contrast and infrared settings and lets the user edit them. The
 * settings come from the UpdateCameraConfigureBean passed in the launching Intent. Seek bar
 * releases and switch toggles write straight into that same bean, so it holds the latest choices.
 * A click on the return view sends the bean back as the activity result.
 */
package com.prirolia.activities.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.bean.UpdateCameraConfigureBean;
import com.prirolia.util.SwitchButton;

/*
 * 设置摄像头参数的界面
 */
public class Camera_SettingAcrivity extends Activity implements
		View.OnClickListener {

	Context context = this;
	private SwitchButton swbtn_ir;
	/**
	 * nIR holds 0 for off and 1 for on, as written by the switch listener.
	 */
	private int nBrightness, nContrast, nIR;
	private SeekBar seek_brightness, seek_contrast;
	/**
	 * This default instance is replaced in onCreate by the bean from the Intent, and every
	 * listener mutates whichever instance this field holds.
	 */
	UpdateCameraConfigureBean updatecameraconfigurebean = new UpdateCameraConfigureBean();
	TextView tv_name;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_setting);
		updatecameraconfigurebean = (UpdateCameraConfigureBean) getIntent()
				.getSerializableExtra("updatecameraconfigurebean");
		initView();
	}

	public void initView() {

		tv_name = (TextView) this.findViewById(R.id.tv_name);
		seek_brightness = (SeekBar) this.findViewById(R.id.seek_brightness);
		seek_contrast = (SeekBar) this.findViewById(R.id.seek_contrast);
		swbtn_ir = (SwitchButton) this.findViewById(R.id.swbtn_ir);

		tv_name.setText(context.getResources().getString(R.string.camera_setting));
		// Both bars span 0 to 255, and SeekBar clamps any stored value outside that range when
		// setProgress is called.
		seek_brightness.setMax(255);
		seek_contrast.setMax(255);

		nBrightness = updatecameraconfigurebean.getInt_brightness();
		nContrast = updatecameraconfigurebean.getInt_contrast();
		nIR = updatecameraconfigurebean.getInt_ir();

		seek_brightness.setProgress(nBrightness);

		seek_contrast.setProgress(nContrast);
		// Any nonzero stored value shows the switch as on, for example 2 behaves like 1.
		if (nIR == 0) {
			swbtn_ir.setChecked(false);
		} else {
			swbtn_ir.setChecked(true);
		}

		seek_brightness
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					// The value is committed only when the finger lifts, so positions passed while
					// dragging never reach the bean.
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						nBrightness = seekBar.getProgress();
						seek_brightness.setProgress(nBrightness);
						updatecameraconfigurebean
								.setInt_brightness(nBrightness);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

					}
				});

		seek_contrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				nContrast = seekBar.getProgress();
				seek_contrast.setProgress(nContrast);
				updatecameraconfigurebean.setInt_contrast(nContrast);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

		// The switch state above is set before this listener is attached, so showing the stored
		// value does not write back into the bean.
		swbtn_ir.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					nIR = 1;
				} else {
					nIR = 0;
				}
				updatecameraconfigurebean.setInt_ir(nIR);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("摄像头设置");
		MobclickAgent.onResume(context); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("摄像头设置");
		MobclickAgent.onPause(context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return:
			Intent intent = new Intent();
			intent.putExtra("updatecameraconfigurebean",
					updatecameraconfigurebean);
			// -1 equals Activity.RESULT_OK, and the edited bean travels under the same key it
			// arrived with.
			setResult(-1, intent);
			finish();
			break;
		}

	}
}
