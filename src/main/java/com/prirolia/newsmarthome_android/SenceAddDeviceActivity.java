/*
 * Lets the user pick devices to add to a scene, with one tab and one ViewPager page per room.
 * onCreate reads the scene and the ids of devices already in it, then calls findView, initData and
 * init in that order. initData filters GlobalData.rooms into room lists and a name-to-devices map,
 * and init builds the tab strip and the adapter from them. Tapping a tab turns the pager, and
 * turning a page highlights its tab and scrolls the strip. When a reply with arg1 55 reports
 * success, a toast is shown and the activity finishes.
 */
package com.prirolia.newsmarthome_android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.adapter.SenceAddDeviceAdapter;
import com.prirolia.entity.Room;
import com.prirolia.global.GlobalData;
import com.prirolia.protocol.cmd.server.CMD37_ServerAddSceneDeviceResult;
import com.prirolia.protocol.object.SceneMode;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.util.Util;
import com.prirolia.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SenceAddDeviceActivity extends ParActivity implements View.OnClickListener {

	/**
	 * Holds this activity; init casts it to Activity to measure the screen width.
	 */
	Context context = this;
	Map<String, List<Device>> map = null;
	ArrayList<String> array_room_name = new ArrayList<String>();
	ArrayList<Room> array_room = new ArrayList<Room>();
	/**
	 * May end up null or empty, and initData treats both as no devices to exclude.
	 */
	ArrayList<String> array_deviceId = new ArrayList<String>();// 情景模式中已有设备id
	ArrayList<TextView> array_txt = new ArrayList<TextView>();
	int int_postion = -1;
	HorizontalScrollView scrollView_h;
	LinearLayout layout_room;
	ViewPager viewPager;
	//顶部
	SceneMode senceMode;
	TextView txt_name;
	ImageView img_return;

	SenceAddDeviceAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sence_add_device);
		senceMode=(SceneMode) getIntent().getExtras().get("scene");
		// If reading the extra throws, the empty list from the field initializer stays in place.
		try {
			array_deviceId=getIntent().getExtras().getStringArrayList("scene_device_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		findView();
		initData();
		init();
		setCallbackListerner(new OnHandlerCallbackListerner() {

			@Override
			public void viewOperator(Message msg) {
				switch (msg.arg1) {
				case 55:
					CMD37_ServerAddSceneDeviceResult cmd37=(CMD37_ServerAddSceneDeviceResult) msg.obj;
					if (cmd37.result) {
						Util.showToast(context, context.getResources().getString(R.string.add_sence_dev_success));
						SenceAddDeviceActivity.this.finish();
					}
					break;

				default:
					break;
				}
			}
		});
	}

	public void findView() {
		scrollView_h = (HorizontalScrollView) findViewById(R.id.scrollView_h);
		layout_room = (LinearLayout) findViewById(R.id.layout_room);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		txt_name = (TextView) findViewById(R.id.txt_name);
		img_return = (ImageView) findViewById(R.id.img_return);
		txt_name.setText(senceMode.name+context.getResources().getString(R.string.device_G));
		img_return.setOnClickListener(this);
	}

	public void initData() {
		// If GlobalData.rooms is empty, the map stays empty, init builds no tabs, and the adapter
		// gets no pages.
		array_room_name = new ArrayList<String>();
		map = new HashMap<String, List<Device>>();
		// 获取房间列表
		if (GlobalData.rooms.size() == 0) {
			return;
		} else {
			for (int i = 0; i < GlobalData.rooms.size(); i++) {
				// 房间内没有设备不显示
				if (!GlobalData.rooms.get(i).getDeviceList().isEmpty()) {
					array_room.add(GlobalData.rooms.get(i));
					array_room_name.add(GlobalData.rooms.get(i).getRoomName());
				}
			}
			// 获取房间列表设备
			for (int i = 0; i < array_room.size(); i++) {
				List<Device> devicelist = new ArrayList<Device>();
				for (int j = 0; j < array_room.get(i).getDeviceList().size(); j++) {
					// Devices with these type codes are never offered for selection.
					if (array_room.get(i).getDeviceList().get(j).type == 9
							|| array_room.get(i).getDeviceList().get(j).type == 255 
							|| array_room.get(i).getDeviceList().get(j).type == 26
							|| array_room.get(i).getDeviceList().get(j).type == 22
							|| array_room.get(i).getDeviceList().get(j).type == 21
							|| array_room.get(i).getDeviceList().get(j).type == 25) {

					} else {
						// A device is kept unless its id is already in the scene. For example,
						// with ids ["a"] and devices a and b, the page lists only b.
						if (array_deviceId!=null) {
							if (array_deviceId.size() > 0) {
								if (array_deviceId.contains(array_room.get(i).getDeviceList().get(j).id)) {
									
								} else {
									devicelist.add(array_room.get(i).getDeviceList().get(j));
								}
							} else {
								devicelist.add(array_room.get(i).getDeviceList().get(j));
							}
						} else {
							devicelist.add(array_room.get(i).getDeviceList().get(j));
						}
						
					}
				}
				// The map is keyed by room name, so two rooms with the same name share one entry,
				// and the later room overwrites the earlier one.
				map.put(array_room_name.get(i), devicelist);
			}
		}
	}

	public void init() {
		if (array_room_name != null && array_room_name.size() > 0) {
			for (int i = 0; i < array_room_name.size(); i++) {
				String name = array_room_name.get(i);
				View view = LayoutInflater.from(context).inflate(R.layout.view_text, null);
				RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout_root);
				TextView txt = (TextView) view.findViewById(R.id.txt);

				ViewGroup.LayoutParams params = layout.getLayoutParams();
				// Each tab is one third of the screen width, so three tabs fit in view at a time.
				params.width = Utils.getScreenWidth((Activity) context) / 3;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;

				layout.setLayoutParams(params);

				txt.setText(name);
				// The index stored as the tag is parsed back in the click handler to pick the
				// matching pager page.
				txt.setTag(i);
				txt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int i = Integer.parseInt(v.getTag().toString());
						viewPager.setCurrentItem(i);
					}
				});
				array_txt.add(txt);
				layout_room.addView(view);
			}
			// Called only when at least one tab exists, because tagChangeBack indexes array_txt
			// directly.
			tagChangeBack(0);
		}

		adapter = new SenceAddDeviceAdapter(context, array_room_name, map,senceMode);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				tagChangeBack(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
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

	/**
	 * Clears the background and sets white text on every tab, highlights the chosen one, then
	 * scrolls the strip by the total width of the tabs before it. For example, choosing tab 2 when
	 * the tabs are 120 px wide scrolls by 240. On the first call from init no layout has happened
	 * yet, so the widths read 0 and index 0 scrolls to 0.
	 */
	public void tagChangeBack(int number) {
		for (int i = 0; i < array_txt.size(); i++) {
			array_txt.get(i).setBackgroundColor(0);
			array_txt.get(i).setTextColor(0xffffffff);
		}
		array_txt.get(number).setBackgroundResource(R.drawable.shape_round_50_white);
		array_txt.get(number).setTextColor(getResources().getColor(R.color.btn_color_press));

		int move_distance = 0; // 移动距离
		for (int j = 0; j < number; j++) {
			int tt = array_txt.get(j).getWidth();
			move_distance += tt;
		}
		scrollView_h.scrollTo(move_distance, 0);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause.
		MobclickAgent.onPageStart("添加模式设备"); // 统计页面
		MobclickAgent.onResume(context); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("添加模式设备");
		MobclickAgent.onPause(context);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish runs after the default back handling.
		finish();
	}
}
