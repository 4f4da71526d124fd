/*
 * Backs the home device list: each row shows a device's name, an online or offline label and an
 * icon chosen by GlobalData.getResIdByType from the online flag, type and subtype. Long-pressing a
 * row offers three actions: add it to the common list, rename it, or delete it. Each action is
 * sent as a command through PublicCmdHelper. Clicking a row stores the device in GlobalData.device
 * and opens a control screen picked by its type number. The context is cast to Activity to start
 * those screens, and renaming checks the new name against this adapter's own list.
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
import com.prirolia.activities.lock.Lock_DeviceActivity;
import com.prirolia.activities.lock.Lock_GuideActivity;
import com.prirolia.activities.safe_setking.Safe_StausHistoryActivity;
import com.prirolia.bean.DeviceSN;
import com.prirolia.databaseutil.DBHelper;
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

/**
 * 主页列表数据适配器
 */
public class DeviceListAdapter_v2 extends BaseAdapter {
	/**
	 * Used to inflate rows, read resources and preferences, and cast to Activity when a row is
	 * clicked.
	 */
	private Context context;
	private List<Device> datas;
	/**
	 * Written and read only by the click handler for type 25 devices that have exactly one SN.
	 */
	SharedPreferences preferences;
	private boolean isFirstInto = true;
	public DeviceListAdapter_v2(Context context, List<Device> datas) {
		super();
		this.context = context;
		this.datas = datas;
	}
	
	/**
	 * Returns the same list reference the adapter reads, not a copy.
	 */
	public List<Device> getDatas() {
		return datas;
	}
    
	
	public void setDatas(List<Device> datas) {
		this.datas = datas;
		if(datas==null){
			datas = new ArrayList<Device>();
		}
		
		this.notifyDataSetChanged();
	}
	
