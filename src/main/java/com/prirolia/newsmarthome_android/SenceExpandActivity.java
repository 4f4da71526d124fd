/*
 * Shows the rooms that have devices as expanded groups, lists each room's devices that are not
 * already in the given scene, and opens a settings dialog for whichever device the user taps. The
 * scene and the ids of its existing devices come from the intent extras. initData filters
 * GlobalData.rooms into parentlist and map, which MyAdapter and the child-click handler both read
 * by group and child position. Each row shows an icon plus a status line built from the device's
 * type and power data. A handler callback closes the screen once a successful add-scene-device
 * result arrives.
 */
package com.prirolia.newsmarthome_android;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.entity.Room;
import com.prirolia.global.GlobalData;
import com.prirolia.protocol.cmd.server.CMD37_ServerAddSceneDeviceResult;
import com.prirolia.protocol.object.SceneMode;
import com.prirolia.protocol.object.device.AirType5Device;
import com.prirolia.protocol.object.device.AirTypeADevice;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.LightCDevice;
import com.prirolia.protocol.object.device.LightCWDevice;
import com.prirolia.protocol.object.device.LightRGBDevice;
import com.prirolia.protocol.object.device.SceneDevice;
import com.prirolia.protocol.object.device.TranDevice;
import com.prirolia.util.SenceDialogUtil;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SenceExpandActivity extends ParActivity {
	
	//子项列表
			ExpandableListView mainlistview = null;
			/**
			 * Room names in display order; a group position indexes this list, and the name is
			 * then the key into map.
			 */
			List<String> parentlist = null;
			/**
			 * Devices shown under each room name, built by initData and read by both the adapter
			 * and the child-click handler.
			 */
			Map<String, List<Device>> map = null;
			private ImageView img_return;
			/**
			 * Rooms that have at least one device, appended together with parentlist so that index
			 * i refers to the same room in both.
			 */
			private List<Room> list = new ArrayList<Room>();
			private SenceDialogUtil dialogUtil;
			/**
			 * Ids of devices already in the scene, which initData leaves out of the list; onCreate
			 * may replace this with null.
			 */
			private List<String> deviceIdList = new ArrayList<String>();
			private TextView tv_sence_model;
			private SceneMode senceMode;
			private MyAdapter adapter;
			
		    @Override
			public void onResume() {
				super.onResume();
				MobclickAgent.onPageStart("回家模式"); //统计页面
				MobclickAgent.onResume(context);
			}
			
			@Override
			public void onPause() {
				super.onPause();
				MobclickAgent.onPageEnd("回家模式"); // 保证 onPageEnd 在onPause 之前调用
				MobclickAgent.onPause(context);
			}

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.activity_choose_sence_device);
				context = this;
				// The scene extra must be present, because findView reads its name and each child
				// click reads its id, so it is read before findView runs.
				senceMode = (SceneMode) getIntent().getExtras().get("scene");
				try {
					// getStringArrayList returns null when the key is absent, and initData treats
					// null like an empty list; if the call throws, the empty list from the field
					// initializer is kept.
					deviceIdList =  getIntent().getExtras().getStringArrayList("scene_device_id");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The order matters: initData must fill parentlist and map before
				// initExpandListview builds the adapter that reads them.
				findView();
				initData();
				initExpandListview();
				setCallbackListerner(new OnHandlerCallbackListerner() {
					@Override
					public void viewOperator(Message msg) {
						// Only arg1 55 is handled; obj is cast to the add-scene-device result, and
						// the screen closes only when result is true, so a false result leaves it
						// open without a message.
						switch (msg.arg1) {
						case 55: // 添加场景设备结果
							CMD37_ServerAddSceneDeviceResult cmd37 = (CMD37_ServerAddSceneDeviceResult) msg.obj;
							if (cmd37.result) {
								Util.showToast(context, context.getResources().getString(R.string.add_sence_dev_success));
								finish();
							}
							break;
						default:
							break;
						}
					}
				});
			}
			private void initExpandListview(){
				adapter = new MyAdapter();
				mainlistview.setAdapter(adapter);
				mainlistview.setGroupIndicator(null);
				// The group count comes from the adapter, so groups can only be expanded after
				// setAdapter has been called.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					mainlistview.expandGroup(i);
				}
				mainlistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
						// Returning true consumes the header click, so the user cannot collapse a
						// group that was expanded above.
						return true;
					}
				});
				mainlistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
					@SuppressWarnings("deprecation")
					@Override
					public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
						// The device is found through the same room-name key the adapter uses, so
						// it matches the row that was tapped.
						Device device = map.get(parentlist.get(groupPosition)).get(childPosition);
						int device_type = device.type;
						// Each tap builds a new SceneDevice for this scene's id and a new dialog
						// helper, so no settings carry over from an earlier dialog.
						SceneDevice sceneDevice = new SceneDevice(senceMode.id,true);
						dialogUtil = new SenceDialogUtil(context,device.name);
						// The dialog is chosen by type code, and for type 1 also by channel count:
						// with 1 channel it shares type 3's NormalDialog and with 4 channels it
						// gets outLetSDialog. Type 1 with any other count, or any type not listed,
						// opens no dialog.
						if (device_type == 3 || (device_type == 1 && device.power.size() == 1)) {// 1路插座
							dialogUtil.device = device;
							dialogUtil.sceneDevice = sceneDevice;
							dialogUtil.isNew = true;
							dialogUtil.NormalDialog();
						} else if (device_type == 1 && device.power.size() == 4) {// 4路插座
							dialogUtil.device = device;
							dialogUtil.sceneDevice = sceneDevice;
							dialogUtil.isNew = true;
							dialogUtil.outLetSDialog();
						} else if (device_type == 13) {// 调色温灯CW灯
							dialogUtil.device = device;
							dialogUtil.sceneDevice = sceneDevice;
							dialogUtil.isNew = true;
							dialogUtil.CwDialog();
						} else if (device_type == 15) {// 单调亮度灯
							dialogUtil.device = device;
							dialogUtil.sceneDevice = sceneDevice;
							dialogUtil.isNew = true;
							dialogUtil.RGBDialog();
						} else if (device_type == 12 || device_type == 6 || device_type ==11) {// RBG灯
							dialogUtil.device = device;
							dialogUtil.sceneDevice = sceneDevice;
							dialogUtil.isNew = true;
							dialogUtil.RGB_CWDialog();
						} else if (device_type ==254 || device_type == 10 || device_type == 5) {// 空调
							dialogUtil.device = device;
							dialogUtil.sceneDevice = sceneDevice;
							dialogUtil.isNew = true;
							dialogUtil.airDialog();
						} else if(device_type == 16){
							dialogUtil.device = device;
							dialogUtil.sceneDevice = sceneDevice;
							dialogUtil.isNew = true;
							dialogUtil.curtainDialog();
						}
						// Returning false leaves the click unconsumed; the dialog has already been
						// shown.
						return false;
					}
				});
			}
			
			/**
			 * Groups are the entries of parentlist and children are the lists in map; ids are just
			 * the positions, yet hasStableIds reports true.
			 */
			class MyAdapter extends BaseExpandableListAdapter {
				@Override
				public Object getChild(int groupPosition, int childPosition) {
					String key = parentlist.get(groupPosition);
					return map.get(key).get(childPosition);
				}
				@Override
				public long getChildId(int groupPosition, int childPosition) {
					return childPosition;
				}
				@Override
				public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
					String key = parentlist.get(groupPosition);
					ViewHolder holder = null;
					Device info = map.get(key).get(childPosition);
					// New rows are inflated and their views cached in a ViewHolder tag; recycled
					// rows take the holder back from the tag instead of looking the views up
					// again.
					if (convertView == null) {
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						convertView = inflater.inflate(R.layout.expandable_sence_child_item, null);
						holder = new ViewHolder();
						holder.tv_device_name = (TextView) convertView.findViewById(R.id.tv_device_name);
						holder.iv_aircondition = (ImageView) convertView.findViewById(R.id.iv_device);
						holder.tv_online = (TextView) convertView.findViewById(R.id.tv_online);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					holder.iv_aircondition.setImageResource(GlobalData.getResIdByType(info.online, info.type, info.subtype));
					holder.tv_device_name.setText(info.name);
					if (info.online) {
						/****       在线显示状态     *******/
						int devicetype = info.type;
						Device device = info;
						// The status text starts with the online label and gets per-type text
						// appended; a type not handled below shows only the online label.
						String state = context.getResources().getString(R.string.on_line);
						if (devicetype == 3) {// 普通插座
							if (device.power != null) {
								if (device.power.size() == 1) {
									if (device.getPowers().get(0).on) {
										state += context.getResources().getString(R.string.on);
									} else {
										state += context.getResources().getString(R.string.off);
									}
								}
							}
						} else if (devicetype == 1 || devicetype == 0) {// 插排多路
							if (device.power != null) {
								if (device.power.size() == 1) {
									if (device.getPowers().get(0).on) {
										state += context.getResources().getString(R.string.on);
									} else {
										state += context.getResources().getString(R.string.off);
									}
								} else {
									// One on/off string is appended per channel, chosen by index,
									// and only indexes 0 to 3 add text. For example, channels [on,
									// off] append one_road_on and then two_road_off.
									for (int i = 0; i < device.getPowers().size();i++) {
										if (device.getPowers().get(i).on) {
											if (i == 0) {
												state += context.getResources().getString(R.string.one_road_on);
											} else if (i == 1) {
												state += context.getResources().getString(R.string.two_road_on);
											} else if (i == 2) {
												state += context.getResources().getString(R.string.there_road_on);
											} else if (i == 3) {
												state += context.getResources().getString(R.string.four_road_on);
											}
										} else {
											if (i == 0) {
												state += context.getResources().getString(R.string.one_road_off);
											} else if (i == 1) {
												state += context.getResources().getString(R.string.two_road_off);
											} else if (i == 2) {
												state += context.getResources().getString(R.string.there_road_off);
											} else if (i == 3) {
												state += context.getResources().getString(R.string.four_road_off);
											}
										}
									}
								}
							}
						} else if (devicetype == 12 || devicetype == 6 || devicetype ==11) {// 灯光RBG
							LightRGBDevice lightdevice = ((LightRGBDevice) device);
							if (lightdevice.power != null) {
								// Channel 0 is checked first, so brightness1 is shown whenever it
								// is on, whatever channel 1 says. Channel 1 on shows brightness2,
								// and both off shows off. When channel 0 is off, index 1 is read,
								// so the list needs two entries.
								if (lightdevice.power.get(0).on) {
									state += context.getResources().getString(R.string.white_light_on);
									state += context.getResources().getString(R.string.brightness);
									state += lightdevice.brightness1;
								}else if(lightdevice.power.get(1).on){
									state += context.getResources().getString(R.string.colour_light_on);
									state += context.getResources().getString(R.string.brightness);
									state += lightdevice.brightness2;
								}else if(!lightdevice.power.get(0).on && !lightdevice.power.get(1).on){
									state += context.getResources().getString(R.string.off);
								}
							}
						} else if (devicetype == 13) {// CW灯
							LightCWDevice lightCwdevice = ((LightCWDevice) device);
							if (lightCwdevice.power != null) {
								if (lightCwdevice.power.get(0).on) {
									state += context.getResources().getString(R.string.on) + context.getResources().getString(R.string.brightness) + lightCwdevice.brightness
											+ context.getResources().getString(R.string.color_temperature) + lightCwdevice.colortemp;
								} else {
									state += context.getResources().getString(R.string.off);
								}
							}
						} else if (devicetype == 15) {// RGB灯
							LightRGBDevice lightdevice = ((LightRGBDevice) device);
							if (lightdevice.power != null) {
								if (lightdevice.power.get(0).on) {
									// Type 15 shares LightRGBDevice with the types above but
									// reports only channel 0 and brightness2.
									state += context.getResources().getString(R.string.on) + context.getResources().getString(R.string.brightness) + lightdevice.brightness2;
								} else {
									state += context.getResources().getString(R.string.off);
								}
							}
						} else if (devicetype == 4) {// 调光灯
							LightCDevice lightcdevice = ((LightCDevice) device);
							if (lightcdevice.power != null) {
								if (lightcdevice.power.get(0).on) {
									state += context.getResources().getString(R.string.on) + context.getResources().getString(R.string.brightness) + lightcdevice.light;
								} else {
									state += context.getResources().getString(R.string.off);
								}
							}
						} else if (devicetype == 5) {// 空调
							AirType5Device airType5Device = ((AirType5Device) device);
							if (airType5Device.power != null) {
								if (airType5Device.isPower()) {
									// The stored temperature is offset by 16 for display, so a
									// temp of 9 shows as 25.
									state += context.getResources().getString(R.string.on)
											+ context.getResources().getString(R.string.temperature)
											+ (airType5Device.temp + 16)
											+ context.getResources()
													.getString(R.string.air_model);
									// The mode text comes from judgemode and is appended after the
									// air_model label.
									state += judgemode(airType5Device.mode);
								} else {
									state += context.getResources().getString(R.string.off);
								}
							}
						} else if (devicetype == 10) {// 温度调节开关
							AirTypeADevice airTypeADevice = ((AirTypeADevice) device);
							if (airTypeADevice.power != null) {
								if (airTypeADevice.isPower()) {
									// Uses the same +16 temperature offset and judgemode lookup as
									// the type 5 branch.
									state += context.getResources().getString(R.string.on) + context.getResources().getString(R.string.temperature) + (airTypeADevice.temp + 16)
											+ context.getResources().getString(R.string.air_model);
									state += judgemode(airTypeADevice.mode);
								} else {
									state += context.getResources().getString(R.string.off);
								}
							}
						} else if (devicetype == 254) {// tran空调
							TranDevice tranDevice = (TranDevice) device;
							// devdata is a hex string turned into bytes, and only lengths 28 and
							// 32 are handled; any other length adds nothing to the state.
							byte[] stateByte = Util.hexStringToBytes(tranDevice.devdata);
							if (stateByte.length == 28) {
								// With 28 bytes, byte 16 is copied into the shared
								// GlobalData.set_air array and the row shows only the online
								// label.
								GlobalData.set_air[16] = stateByte[16];
							} else if (stateByte.length == 32) {
								// With 32 bytes, the lowest bit of byte 17 is the on flag, byte 7
								// is the mode and byte 8 is the set temperature offset by 16. For
								// example, bytes 7=1, 8=10 and 17=0x01 show on, 26℃ and the text
								// judgemode gives for 1.
								int on = stateByte[7+10];
								int mode = stateByte[7];
								int setTempN = stateByte[7+1];
								if ((on & 0x01) >= 1) {
									state += context.getResources().getString(R.string.on) + context.getResources().getString(R.string.temperature) + (setTempN + 16) + "℃" + context.getResources().getString(R.string.air_model);
									state += judgemode(mode);
								} else {
									state += context.getResources().getString(R.string.off);
								}
							}
						} 
						holder.tv_online.setText(state);
					} else {
						// An offline device shows only the offline label, without any power state.
						holder.tv_online.setText(context.getResources().getString(R.string.off_line));
					}
					return convertView;
				}
				@Override
				public int getChildrenCount(int groupPosition) {
					// initData puts a map entry for every name in parentlist, though a list may be
					// empty when all of that room's devices were filtered out.
					String key = parentlist.get(groupPosition);
					int size = map.get(key).size();
					return size;
				}
				@Override
				public Object getGroup(int groupPosition) {
					return parentlist.get(groupPosition);
				}
				@Override
				public int getGroupCount() {
					return parentlist.size();
				}
				@Override
				public long getGroupId(int groupPosition) {
					return groupPosition;
				}
				@Override
				public View getGroupView(int groupPositon, boolean isExpanded,
						View convertView, ViewGroup parent) {
					TextView parent_textview;
					// Only new group headers are inflated, but the TextView is looked up again on
					// every call.
					if (convertView == null) {
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						convertView = inflater.inflate(R.layout.expandable_sence_parent_item, null);
					}
					parent_textview = (TextView) convertView
							.findViewById(R.id.parent_textview);
					parent_textview.setText(parentlist.get(groupPositon));
					return parent_textview;
				}
				@Override
				public boolean hasStableIds() {
					return true;
				}
				@Override
				public boolean isChildSelectable(int groupPosition, int childPosition) {
					return true;
				}
				
				class ViewHolder {
					ImageView iv_aircondition;
					TextView tv_device_name;
					LinearLayout ll_is_one;
					TextView tv_online;
				}
				
				/**
				 * Maps modes 0 to 4 to their text resources; any other value returns null.
				 */
				private String judgemode(int mode){
					String str = null;
					switch (mode) {
					case 0:
						str = context.getResources().getString(R.string.air_model_auto);
						break;
					case 1:
						str = context.getResources().getString(R.string.air_model_make_cold);
						break;
					case 2:
						str = context.getResources().getString(R.string.air_model_remove_wet);
						break;  
					case 3:
						str = context.getResources().getString(R.string.air_model_song_wind);
						break;  
					case 4:
						str = context.getResources().getString(R.string.air_model_make_hot);
						break;				
					}
					return str;
				}		
				
			}
			
			/**
			 * Sets the title from the scene's name, so senceMode must already be set; the return
			 * icon acts like the back key.
			 */
			private void findView(){
				mainlistview = (ExpandableListView) findViewById(R.id.main_expandablelistview);
				img_return = (ImageView)findViewById(R.id.img_return);
				tv_sence_model = (TextView)findViewById(R.id.tv_sence_model);
				tv_sence_model.setText(senceMode.name);
				img_return.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
			}
			
			public void initData() {
				parentlist = new ArrayList<String>();
				map = new HashMap<String, List<Device>>();
				// With no rooms, parentlist and map stay empty and the list shows nothing.
				if (GlobalData.rooms.size() == 0){
					return ;
				}
				for (int i = 0; i < GlobalData.rooms.size(); i++) {
					// Rooms whose device list is empty get no group at all.
					if (!GlobalData.rooms.get(i).getDeviceList().isEmpty()) {
						list.add(GlobalData.rooms.get(i));
						parentlist.add(GlobalData.rooms.get(i).getRoomName());
					}	
				}
				for (int i = 0; i < list.size(); i++) {
					List<Device> devicelist = new ArrayList<Device>();
					for (int j = 0; j < list.get(i)
							.getDeviceList().size(); j++) {
						// Devices with a null pid are never listed.
						if (list.get(i)
								.getDeviceList().get(j).pid != null) {
							// A device is kept unless its id is already in the scene; a null or
							// empty id list keeps every device. For example, ids ["a"] and devices
							// a and b leave only b.
							if (deviceIdList == null || deviceIdList.size() <= 0 || !deviceIdList.contains(list.get(i)
										.getDeviceList().get(j).id)) {
								devicelist.add(list.get(i)
										.getDeviceList().get(j));
							}
						}	
					}
					// Lists are keyed by room name, so if two rooms share a name the later list is
					// stored under that key and both groups show it.
					map.put(parentlist.get(i), devicelist);
				}
			}
	
	
}
