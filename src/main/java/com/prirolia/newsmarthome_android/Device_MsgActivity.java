/*
 * Shows the details of one device, chosen by the "device_id" extra, as the single row of a list.
 * onCreate closes the screen when the extra is absent. Otherwise it finds the views, attaches the
 * back button, looks the device up in GlobalData.getInfos() and hands a one-element list to the
 * adapter.
 */
package com.prirolia.newsmarthome_android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.adapter.DeviceMsgAdapter;
import com.prirolia.global.GlobalData;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.List;

public class Device_MsgActivity extends Activity {
	private ImageView img_return;
	Context context = this;
	private List<Device> list = new ArrayList<Device>();
	private DeviceMsgAdapter deviceMsgAdapter;
	private ListView lv_deviceMsg;
	private String device_id;
	private Device device;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("设备信息");
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("设备信息");
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_msg_list);
		try {
			device_id = getIntent().getStringExtra("device_id");
		} catch (Exception e) {
		}
		// Without an id there is nothing to look up, so the screen exits before any view is set
		// up.
		if (device_id == null) {
			onBackPressed();
		} else {
			findView();
			initListener();
			initData();
			// device stays null when no entry's id matches device_id.
			list.add(device);
			deviceMsgAdapter = new DeviceMsgAdapter(this, list);
			lv_deviceMsg.setAdapter(deviceMsgAdapter);
		}
	}

	public void findView() {
		img_return = (ImageView) findViewById(R.id.img_return);
		lv_deviceMsg = (ListView) findViewById(R.id.lv_deviceMsg);
	}

	public void initListener() {

		img_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

	}

	public void initData() {
		try {
			if (device_id != null) {
				// Locks the shared list so this scan does not interleave with other code that
				// synchronizes on it. The first matching id wins.
				synchronized (GlobalData.getInfos()) {
					for (int i = 0; i < GlobalData.getInfos().size(); i++) {
						if (GlobalData.getInfos().get(i).id.equals(device_id)) {
							device = GlobalData.getInfos().get(i);
							break;
						}
					}
				}
			} else {
				Util.showToast(this, context.getResources().getString(R.string.er113));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
