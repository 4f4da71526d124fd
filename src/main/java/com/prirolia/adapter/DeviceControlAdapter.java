/*
 * Shows central control devices in a single-choice dialog list, each row with a room name, a
 * device name and a selection mark. The selection lives in the isChoose array, which is indexed
 * together with centerControlList, so both must have the same length: getCount follows the array
 * while getView reads the list. Tapping a row marks only that row and redraws. The caller reads
 * the result through getList, which returns the array it passed in.
 */
package com.prirolia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.global.GlobalData;
import com.prirolia.protocol.object.GroupInfo;
import com.prirolia.protocol.object.device.Device;

import java.util.HashMap;
import java.util.List;

public class DeviceControlAdapter extends BaseAdapter {

	private Context context;
	
	private List<Device> centerControlList;
	/**
	 * Shared with the caller and changed in place by row clicks.
	 */
	private boolean[] isChoose;
	/**
	 * The GlobalData.roomInfoMap object referenced at construction. The one-argument constructor
	 * leaves this map, the device list and the array null.
	 */
	private HashMap<String, GroupInfo> roomInfo;

	public DeviceControlAdapter(Context context) {
		this.context = context;
	}
	
	public DeviceControlAdapter(Context context,List<Device> centerControlList,boolean[] isChoose) {
		this.context = context;
		this.centerControlList = centerControlList;
		this.isChoose = isChoose;
		
		this.roomInfo = GlobalData.roomInfoMap;
	}
	
	/**
	 * Replaces the selection array and redraws; the new array's length now sets getCount.
	 */
	public void setList(boolean[] list){
		this.isChoose = list;
		notifyDataSetChanged();
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows are disabled for the ListView, so selection comes only from the click listener on
		// each row's layout.
		return false;
	}
	
	public boolean[] getList(){
		return isChoose;
	}
	
	@Override
	public int getCount() {
		return isChoose.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's selection flag as a boxed Boolean, not the Device.
		return isChoose[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.device_control_center_dialog_item,
					null);
			holder = new ViewHolder();
			holder.rel_device_control_center_item = (RelativeLayout) convertView.findViewById(R.id.rel_device_control_center_item);
			holder.tv_device_control_center_roomName = (TextView) convertView.findViewById(R.id.tv_device_control_center_roomName);
			holder.tv_device_control_center_name = (TextView) convertView.findViewById(R.id.tv_device_control_center_name);
			holder.iv_device_control_center_isChoosed = (ImageView) convertView.findViewById(R.id.iv_device_control_center_ischoosed);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		} 
		
		String centralControlRoom = null;
		// With a groupid, the room name is looked up in roomInfo; a groupid missing from the map
		// falls back to the device name.
		if (centerControlList.get(pos).groupid!=null) {
			GroupInfo group = roomInfo.get(centerControlList.get(pos).groupid);
			centralControlRoom = group != null ? group.name : centerControlList.get(pos).name;
		} else {
			centralControlRoom = centerControlList.get(pos).name;
		}
		
		holder.tv_device_control_center_roomName.setText(centralControlRoom);
		holder.tv_device_control_center_name.setText(centerControlList.get(pos).name);
		// The mark is shown through the ImageView's selected state, which is set on every bind
		// because a recycled row keeps its old state.
		if (isChoose[pos]) {
			holder.iv_device_control_center_isChoosed.setSelected(true);
		} else {
			holder.iv_device_control_center_isChoosed.setSelected(false);
		}
		
		holder.rel_device_control_center_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 单选：只保留当前项
				for (int i = 0; i < isChoose.length; i++) {
					if (i==pos) {
						isChoose[i] = true;
					} else {
						isChoose[i] = false;
					}
				}
				// The same array is passed back, so this only redraws all rows and clears the mark
				// on the previous choice.
				setList(isChoose);
			}
		});
		
		return convertView;
	}

	private class ViewHolder {
		RelativeLayout rel_device_control_center_item;
		TextView tv_device_control_center_roomName;
		TextView tv_device_control_center_name;
		ImageView iv_device_control_center_isChoosed;
	}


}
