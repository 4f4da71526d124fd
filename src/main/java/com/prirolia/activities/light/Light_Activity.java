/*
 * Shows a device's power entries in a list and links to its timer and detail screens. The device
 * id comes from the launching intent. initData looks that id up in the shared GlobalData device
 * list, and onResume builds a LightListAdapter from the device it finds. Later refreshes come from
 * handler message 9 or from an online notification naming this device. They re-run the lookup and
 * push the new power list into the same adapter. The timer screen gets a count flag chosen from
 * how many power entries the device has.
 */
package com.prirolia.activities.light;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.adapter.LightListAdapter;
import com.prirolia.global.GlobalData;
import com.prirolia.newsmarthome_android.Device_MsgActivity;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.newsmarthome_android.TimerActivity;
import com.prirolia.protocol.cmd.server.CMDFC_ServerNotifiOnline;
import com.prirolia.protocol.object.Power;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 灯位置明细
 */
@SuppressLint({ "NewApi", "ShowToast" })
public class Light_Activity extends ParActivity implements View.OnClickListener{
	private ImageView img_return;   //返回
	private ImageView time;   //定时
	private ImageView device_msg_light;   //设备明细
	private ListView mlistView;   //ListView
	private LightListAdapter adapter;   //适配器
	private List<Power> powerlist = new ArrayList<Power>();  
	private Device  device;  //设备
	private String device_id;  //设备ID
	// Set when the resumed device has no power entries, and it then blocks opening the timer
	// screen.
	private boolean isnull =false;
	// Sent to the timer screen as "single". It is reset to 4 on each resume and lowered to 1 in
	// onClick when the device has exactly one power entry.
	private int single=4;
	private TextView tv_room,tv_light_voice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置这个acivity_windows无标题
		setContentView(R.layout.activity_light_list);
		context = this;
		device_id = getIntent().getStringExtra("device_id");
		
		initView();
		initListener();
		
		setCallbackListerner(new ParActivity.OnHandlerCallbackListerner() {
			public void viewOperator(Message msg) {
				switch (msg.arg1) {
				// Message 9 reloads the device and redraws the list, so refreshView needs the
				// adapter that onResume creates and a device that initData has found.
				case 9:
					initData();
					refreshView();
					break;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// Resetting here stops a 1 chosen for a one-entry device from carrying over after the
		// entry count changes.
		single=4;
		initData();
		if (device != null) {
			tv_room.setText(device.name);
			powerlist = device.power;
			if (powerlist.size() == 0) {
				isnull = true;
			}
			// The adapter is rebuilt on each resume around the device's own power list, so later
			// refreshes only swap that list in through setList.
			adapter = new LightListAdapter(context, powerlist, device);
			mlistView.setAdapter(adapter);
		}else{
			Util.showToast(context,
					context.getResources().getString(R.string.er0));
		}
		super.onResume();
		
	
		//*****************友盟数据统计********************
		MobclickAgent.onPageStart("多路插座"); //统计页面
		MobclickAgent.onResume(context);
		//*****************友盟数据统计********************
	}
	
	@Override
	public void onPause() {
		super.onPause();
		

		//*****************友盟数据统计********************
		MobclickAgent.onPageEnd("多路插座"); //统计页面
		MobclickAgent.onPause(context);
		//*****************友盟数据统计********************
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		img_return = (ImageView) findViewById(R.id.img_return);
		time = (ImageView) findViewById(R.id.time);
		device_msg_light = (ImageView) findViewById(R.id.device_msg_light);
		mlistView = (ListView) findViewById(R.id.lv_deviceMsg);
		tv_light_voice = (TextView) findViewById(R.id.tv_light_voice);
		tv_light_voice.setVisibility(View.GONE);
		tv_room = (TextView) findViewById(R.id.tv_room);
	}

	/**
	 * 设置监听
	 */
	public void initListener() {
		img_return.setOnClickListener(this);
		time.setOnClickListener(this);
		device_msg_light.setOnClickListener(this);
		tv_light_voice.setOnClickListener(this);
		
		
	}
	/**
	 * 本地取出来设备
	 */
	private void initData() {
		try {
			if (device_id != null) {
				// Locks on the shared list while scanning it. The first entry whose id matches
				// wins, and if none matches the previously found device is kept, which is null
				// before any match. Any exception is only printed.
				synchronized (GlobalData.getInfos()) {
					for (int i = 0; i < GlobalData.getInfos().size(); i++) {
						if (GlobalData.getInfos().get(i).id
								.equals(device_id)) {
							device = GlobalData.getInfos().get(i);
							break;
						}
					}
				}
			} else {
				Util.showToast(context,
						context.getResources().getString(R.string.er0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	public void receiveCMDFC(Message msg) {
		CMDFC_ServerNotifiOnline cmdfc=(CMDFC_ServerNotifiOnline) msg.obj;
		// Only the first matching device in the notification triggers a reload, and the message
		// always goes on to ParActivity afterwards.
		for (Device de : cmdfc.deviceList) {
			if(device != null && de.id.equals(device.id)){
				initData();
				refreshView();
				break;
			}
		}
		
		super.receiveCMDFC(msg);
	}
	
	/**
	 * 刷新界面
	 */
	private void refreshView(){
		powerlist = device.power;
		adapter.setList(powerlist);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return:// 返回
			onBackPressed();
			break;
		case R.id.time:  //定时
			if (isnull) {
				Util.showToast(context, context.getResources().getString(
						R.string.device_not_uploaded));
			}else{
				// For example, one power entry sends single=1, while two or more send the 4 set in
				// onResume.
				if (powerlist.size()==1) {
					single=1;
				}
				Intent intent = new Intent(this, TimerActivity.class);
				intent.putExtra("single", single);
				intent.putExtra("device_id", device_id);
				startActivity(intent);
			}
			break;

		case R.id.device_msg_light:   //设备明细
			Intent intent1 = new Intent(this, Device_MsgActivity.class);
			intent1.putExtra("device_id", device_id);
			startActivity(intent1);
			break;
		}
	}


}
