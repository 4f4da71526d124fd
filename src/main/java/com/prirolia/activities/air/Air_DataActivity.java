/*
 * Shows energy readings for one air-conditioner device on two swipeable pages, a data page and a
 * cost page. The device is found by the "device_id" intent extra in the shared GlobalData list,
 * and judgeType picks how to decode it by type. Type 0xfe has its hex devdata parsed into energy,
 * power, voltage and current strings, while type 0x0a has ready-made fields formatted. The strings
 * reach DataFragment and CostFragment on resume, on a handler message with arg1 9, and on a server
 * notification naming the device. For type 0xfe a 6-second timer sends a query command from
 * onResume until onStop or back press.
 */
package com.prirolia.activities.air;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.adapter.ZoomOutPageTransformer;
import com.prirolia.custom_view.CustomViewPager;
import com.prirolia.fragment.CostFragment;
import com.prirolia.fragment.DataFragment;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.protocol.cmd.client.CMD08_ControlDevice;
import com.prirolia.protocol.cmd.server.CMDFC_ServerNotifiOnline;
import com.prirolia.protocol.object.device.AirTypeADevice;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.TranDevice;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @descripton 空调数据
 */

public class Air_DataActivity extends ParActivity implements View.OnClickListener {

	private CustomViewPager customViewPager2;
	private Button btn_data, btn_cost;
	private TextView tv_data_cost;
	private ImageView img_return;


	private DataFragment fragmentData;
	private CostFragment fragmentCost;
	private ArrayList<Fragment> fragmentList;

	private String device_id;
	/**
	 * Set by initData to the first GlobalData entry whose id matches device_id, and stays null
	 * until a match is found.
	 */
	private Device device;
	/**
	 * Display strings filled by refreshView or refreshView_A; they stay null until one of them
	 * runs.
	 */
	private String str_els;
	private String str_ev;
	private String str_ec;
	private String str_pow;
	/**
	 * Null whenever no query timer is running, which is what startTimer6s tests before creating
	 * one.
	 */
	private Timer timer6s;

