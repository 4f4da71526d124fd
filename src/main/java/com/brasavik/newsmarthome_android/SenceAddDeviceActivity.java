/*
 * Lets the user pick devices, grouped by room, to add to a scene. It builds one page per room from
 * GlobalData.rooms. Rooms without devices are skipped, and so are devices of excluded types or
 * whose ids came in the "scene_device_id" extra. A row of tab labels and a ViewPager are kept in
 * step: tapping a tab switches the page, and switching pages highlights and scrolls to that tab.
 * When the server reports a successful add, a toast is shown and the screen closes.
 */
package com.brasavik.newsmarthome_android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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

import com.brasavik.adapter.SenceAddDeviceAdapter;
import com.brasavik.entity.Room;
import com.brasavik.global.GlobalData;
import com.brasavik.smart.R;
import com.brasavik.util.Util;
import com.brasavik.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.protocol.cmd.server.CMD37_ServerAddSceneDeviceResult;
import com.prirolia.protocol.object.SceneMode;
import com.prirolia.protocol.object.device.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加模式 选择设备界面
 * 
 */
public class SenceAddDeviceActivity extends ParActivity implements View.OnClickListener {

	Context context = this;
	LinearLayout layout_room;
	ViewPager viewPager;
	Map<String, List<Device>> map = null;
	SenceAddDeviceAdapter adapter;
	ImageView img_return;
	TextView txt_name;// 模式名称
	SceneMode senceMode;
	HorizontalScrollView scrollView_h;
	ArrayList<String> array_room_name = new ArrayList<String>();
	ArrayList<Room> array_room =new ArrayList<Room>();
	/**
	 * Ids of devices to leave out, read from the intent. It can end up null when the extra is
	 * absent, and initData allows for that.
	 */
	ArrayList<String> array_deviceId = new ArrayList<String>();

	/**
	 * Tab labels in room order, so index i matches page i of the pager.
	 */
	ArrayList<TextView> array_txt = new ArrayList<TextView>();
	int int_postion = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sence_add_device);
		senceMode = (SceneMode) (getIntent().getExtras().get("scene"));
		try {
			// Bundle.getStringArrayList returns null when the key is absent. Any exception is
			// caught, so the screen still opens, with no devices excluded.
			array_deviceId = getIntent().getExtras().getStringArrayList("scene_device_id");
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
					CMD37_ServerAddSceneDeviceResult result37=(CMD37_ServerAddSceneDeviceResult)msg.obj;
					// A failed add leaves the screen open with no message.
					if (result37.result) {
						Util.showToast(context, context.getResources().getString(R.string.add_sence_dev_success));
						finish();
					}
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
		// The title is the scene name with a resource suffix appended.
		txt_name.setText(senceMode.name+context.getResources().getString(R.string.device_G));

		img_return.setOnClickListener(this);
	}

	public void initData() {
		array_room_name = new ArrayList<String>();
		map = new HashMap<String, List<Device>>();
		// With no rooms, the map and name list stay empty, so init builds no tabs and gives the
		// pager an empty adapter.
		if(GlobalData.rooms.size()==0){
			return;
		}
		for (int i = 0; i < GlobalData.rooms.size(); i++) {
			if(GlobalData.rooms.get(i).getDeviceList().isEmpty()){
				continue;
			}
			// array_room and array_room_name are filled together so that index i refers to the
			// same room in both, which the map loop below relies on.
			array_room.add(GlobalData.rooms.get(i));
			array_room_name.add(GlobalData.rooms.get(i).getRoomName());
		}
		for (int i = 0; i < array_room.size(); i++) {
			List<Device> devicelist = new ArrayList<Device>();
			for (int j = 0; j < array_room.get(i).getDeviceList().size(); j++) {
				// Devices of the six listed types are never offered. Any other device is added
				// unless its id is in the exclusion list; an empty or null exclusion list lets
				// every such device through.
				if (array_room.get(i).getDeviceList().get(j).type != 9 
									&& array_room.get(i).getDeviceList().get(j).type != 255
									&& array_room.get(i).getDeviceList().get(j).type != 26
									&& array_room.get(i).getDeviceList().get(j).type != 22
									&& array_room.get(i).getDeviceList().get(j).type != 21
									&& array_room.get(i).getDeviceList().get(j).type != 25
									) {
					if(array_deviceId!=null&&array_deviceId.size()>0){
						if(!array_deviceId.contains(array_room.get(i).getDeviceList().get(j).id)){
							devicelist.add(array_room.get(i).getDeviceList().get(j));//判断设备忽略列表中是否存在
						}
					}else{
							devicelist.add(array_room.get(i).getDeviceList().get(j));
					}
					
				}
			}
			// The map is keyed by room name, so two rooms with the same name share one key and the
			// later room's devices replace the earlier's.
			map.put(array_room_name.get(i), devicelist);
		}
	}

	public void init() {
		if (array_room_name != null && array_room_name.size() > 0) {
			for (int i = 0; i < array_room_name.size(); i++) {
				final String name = array_room_name.get(i);
				View textView = LayoutInflater.from(context).inflate(R.layout.view_text, null);
				RelativeLayout layout = (RelativeLayout) textView.findViewById(R.id.layout_root);
				TextView txt = (TextView) textView.findViewById(R.id.txt);
				ViewGroup.LayoutParams params = layout.getLayoutParams();
				// Each tab is one third of the screen width, so three tabs fill the visible strip.
				// On a 1080-pixel screen each tab is 360 pixels.
				params.width = Utils.getScreenWidth((Activity) context) / 3;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				layout.setLayoutParams(params);
				txt.setText(name);
				// The tag holds the tab's index, which the click handler parses back into a pager
				// page.
				txt.setTag(i);

				txt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						int i = Integer.parseInt(v.getTag().toString());
						viewPager.setCurrentItem(i);
					}
				});
				array_txt.add(txt);
				layout_room.addView(textView);
			}

			// Called only when at least one tab exists, because tagChangeBack indexes array_txt
			// directly.
			tagChangeBack(0);

		}
		adapter = new SenceAddDeviceAdapter(context, array_room_name, map, senceMode);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				tagChangeBack(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.img_return:
			onBackPressed();
			break;
		}
	}
	/**
	 * 下标变色的方法
	 */
	public void tagChangeBack(int number) {
		// Every tab is first reset to transparent with white text, so only the selected one stays
		// highlighted.
		for (int i = 0; i < array_txt.size(); i++) {
			array_txt.get(i).setBackgroundColor(Color.TRANSPARENT);
			array_txt.get(i).setTextColor(Color.WHITE);
		}
		array_txt.get(number).setBackgroundResource(R.drawable.shape_round_50_white);
		array_txt.get(number).setTextColor(getResources().getColor(R.color.btn_color_press));
		int move_distance = 0;
		// The scroll offset is the summed width of all tabs before the selected one. With
		// 360-pixel tabs, selecting index 2 scrolls to 720. Before layout, widths are still zero,
		// so the scroll is 0.
		for (int j = 0; j < number; j++) {
			move_distance += array_txt.get(j).getWidth();
		}
		scrollView_h.scrollTo(move_distance, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page analytics start here and end in onPause.
		MobclickAgent.onPageStart("添加模式设备");
		MobclickAgent.onResume(context);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("添加模式设备");
		MobclickAgent.onPause(context);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Closes the activity after the default back handling.
		finish();
	}
}
