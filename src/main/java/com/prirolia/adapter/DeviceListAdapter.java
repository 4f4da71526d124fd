/*
 * Adapts one room's devices for a list view: the room is chosen by an index into a room list, and
 * that room's device list is what the rows show. getView fills each row with the name, an icon and
 * online text chosen by device type. It also attaches a long-press menu that sends add-common,
 * rename or delete commands through PublicCmdHelper. A click stores the device in
 * GlobalData.device and opens the control screen for its type. The click handlers cast the context
 * to Activity, so the adapter must be built with an Activity. setCurrentIndex switches rooms and
 * redraws.
 */
package com.prirolia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.activities.air.Air_MainActivity;
import com.prirolia.activities.camera.Camera_VideoActivity;
import com.prirolia.activities.curtain.Curtain_Activity;
import com.prirolia.activities.light.Light_Activity;
import com.prirolia.activities.light.Light_CActivity;
import com.prirolia.activities.light.Light_CWActivity;
import com.prirolia.activities.light.Light_RGBActivity;
import com.prirolia.activities.light.Light_RGB_CWActivity;
import com.prirolia.activities.light.PlugcontrolActivity;
import com.prirolia.activities.lock.Lock_GuideActivity;
import com.prirolia.activities.safe_setking.Safe_StausHistoryActivity;
import com.prirolia.bean.DeviceSN;
import com.prirolia.databaseutil.DBHelper;
import com.prirolia.entity.Room;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.Device_MsgActivity;
import com.prirolia.protocol.cmd.client.CMD10_DelDevice;
import com.prirolia.protocol.cmd.client.CMD12_ModifyDevice;
import com.prirolia.protocol.cmd.client.CMD26_AddNormalDevice;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.NormalDevice;
import com.prirolia.protocol.object.device.TranDevice;
import com.prirolia.util.DialogWithChangeName;
import com.prirolia.util.DialogWithCheckType_List;
import com.prirolia.util.DialogWithOkAndCancel;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
	private Context context;
	private List<Device> list;
	private List<Room> roomList;
	/**
	 * Index into roomList of the room whose devices are shown; the click and long-press handlers
	 * re-read that room's device list through it.
	 */
	private int currentIndex ;
	/**
	 * Loaded from shared preferences on each lock click, so the value kept here only matters
	 * between those reads.
	 */
	private boolean isFirstInto = true;
	SharedPreferences preferences;
	public void initShowStartGuide(){		
	}
	
	
	/**
	 * A null argument becomes an empty list, so getCount and getView never see null.
	 */
	public void setList(List<Device> list) {
		this.list = list == null ? new ArrayList<Device>() : list;
		notifyDataSetChanged();
	}

	/**
	 * The list argument is not used: rows come from the device list of roomList at currentIndex,
	 * which must be a valid index.
	 */
	public DeviceListAdapter(Context context, List<Device> list,List<Room> roomList,int currentIndex) {
		this.context = context;
		
		this.list = roomList.get(currentIndex).getDeviceList();
		this.roomList = roomList;
		this.currentIndex = currentIndex;
	}

	
	public List<Device> getList() {
		return list;
	}



	public List<Room> getRoomList() {
		return roomList;
	}
	
	public void setRoomList(List<Room> roomList) {
		this.roomList = roomList;
	}
	
	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Replaces the shown rows with the devices of the room at the new index; a room with a null
	 * device list shows as empty.
	 */
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
		
		list = roomList.get(currentIndex).getDeviceList();
		if(list == null){
			list = new ArrayList<Device>();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list (possible after the constructor if the room had none) counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// View-holder pattern: a recycled row reuses the views cached in its tag, so findViewById
		// and the background bitmap work run only once per created row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_device, null);
			holder = new ViewHolder();
			holder.linBack = (LinearLayout) convertView.findViewById(R.id.lin_back);
			// The white box background is decoded once per inflated row through
			// Util.getEconomizeBitmap rather than per bind.
			holder.linBack.setBackgroundDrawable(new BitmapDrawable(context.getResources(),Util.getEconomizeBitmap(context, R.drawable.device_msg_white_box)));
			holder.tv_device_name = (TextView) convertView.findViewById(R.id.tv_device_name);
			holder.tv_online = (TextView) convertView.findViewById(R.id.tv_online);
			holder.iv_aircondition = (ImageView) convertView.findViewById(R.id.iv_aircondition);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_device_name.setText(list.get(position).name);
		// Types 255, 22, 21 and 26 show no online/offline text and always use the online-style
		// icon; every other type shows its online state.
		if(list.get(position).type == 255||list.get(position).type == 22||list.get(position).type == 21||list.get(position).type == 26){
			int type = -1;
			
			if(list.get(position).type == 26){
				// Pick the icon type of a transparent device from its data, or from its id when the data is empty
				TranDevice tranDevice = (TranDevice) list.get(position);
				// Only a 16-character devdata picks an icon; otherwise this branch leaves the
				// row's image unchanged.
				if(tranDevice.devdata !=null&&!"".equals(tranDevice.devdata)&&tranDevice.devdata.length() ==16){
						if(tranDevice.devdata.equals("0000000000000000")){
							if(tranDevice.id.substring(0, 2).equals("1A")){
								type = 26;
								// The characters from index 11 up to the last two select the
								// variant: for a 14-character id beginning "1A" whose index-11
								// character is "2", type becomes 28.
								if(tranDevice.id.substring(11, tranDevice.id.length()-2).equals("1")){
									type = 27;
								}else if(tranDevice.id.substring(11, tranDevice.id.length()-2).equals("2")){
									type = 28;
								}
							}
						}else{
							// The first four characters of devdata map to types 26 to 30; for
							// example "0003…" gives 28, and any unlisted prefix falls to 31.
							String id = tranDevice.devdata.substring(0, 4);
							if(id.equals("0001")){
								type = 26;
							}else if(id.equals("0002")){
								type = 27;
							}else if(id.equals("0003")){
								type = 28;
							}else if(id.equals("0004")){
								type = 29;
							}else if(id.equals("0005")){
								type = 30;
							}else{
								type = 31;
							}
						}
						holder.iv_aircondition.setImageResource(GlobalData.getResIdByType(true, type, list.get(position).subtype));
				}
			}else{
				holder.iv_aircondition.setImageResource(GlobalData.getResIdByType(true, list.get(position).type, list.get(position).subtype));
			}
			holder.tv_online.setText("");
			
		}else{
			// Online text and icon are reset on every bind, so a recycled row never keeps the
			// previous device's state.
			if (list.get(position).online) {
				String onLineText = context.getResources().getString(R.string.on_line);
				holder.tv_online.setText(onLineText);
				holder.iv_aircondition.setImageResource(GlobalData.getResIdByType(list.get(position).online, list.get(position).type,list.get(position).subtype));
				
			} else {
				holder.iv_aircondition.setImageResource(GlobalData.getResIdByType(false, list.get(position).type,list.get(position).subtype));
				holder.tv_online.setText(context.getResources().getString(R.string.off_line));
			}
		}
		// Listeners are replaced on every bind, so a recycled row always acts on its current
		// position.
		holder.linBack.setOnLongClickListener(new View.OnLongClickListener() {	
			@Override
			public boolean onLongClick(View v) {
				ArrayList<String> array_list = new ArrayList<String>();
				array_list.add(context.getResources().getString(R.string.add_common_device));
				array_list.add(context.getResources().getString(R.string.modify_device_name));
				array_list.add(context.getResources().getString(R.string.del_device));
				// Menu item indices 0, 1 and 2 match the order the three strings were added.
				final DialogWithCheckType_List dlg = new DialogWithCheckType_List(context, array_list, new DialogWithCheckType_List.CallBackListener() {
					@Override
					public void callback(int num) {
						switch (num) {
						case 0:
							//添加常用设备
							CMD26_AddNormalDevice cmd26 = new CMD26_AddNormalDevice();
							NormalDevice normalDevice = new NormalDevice();
							normalDevice.devid = list.get(position).id;
							// The new common device is ordered after all entries already in
							// GlobalData.normalList.
							normalDevice.order = GlobalData.normalList.size();
							cmd26.info = normalDevice;
							PublicCmdHelper.getInstance().sendCmd(cmd26);
							break;
						case 1:
							//修改设备名
							DialogWithChangeName dlg_1 = new DialogWithChangeName(context, context.getResources().getString(R.string.modity_name), new DialogWithChangeName.CallBackListener_() {
								@Override
								public void callback(String content) {
									// An empty name is rejected with a toast, and a name equal to
									// any device in the shown list is refused through Isrename.
									if(content == null || content.length() ==0){
										Util.showToast(context, context.getResources().getString(R.string.device_name_cannot_be_empty));
									}else{
										if(Isrename(content)){
											roomList.get(currentIndex).getDeviceList().get(position).name =content ;
											CMD12_ModifyDevice cmd12 = new CMD12_ModifyDevice(roomList.get(currentIndex).getDeviceList().get(position));
											PublicCmdHelper.getInstance().sendCmd(cmd12);
										}else{
											Util.showToast(context,context.getResources().getString(R.string.cannot_rename_equipment_please_modify));
										}
									}
									CMD12_ModifyDevice cmd12 = new CMD12_ModifyDevice(roomList.get(getCurrentIndex()).getDeviceList().get(position));
									PublicCmdHelper.getInstance().sendCmd(cmd12);
								}
							});
							dlg_1.show();
							break;
						case 2:
							//删除设备
							DialogWithOkAndCancel dlg_2 = new DialogWithOkAndCancel(context,context.getResources().getString(R.string.tip),context.getResources().getString(R.string.is_del),new DialogWithOkAndCancel.DelListener() {
								@Override
								public void callbacks() {
									// Deleting a type 9 device first warns that devices hung under
									// it go too; the delete command is sent either way.
									if(roomList.get(currentIndex).getDeviceList().get(position).type ==9){
										Util.showToast(context, context.getResources().getString(R.string.remove_this_device_the_hanging_equipment_will_also_be_deleted));
									}
									CMD10_DelDevice cmd10 = new CMD10_DelDevice(roomList.get(currentIndex).getDeviceList().get(position).id);
									PublicCmdHelper.getInstance().sendCmd(cmd10);
								}
							});
							dlg_2.show();
							break;
						}
					}
				});
				dlg.show();
			
				return true;
			}
		});
		holder.linBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The device is read from the room list at the current index, not from list, so
				// the two must stay in step for the right device to open.
				Device surDevice = roomList.get(currentIndex).getDeviceList().get(position);
				String device_id = surDevice.id;
				// The chosen device is shared with the launched activity through GlobalData.device
				// as well as by the device_id extra.
				GlobalData.device = surDevice;
				int devicetype = roomList.get(currentIndex ).getDeviceList().get(position).type;
					if (devicetype == 3) {
						Intent intent = new Intent(context, PlugcontrolActivity.class);
						intent.putExtra("device_id", device_id);
						((Activity) context).startActivity(intent);
					} else if (devicetype == 9) {
						Intent intent = new Intent(context, Device_MsgActivity.class);
						intent.putExtra("device_id", device_id);
						((Activity) context).startActivity(intent);
					} else if (devicetype == 1 || devicetype == 0||devicetype == 2) {
						Intent intent = new Intent(context, Light_Activity.class);
						intent.putExtra("device_id", device_id);
						((Activity) context).startActivity(intent);
					} else if (devicetype == 12||devicetype == 6||devicetype == 11) {
						Intent intent = new Intent(context, Light_RGB_CWActivity.class);
						intent.putExtra("device_id", device_id);
						((Activity) context).startActivity(intent);
					} else if (devicetype == 13) {
						Intent intent = new Intent(context, Light_CWActivity.class);
						intent.putExtra("device_id", device_id);
						((Activity) context).startActivity(intent);
					} else if (devicetype == 15) {
						Intent intent = new Intent(context, Light_RGBActivity.class);
						intent.putExtra("device_id", device_id);
						((Activity) context).startActivity(intent);
					} else if (devicetype == 4) {
						Intent intent = new Intent(context, Light_CActivity.class);
						intent.putExtra("device_id", device_id);
						((Activity) context).startActivity(intent);
					} else if (devicetype ==254||devicetype == 10 || devicetype == 5) {
						Intent intent = new Intent(context, Air_MainActivity.class);
						intent.putExtra("device_id", device_id);
						((Activity) context).startActivity(intent);
					} else if (devicetype == 21 || devicetype == 22 || devicetype == 25 || devicetype == 26) {
						Intent intent = null;
						// Type 25 needs a serial number, from the in-memory GlobalData.SN map
						// first and then from the database; with none, the click does nothing.
						if(devicetype == 25){
							List<DeviceSN> list = GlobalData.SN.get(device_id);
							if(list==null||list.size()==0){
								list = DBHelper.getInstance(context).getLockSN(device_id);
							}
							if(list.size() == 0){
								return;
							}
							
							// The guide screen is shown only on the first lock open: the flag is
							// written false right away, so later opens go straight to the status
							// history.
							preferences = context.getSharedPreferences("YunHai", Context.MODE_PRIVATE);
							isFirstInto = preferences.getBoolean("isFirstIntoStartGuide", true);
							if(isFirstInto){
								intent = new Intent(context, Lock_GuideActivity.class);
								SharedPreferences.Editor editor = preferences.edit();
								editor.putBoolean("isFirstIntoStartGuide", false);
								editor.commit();
							}else{
								intent = new Intent(context, Safe_StausHistoryActivity.class);
							}
							// The sn extra drops the first three characters of the first stored
							// serial.
							intent.putExtra("sn", list.get(0).getSn().substring(3));
						}else{
							intent = new Intent(context, Safe_StausHistoryActivity.class);
						}
						
						intent.putExtra("device_id", device_id);
						((Activity) context).startActivity(intent);
					} else if (devicetype == 16) {
						Intent intent = new Intent(context, Curtain_Activity.class);
						intent.putExtra("device_id", device_id);
						((Activity) context).startActivity(intent);
					} else if (devicetype == 255) {
						Intent intent = new Intent(context, Camera_VideoActivity.class);
						intent.putExtra("device_id", device_id);
						intent.putExtra("name", surDevice.name);
						((Activity) context).startActivity(intent);
					} else {
						Util.showToast(context,context.getResources().getString(R.string.the_device_act_design));
					}
			}
		});

		return convertView;
	}

	/**
	 * Caches a row's views in its tag; linBack is the whole-row container that takes the clicks.
	 */
	private static class ViewHolder {
		LinearLayout linBack;
		TextView tv_device_name;
		TextView tv_online;
		ImageView iv_aircondition;
	}
	
	/**
	 * Returns true when no device in the shown list already has this exact name (case-sensitive);
	 * it stops at the first match.
	 */
	private boolean Isrename(String name){
		boolean result = true;
		for(int i =0;i<list.size();i++){
			if(list.get(i).name.equals(name)){
				result = false;
				break;
			}
		}
		return result;
	}

}