	private TranDevice tranDevice;
	/**
	 * Exactly one of tran_flag and air_A_flag is set by judgeType for types 0xfe and 0x0a; other
	 * types leave both as they were.
	 */
	private boolean tran_flag = false;
	private boolean air_A_flag = false;
	private double els;
	private AirTypeADevice airTypeADevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selection_menu_of_air_data);
		device_id = getIntent().getStringExtra("device_id");
		findView();
		initData();

		context = this;
		setCallbackListerner(new OnHandlerCallbackListerner() {

			@Override
			public void viewOperator(Message msg) {
				// judgeType reads device.type, so this refresh path expects initData to have found
				// the device.
				switch (msg.arg1) {
					case 9://设置界面
						initData();
						judgeType();
						fragmentData.setData(str_els, str_pow, str_ec, str_ev);
						fragmentCost.setcost(str_els);
						break;

					default:
						break;
				}
			}
		});
	}

	@Override
	public void receiveCMDFC(Message msg) {
		CMDFC_ServerNotifiOnline cmdfcSNO = (CMDFC_ServerNotifiOnline)msg.obj;
		// Only the first entry with this activity's device id is handled, because of the break;
		// the superclass handler runs in every case.
		for (Device dStatus : cmdfcSNO.deviceList) {
			// device is null if initData found no match, in which case the notification is skipped.
			if (null == device || !dStatus.id.equals(device.id)) {
				continue;
			}
			// Re-reads the entry from GlobalData so the latest device state is decoded.
			initData();
			judgeType();
			fragmentData.setData(str_els, str_pow, str_ec, str_ev);
			fragmentCost.setcost(str_els);
			break;
		}
		super.receiveCMDFC(msg);
	}

	/**
	 * 获取组件对象
	 */
	private void findView() {
		btn_data = (Button) findViewById(R.id.btn_data);
		btn_cost = (Button) findViewById(R.id.btn_cost);
		tv_data_cost = (TextView) findViewById(R.id.tv_data_cost);
		img_return = (ImageView) findViewById(R.id.img_return);

		customViewPager2 = (CustomViewPager) findViewById(R.id.customViewPager2);
		customViewPager2.setPagingEnabled(true);

		fragmentData = new DataFragment();

		fragmentCost = new CostFragment();

		fragmentList = new ArrayList<>();
		fragmentList.add(fragmentData);
		fragmentList.add(fragmentCost);

		customViewPager2.setPageTransformer(true, new ZoomOutPageTransformer());

		customViewPager2.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));

		customViewPager2.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Keeps the tab buttons and title in step when the user swipes instead of tapping.
				switchTab(position);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Sets the buttons and title for page 0 at once, without waiting for a page-change event.
		switchTab(0);

		customViewPager2.setCurrentItem(0);

		btn_data.setOnClickListener(this);
		btn_cost.setOnClickListener(this);
		img_return.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		// Without a device the fragments receive whatever strings were last decoded, which may be
		// null.
		if(null != device){
			judgeType();
		}
		fragmentData.setData(str_els, str_pow, str_ec, str_ev);
		fragmentCost.setcost(str_els);
		// Only type 0xfe devices are polled; type 0x0a values come from the device object alone.
		if(tran_flag){
			startTimer6s();
		}
		super.onResume();
		MobclickAgent.onPageStart("空调数据"); // 手动统计页面
		MobclickAgent.onResume(context); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("空调数据");
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onStop() {
		// Stops polling while hidden; onResume starts a new timer.
		cancelTimer6s();
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_return:
				this.onBackPressed();
				break;

			case R.id.btn_data:
				customViewPager2.setCurrentItem(0);
				// Called directly as well, because ViewPager fires no onPageSelected when the
				// chosen page is already current.
				switchTab(0);
				break;
			case R.id.btn_cost:
				customViewPager2.setCurrentItem(1);
				switchTab(1);
				break;

			default:
				break;
		}
	}

	/**
	 * 将设置显示到相应的页面
	 *
	 * @param tabNum
	 *            显示的页面
	 */
	private void switchTab(int tabNum) {
		btn_data.setSelected(tabNum == 0);
		btn_cost.setSelected(tabNum == 1);

		if(tabNum == 0){
			tv_data_cost.setText(context.getResources().getString(R.string.data));
		} else {
			tv_data_cost.setText(context.getResources().getString(R.string.electricity_cost));
		}
	}

	/**
	 * pagerAdapter处理管理选项卡信息
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		public MyViewPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int arg) {
			// Position 0 is the data page and 1 the cost page, the same indices switchTab and
			// onClick use.
			return fragmentList.get(arg);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

	}

	private void initData()
	{
		try {

			if(null == device_id){
				Util.showToast(context, context.getResources().getString(R.string.er113));
				// Returns without a lookup, so device keeps its previous value.
				return;
			}
			// 遍历初始化
			synchronized (GlobalData.getInfos())
			{
				for (int i = 0; i < GlobalData.getInfos().size(); i++)
				{
					if (GlobalData.getInfos().get(i).id.equals(device_id))
					{
						device = GlobalData.getInfos().get(i);
						break;
					}
				}
			}
		} catch (Exception e) {
			// Failures are only printed; device stays unchanged.
			e.printStackTrace();
		}
	}

	/**
	 * Accepts frames of 28 or 32 bytes; the 32-byte layout is the 28-byte one shifted by 4. Any
	 * other length returns early and leaves every string as it was.
	 */
	private void refreshView(String hex_data) {
		byte[] data = Util.hexStringToBytes(hex_data);
		int t1 =0;
		int t2 =0;
		int t3 =0;
		int t4 =0;
		if(data.length == 28){
			// Bytes 1 to 16 of a 28-byte frame, or 5 to 20 of a 32-byte frame, are copied into
			// GlobalData.set_air slots 1 to 16.
			GlobalData.set_air[1] = data[1];
			GlobalData.set_air[2] = data[2];
			GlobalData.set_air[3] = data[3];
			GlobalData.set_air[4] = data[4];
			GlobalData.set_air[5] = data[5];
			GlobalData.set_air[6] = data[6];
			GlobalData.set_air[7] = data[7];
			GlobalData.set_air[8] = data[8];
			GlobalData.set_air[9] = data[9];
			GlobalData.set_air[10] = data[10];
			GlobalData.set_air[11] = data[11];
			GlobalData.set_air[12] = data[12];
			GlobalData.set_air[13] = data[13];
			GlobalData.set_air[14] = data[14];
			GlobalData.set_air[15] = data[15];
			GlobalData.set_air[16] = data[16];

			// Cumulative energy is four bytes, least significant first, starting at byte 17, or at
			// byte 21 in a 32-byte frame.
			t1 = data[17 + 3] & 255;
			t2 = data[17 + 2] & 255;
			t3 = data[17 + 1] & 255;
			t4 = data[17] & 255;
		}
		else if(data.length == 32){
			GlobalData.set_air[1] = data[5];
			GlobalData.set_air[2] = data[6];
			GlobalData.set_air[3] = data[7];
			GlobalData.set_air[4] = data[8];
			GlobalData.set_air[5] = data[9];
			GlobalData.set_air[6] = data[10];
			GlobalData.set_air[7] = data[11];
			GlobalData.set_air[8] = data[12];
			GlobalData.set_air[9] = data[13];
			GlobalData.set_air[10] = data[14];
			GlobalData.set_air[11] = data[15];
			GlobalData.set_air[12] = data[16];
			GlobalData.set_air[13] = data[17];
			GlobalData.set_air[14] = data[18];
			GlobalData.set_air[15] = data[19];
			GlobalData.set_air[16] = data[20];

			t1 = data[21 + 3] & 255;
			t2 = data[21 + 2] & 255;
			t3 = data[21 + 1] & 255;
			t4 = data[21] & 255;
		}
		else{
			return;
		}
		els = (t1<<24) + (t2<<16) + (t3<<8) + t4;
		// Example: bytes 0x10 0x27 0x00 0x00 give 10000, which becomes 100.00 after the division.
		els = (float)els/100;
		// Fewer decimals as the value grows: 999.99 prints as "999.99", 1234.5 as "1234.5" and
		// 12345 as "12345".
		if(els<1000){
			str_els = String.format("%.2f", els);
		}else if(els>=1000&&els<10000){
			str_els = String.format("%.1f", els);
		}else{
			str_els = String.format("%.0f", els);
		}

		// 功率
		if(data.length == 28){
			t1 = data[22+0] & 255;
			t2 = data[22-1] & 255;
		}else{
			t1 = data[26+0] & 255;
			t2 = data[26-1] & 255;
		}
		float f;
		f = ((t1<<8) + t2);
		f = f/10000;
		str_pow = String.format("%.3f", f);

		//电压
		if(data.length == 28){
			t1 = data[24+0] & 255;
			t2 = data[24-1] & 255;
		}else{
			t1 = data[28+0] & 255;
			t2 = data[28-1] & 255;
		}
		f = ((t1<<8) + t2);
		f= f/10;
		str_ev = String.format("%.1f", f);


		//电流
		if(data.length == 28){
			t1 = data[26+0] & 255;
			t2 = data[26-1] & 255;
		}else{
			t1 = data[30+0] & 255;
			t2 = data[30-1] & 255;
		}
		f = ((t1<<8) + t2);
		f= f/1000;
		str_ec = String.format("%.3f", f);
	}

	private void refreshView_A(){
		// Power, voltage and current use the same decimals as refreshView, but energy always has
		// one decimal here.
		str_els = String.format("%.1f", airTypeADevice.ttpower);

		str_pow = String.format("%.3f", airTypeADevice.kw);

		str_ev = String.format("%.1f", airTypeADevice.voltage);

		str_ec = String.format("%.3f", airTypeADevice.current);
	}

	private void startTimer6s() {
		if (timer6s == null) {
			timer6s = new Timer();

			TimerTask timerTask6s = new TimerTask() {

				@Override
				public void run() {
					sendQueryData();
				}
			};

			// The first query goes out after 6 s and then one every 6 s, on the Timer's own
			// thread.
			timer6s.schedule(timerTask6s, 6000, 6000);
		}
	}

	private void cancelTimer6s() {
		if (timer6s != null) {
			timer6s.cancel();
			// A cancelled Timer cannot be scheduled again, so it is dropped and startTimer6s
			// builds a new one.
			timer6s = null;
		}
	}

	private void sendQueryData() {
		if(null == tranDevice){
			// The timer thread cannot touch the UI, so the toast is posted to the main thread.
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Util.showToast(context, context.getResources().getString(R.string.er114));
				}
			});
		}else{
			// The id's hex string must decode to at least 7 bytes, which fill sendData[0] to
			// sendData[6].
			byte[] subnetByte = Util.hexStringToBytes((tranDevice).id);
			byte[] sendData = new byte[9];
			sendData[0] = subnetByte[0];
			sendData[1] = subnetByte[1];
			sendData[2] = subnetByte[2];
			sendData[3] = subnetByte[3];
			sendData[4] = subnetByte[4];
			sendData[5] = subnetByte[5];
			sendData[6] = subnetByte[6];
			sendData[7] = 1;
			sendData[8] = 7;
			if(PublicCmdHelper.getInstance().isConnected()){
				// Only the last byte is sent, as devdata "07". A one-byte devdata fails both
				// length checks in refreshView, so decoding it changes nothing.
				tranDevice.devdata = Util.bytesToHexString(new byte[]{sendData[8]});

				CMD08_ControlDevice cmd08 = new CMD08_ControlDevice((tranDevice));
				PublicCmdHelper.getInstance().sendCmd(cmd08);
			}
		}
	}
	@Override
	public void onBackPressed() {
		// Stops polling before the activity finishes so no query fires after it closes.
		cancelTimer6s();
		finish();
		super.onBackPressed();
	}

	private void judgeType(){
		// Casts by type code. Any other type keeps the earlier flags and references, so the last
		// decoding path is used again.
		if(device.type == 0xfe){
			tranDevice = (TranDevice)device;
			tran_flag = true;
			air_A_flag = false;
		}
		else if (device.type == 0x0a) {
			airTypeADevice = (AirTypeADevice)device;
			tran_flag = false;
			air_A_flag = true;
		}
		if(tran_flag){
			refreshView(tranDevice.devdata);
		}else if(air_A_flag){
			refreshView_A();
		}
	}
}
