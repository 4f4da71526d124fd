/*
 * Feeds a device status list in which each row shows the device name, "SN: " followed by its id,
 * and an icon from GlobalData.getResIdByType. Types 22 and 26 always use the online icon variant.
 * Type 26 devices are read as SecurityDevice, and their icon type is derived from the first four
 * characters of devdata. Calling setList swaps the data and redraws.
 */
package com.prirolia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.global.GlobalData;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.SecurityDevice;

import java.util.List;

/**
 * 设备状态列表数据适配器
 */
public class DeviceMsgAdapter extends BaseAdapter {

	private Context context;
	private List<Device> list;
	
	/**
	 * Leaves the list null, so getCount reports 0 until setList is called.
	 */
	public DeviceMsgAdapter(Context context){
		this.context = context;
	}
	
	public DeviceMsgAdapter(Context context, List<Device> list) {
		super();

		this.context = context;
		this.list = list;

	}


	public void setList(List<Device> list) {
		this.list = list;
		// Redraws straight away so the ListView picks up the new list.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A view is inflated only when none is recycled; the found child views are cached in the
		// tag for reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.device_msg_item, null);
			holder = new ViewHolder();

			holder.tv_device_name = (TextView) convertView
					.findViewById(R.id.tv_device_name);
			holder.tv_device_macAddress = (TextView) convertView
					.findViewById(R.id.tv_device_macAddress);
			holder.iv_device = (ImageView) convertView
					.findViewById(R.id.iv_device);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			
		// For other types, the online flag, type and subtype go straight to the icon lookup.
		if (list.get(position).type != 26
				&& list.get(position).type != 22) 
		{
				holder.iv_device.setImageResource(GlobalData.getResIdByType(list.get(position).online,list.get(position).type,list.get(position).subtype));
		}else{
			if(list.get(position).type == 26){
					// A type 26 entry is cast to SecurityDevice, and its icon is set only when
					// devdata has exactly 16 characters.
					SecurityDevice smokeDetectorDevice=(SecurityDevice)list.get(position);
					if(smokeDetectorDevice.devdata.length()==16){
					// "0001" to "0005" map to types 26 to 30, and any other prefix maps to 31; for
					// example, "0002…" gives 27.
					String id= smokeDetectorDevice.devdata.substring(0, 4);
					int	type;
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
					holder.iv_device.setImageResource(GlobalData.getResIdByType(true, type, list.get(position).subtype));
				}
			}
			else{
					holder.iv_device.setImageResource(GlobalData.getResIdByType(true, list.get(position).type, list.get(position).subtype));
			}
		}
		
		holder.tv_device_name.setText(list.get(position).name);
		// The id is shown as the serial number, with an "SN: " prefix.
		holder.tv_device_macAddress.setText("SN: "+ list.get(position).id);
	
		return convertView;
	}

	private class ViewHolder {
		TextView tv_device_macAddress;
		TextView tv_device_name;
		ImageView iv_device;
	}
}