	public void initShowStartGuide() {
		
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows.
		return datas==null?0:datas.size();
	}
	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable across list changes.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Kept final so the listeners built below capture this row's device.
		final Device data = datas.get(position);
		ViewHolder holder = null;
		// Rows are recycled: a new view is inflated and its child views cached in a ViewHolder
		// stored as the tag, and a reused view takes the holder back from its tag.
		if(convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_device,null);
			holder = new ViewHolder();
			holder.linBack = (LinearLayout)convertView.findViewById(R.id.lin_back);
			// The background is set only at inflation, so recycled rows keep it without decoding
			// the bitmap again.
			holder.linBack.setBackgroundDrawable(new BitmapDrawable(
					context.getResources(), Util
							.getEconomizeBitmap(context,
									R.drawable.device_msg_white_box)));
			holder.tv_device_name = (TextView)convertView.findViewById(R.id.tv_device_name);
			holder.tv_online = (TextView)convertView.findViewById(R.id.tv_online);
			holder.iv_aircondition = (ImageView)convertView.findViewById(R.id.iv_aircondition);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder)convertView.getTag();
		holder.tv_device_name.setText(data.name);
		// Types 255, 22, 21 and 26 get no online label and use the online icon variant; every
		// other type shows on-line or off-line text with the matching icon.
		if(data.type!=255&&data.type!=22&&data.type!=21&&data.type!=26){
			if(data.online){
				String on_line = context.getResources().getString(R.string.on_line);
				holder.tv_online.setText(on_line);
				holder.iv_aircondition.setImageResource(GlobalData.getResIdByType(data.online, data.type, data.subtype));
			}else{
				holder.iv_aircondition.setImageResource(GlobalData.getResIdByType(false, data.type, data.subtype));
				holder.tv_online.setText(context.getResources().getString(R.string.off_line));
			}
		}else{
			// For type 26 the icon type is worked out from the device data, and the icon is set
			// only when devdata has exactly 16 characters.
			int type=-1;
			if(data.type == 26){
				TranDevice tranDevice=(TranDevice)data;
				if(null != tranDevice.devdata && !"".equals(tranDevice.devdata) && tranDevice.devdata.length()==16){
					// For all-zero devdata the type comes from the id: an id starting with "1A"
					// gives 26, then the text from index 11 up to two characters before the end
					// decides. For a 14-character id that is the single character at index 11,
					// where "1" gives 27 and "2" gives 28. Any other prefix leaves type at -1.
					if(tranDevice.devdata.equals("0000000000000000")){
						if(tranDevice.id.substring(0, 2).equals("1A")){
							type=26;
							if(tranDevice.id.substring(11,tranDevice.id.length()-2).equals("1")){
								type=27;
							}else if(tranDevice.id.substring(11,tranDevice.id.length()-2).equals("2")){
								type=28;
							}
						}
					}else{
						// The first four characters of devdata map "0001" to "0005" onto types 26
						// to 30, and anything else onto 31. For example, "0003A1B2C3D4E5F6" gives
						// 28.
						String id= tranDevice.devdata.substring(0, 4);
						if(id.equals("0001")){
							type=26;
						}else if(id.equals("0002")){
							type=27;
						}else if(id.equals("0003")){
							type=28;
						}else if(id.equals("0004")){
							type=29;
						}else if(id.equals("0005")){
							type=30;
						}else{
							type=31;
						}
					}
					holder.iv_aircondition.setImageResource(GlobalData.getResIdByType(true, type, data.subtype));
				}
			}
			else{
				holder.iv_aircondition.setImageResource(GlobalData.getResIdByType(true, data.type, data.subtype));
			}
			// Clearing the label matters because a recycled row may still show on-line text from
			// another device.
			holder.tv_online.setText("");
		}
		// Listeners are set again on every getView so that a recycled row acts on the device now
		// bound to it.
		holder.linBack.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The order of these three entries must match the callback indices 0, 1 and 2
				// below.
				ArrayList<String> array_list = new ArrayList<String>();
				array_list.add(context.getResources().getString(R.string.add_common_device));
				array_list.add(context.getResources().getString(R.string.modify_device_name));
				array_list.add(context.getResources().getString(R.string.del_device));
			   new DialogWithCheckType_List(context, array_list, new DialogWithCheckType_List.CallBackListener() {
					@Override
					public void callback(int num) {
						switch (num) {
						case 0:
							CMD26_AddNormalDevice cmd26 = new CMD26_AddNormalDevice();
							NormalDevice normalDevice =new NormalDevice();
							normalDevice.devid = data.id;
							// Using the current size of GlobalData.normalList as the order puts
							// the new entry after all existing ones.
							normalDevice.order = GlobalData.normalList.size();
							cmd26.info = normalDevice;
							PublicCmdHelper.getInstance().sendCmd(cmd26);
							break;
						case 1:
							new DialogWithChangeName(context, context.getResources().
									getString(R.string.modity_name), 
										new DialogWithChangeName.CallBackListener_() {
											@Override
											public void callback(String content) {
												// A null or empty name is refused with a toast and
												// nothing is sent.
												if (content == null
														|| content.length() == 0) {
													Util.showToast(
															context,
															context.getResources()
																	.getString(
																			R.string.device_name_cannot_be_empty));
												} else {
													// 修改列表名称
													
													if (Isrename(content)) {
													    // The name is changed on the local object before
													    // CMD12 is built from it, so the list shows the new
													    // name even before any reply.
													    data.name=content;
													    CMD12_ModifyDevice cmd12=new CMD12_ModifyDevice(data);
													    PublicCmdHelper.getInstance().sendCmd(cmd12);
													}else{
														Util.showToast(
																context,
																context.getResources()
																		.getString(
																				R.string.cannot_rename_equipment_please_modify));
													}
												}
											
											}
								}).show();
							break;
						case 2:
							new DialogWithOkAndCancel(
									context,context.getResources()
									.getString(R.string.tip),
									context.getResources().
									getString(R.string.is_del)
									, new DialogWithOkAndCancel.DelListener() {
										@Override
										public void callbacks() {
											// Type 9 only gets an extra warning toast; the delete
											// command is still sent.
											if(data.type == 9){
												Util.showToast(
														context,
														context.getResources()
																.getString(R.string.remove_this_device_the_hanging_equipment_will_also_be_deleted));
											}
											CMD10_DelDevice cmd10=new CMD10_DelDevice(data.id);
											PublicCmdHelper.getInstance().sendCmd(cmd10);
										}
									}).show();
								break;
						default:
							break;
						}
					}
				}).show();
			// Returning true consumes the long press, so the click listener does not also fire.
			return true;
			 }
		});
		holder.linBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Device surDevice = data;
				String device_id = surDevice.id;
				// Set before launching, so the opened screen can read the selected device from
				// GlobalData.
				GlobalData.device = surDevice;
				Intent intent;
				int devicetype = data.type;
				// Dispatch by type number; every branch passes device_id, and types with no branch
				// fall through to a toast.
				if (devicetype == 3) { // 插座
					intent = new Intent(context,PlugcontrolActivity.class);
					intent.putExtra("device_id", device_id);
					((Activity) context).startActivity(intent);
				} 
				else if (devicetype==9) {
					intent = new Intent(context,Device_MsgActivity.class);
					intent.putExtra("device_id", device_id);
					((Activity) context).startActivity(intent);
				}
				else if (devicetype == 1 
						|| devicetype == 0
						|| devicetype == 2) {
					intent = new Intent(context, Light_Activity.class);
					intent.putExtra("device_id", device_id);
					((Activity) context).startActivity(intent);
				} else if (devicetype == 13) {
					 intent = new Intent(context,
							Light_CWActivity.class);
					intent.putExtra("device_id", device_id);
					((Activity) context).startActivity(intent);
				} else if (devicetype == 15) {
					intent = new Intent(context,
							 Light_RGBActivity.class);
					intent.putExtra("device_id", device_id);
					((Activity) context).startActivity(intent);

				} else if (devicetype == 12
						|| devicetype == 6
						|| devicetype == 11) {
					 intent = new Intent(context,
							 Light_RGB_CWActivity.class);
					intent.putExtra("device_id", device_id);
					((Activity) context).startActivity(intent);
				} else if (devicetype == 4) {
					 intent = new Intent(context,
							 Light_CActivity.class);
					intent.putExtra("device_id", device_id);
					((Activity) context).startActivity(intent);
				} else if (devicetype == 254 || 
						   devicetype == 10 ||
						   devicetype == 5
						   ) {   //空调控制
					 intent = new Intent(context, Air_MainActivity.class);
					intent.putExtra("device_id", device_id);
					((Activity) context).startActivity(intent);
				}
                else if (devicetype == 25
						||devicetype == 21
						||devicetype == 22
						||devicetype == 26
						){
                    // 防区
					if(devicetype == 25){
						 // The SN list comes from the GlobalData.SN cache and falls back to
						 // DBHelper lock SNs when the cache entry is missing or empty. No SNs
						 // means nothing opens. Exactly one SN opens the guide on the first visit
						 // and status history afterwards. More than one SN opens
						 // Lock_DeviceActivity.
						 List<DeviceSN> list=GlobalData.SN.get(device_id);
						if(list==null||list.size()==0){
						 list = DBHelper.getInstance(context).getLockSN(device_id);
						}
						if(list.size()==0){
							return;
						}else if(list.size()==1){
							   preferences= context.getSharedPreferences("YunHai",Activity.MODE_PRIVATE);
							   // The flag lives in preferences, so the guide shows once across app
							   // launches; commit writes it synchronously before the screen
							   // starts.
							   isFirstInto = preferences.getBoolean("isFirstIntoStartGuide", true);
								if (isFirstInto) {
									intent = new Intent(context, Lock_GuideActivity.class);
									SharedPreferences.Editor edit = preferences.edit();
									edit.putBoolean("isFirstIntoStartGuide", false);
									edit.commit();
								}else{
									intent = new Intent(context, Safe_StausHistoryActivity.class);
								}
								// Drops the first three characters of the SN, so "ABC12345" is
								// passed as "12345".
								intent.putExtra("sn", list.get(0).getSn().substring(3));
						}else{
							intent = new Intent(context, Lock_DeviceActivity.class);
						}
					}else{
					  // Types 21, 22 and 26 go straight to the status history screen.
					  intent = new Intent(context, Safe_StausHistoryActivity.class);
					}
					intent.putExtra("device_id", device_id);
					((Activity) context).startActivity(intent);
				}
              // 窗帘
				else if (devicetype == 16) {
					intent = new Intent(context,
							Curtain_Activity.class);
					intent.putExtra("device_id", device_id);
					((Activity) context).startActivity(intent);
				}else if (devicetype == 255) { // 摄像头
                intent = new Intent(context, Camera_VideoActivity.class);
                intent.putExtra("device_id", device_id);
                // The camera screen also receives the device name, alongside the id.
                intent.putExtra("name", surDevice.name);
                ((Activity) context).startActivity(intent);
            }
				else {
					// Any type without a branch above only shows a toast.
					Util.showToast(
							context,
							context.getResources().getString(
									R.string.the_device_act_design));
				}
				
			}
		});

		return convertView;
	}
	
	/**
	 * Scans every device without stopping early and returns false if any name equals newName
	 * exactly (case-sensitive). Because the device being renamed is in the list too, renaming it
	 * to its current name is refused.
	 */
	private boolean Isrename(String newName) {
		boolean flag = true;
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).name.equals(newName)) {
				flag = false;
			}
		}
		return flag;
	}
	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	private static class ViewHolder{
		LinearLayout linBack;
		TextView tv_device_name;
		TextView tv_online;
		ImageView iv_aircondition;
	}
}
