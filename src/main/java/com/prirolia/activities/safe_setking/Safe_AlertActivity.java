/*
 * Lists a lock device's alarm configurations and sizes the framed list container to fit how many
 * there are. The device is looked up in GlobalData by device_id in initData and again in each
 * onResume, so entries added in Safe_AlertTimeActivity appear on return. A handler callback for
 * arg1 19 swaps in the server's modified device, and an adapter long-click callback replaces the
 * alarm list. Each of these paths ends in initViewHeight, which picks a frame drawable by list
 * size and hands the adapter a row height.
 */
package com.prirolia.activities.safe_setking;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.adapter.AlertSetAdapter;
import com.prirolia.global.GlobalData;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.protocol.cmd.server.CMD13_ServerModifyDeviceResult;
import com.prirolia.protocol.object.device.AlarmConfig;
import com.prirolia.protocol.object.device.LockDoorDevice;

import java.util.ArrayList;
import java.util.List;

public class Safe_AlertActivity extends ParActivity {
	private ListView alertL;
	private ImageView backIM;
	private TextView titleT;
	private Button addB;
	private RelativeLayout alertSetR;
	private String device_id;
	private LockDoorDevice device;
	private AlertSetAdapter alertSetAdapter;
	private LinearLayout alertSetL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alertset);

		device_id = getIntent().getStringExtra("device_id");
		// findViews must come first, because it sets context and alertL, which initData uses.
		// initEvent comes after initData, because it only attaches the long-click listener once
		// the adapter exists.
		findViews();
		initData();
		initEvent();

		setCallbackListerner(new ParActivity.OnHandlerCallbackListerner() {

			@Override
			public void viewOperator(Message msg) {
				switch (msg.arg1) {
				case 19:
					CMD13_ServerModifyDeviceResult cmd13 = (CMD13_ServerModifyDeviceResult) msg.obj;

					// The device is replaced only when one is already held and its id matches the
					// result. A result for any other device leaves the screen unchanged.
					if (!(device == null || !device.id.equals(cmd13.status.id))) {
						device = (LockDoorDevice) cmd13.status;
					}

					if (device == null) {
						break;
					}
					if (device.alarmconfig != null) {
						// A null alarmconfig leaves the adapter's previous list in place, but the
						// height is still recomputed.
						alertSetAdapter.setList(device.alarmconfig);
					}
					initViewHeight();
					break;

				default:
					break;
				}
			}
		});

	}

	/**
	 * 初始化页面数据
	 */
	public void initData() {
		if (device_id != null) {
			synchronized (GlobalData.getInfos()) {
				for (int i = 0; i < GlobalData.getInfos().size(); i++) {
					if (GlobalData.getInfos().get(i).id.equals(device_id)) {
						device = (LockDoorDevice) GlobalData.getInfos().get(i);
						break;
					}
				}
			}
			// The device is read directly after the loop, so the id must be present in GlobalData.
			if (device.alarmconfig != null) {
				alertSetAdapter = new AlertSetAdapter(context, device.alarmconfig, device);

			} else {
				// An empty list gives the adapter a non-null list, so it always has something to
				// draw from.
				alertSetAdapter = new AlertSetAdapter(context, new ArrayList<AlarmConfig>(), device);
			}
			alertL.setAdapter(alertSetAdapter);
			initViewHeight();
		} else {
			alertSetL.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the lookup from initData so the list reflects changes made in other screens. On
		// first launch the lookup therefore runs twice.
		if (device_id != null) {
			synchronized (GlobalData.getInfos()) {
				for (int i = 0; i < GlobalData.getInfos().size(); i++) {
					if (GlobalData.getInfos().get(i).id.equals(device_id)) {
						device = (LockDoorDevice) GlobalData.getInfos().get(i);
						break;
					}
				}
			}
			if (device.alarmconfig != null) {
				alertSetAdapter.setList(device.alarmconfig);
			}
			initViewHeight();
			MobclickAgent.onPageStart("报警设置");
			MobclickAgent.onResume(context);
		} else {
			alertSetL.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("报警设置");
		MobclickAgent.onPause(context);
	}

	/***
	 * 初始化设置布局的高度
	 * 
	 * */
	private void initViewHeight() {
		// The cast requires alertSetR to sit inside a LinearLayout in the layout file.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) alertSetR.getLayoutParams();
		int hight;
		Bitmap bitmap;
		// Size 0 maps to one_frame, 1 to two_frame, 2 to three_frame, 3 to four_frame, and 4 or
		// more to five_frame. The add button is hidden only once there are 5 or more entries.
		if (device.alarmconfig != null) {
			addB.setVisibility(View.VISIBLE);
			if (device.alarmconfig.size() == 1) {
				alertSetR.setBackgroundResource(R.drawable.two_frame);
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.two_frame);
			} else if (device.alarmconfig.size() == 0) {
				alertSetR.setBackgroundResource(R.drawable.one_frame);
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.one_frame);
			} else if (device.alarmconfig.size() == 2) {
				alertSetR.setBackgroundResource(R.drawable.three_frame);
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.three_frame);
			} else if (device.alarmconfig.size() == 3) {
				alertSetR.setBackgroundResource(R.drawable.four_frame);
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.four_frame);
			} else if (device.alarmconfig.size() == 4) {
				alertSetR.setBackgroundResource(R.drawable.five_frame);
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.five_frame);
			} else {
				alertSetR.setBackgroundResource(R.drawable.five_frame);
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.five_frame);
				addB.setVisibility(View.GONE);
			}
			// The container takes the decoded bitmap's pixel height, so the frame image sets the
			// list's height.
			params.height = bitmap.getHeight();
			if (device.alarmconfig.size() < 5) {
				// The frame is split into one more slot than there are entries. For example, a
				// 300-pixel frame with 2 entries gives 300 / 3 = 100 per row.
				hight = params.height / (device.alarmconfig.size() + 1);

			} else {
				hight = params.height / 5;
			}
		} else {
			// With no list at all, the single frame is used and the row height is the whole frame;
			// addB's visibility is left as it was.
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.one_frame);
			params.height = bitmap.getHeight();
			hight = params.height;
			alertSetR.setBackgroundResource(R.drawable.one_frame);
		}
		alertSetR.setLayoutParams(params);
		alertSetAdapter.setHeight(hight);
	}

	/**
	 * 初始化布局
	 */
	private void findViews() {
		// context is set here, before initData and initViewHeight read it.
		context = this;
		alertL = (ListView) findViewById(R.id.alertSetList);
		addB = (Button) findViewById(R.id.alertAddB);
		alertSetR = (RelativeLayout) findViewById(R.id.alertSetL);
		backIM = (ImageView) findViewById(R.id.img_backIM);
		titleT = (TextView) findViewById(R.id.titleTV);
		titleT.setText(context.getResources().getString(R.string.setting_alarm));
		alertSetL = (LinearLayout) findViewById(R.id.alertSetLine);
	}

	/**
	 * 初始化事件
	 */
	public void initEvent() {
		backIM.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		addB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only device_id is passed, and the new entry is picked up by the lookup in
				// onResume when this screen returns.
				Intent intent = new Intent(Safe_AlertActivity.this, Safe_AlertTimeActivity.class);
				intent.putExtra("device_id", device_id);
				startActivity(intent);
			}
		});
		// The adapter is null when device_id is missing, so in that case no long-click handling is
		// attached.
		if (alertSetAdapter != null) {
			alertSetAdapter.setOnAlertSetLongItemClick(new AlertSetAdapter.OnAlertSetLongItemClick() {

				@Override
				public void onLongItemClick(List<AlarmConfig> list) {
					// Writes the list straight into the shared device object in GlobalData, so
					// other screens see it too.
					device.alarmconfig = list;
					alertSetAdapter.setList(device.alarmconfig);
					initViewHeight();
				}
			});
		}

	}

}
