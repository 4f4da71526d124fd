/*
 * Shows one switch per Power channel of a device, labelled by channel number, and turns a switch
 * change into a control command carrying the whole channel list.
 */
package com.prirolia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.custom_view.WiperSwitch;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.protocol.cmd.client.CMD08_ControlDevice;
import com.prirolia.protocol.object.Power;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.util.Util;

import java.util.List;

public class LightListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Also handed to the Device copy built on each toggle; entries' on flags are changed in place.
	 */
	private List<Power> list;
	private Device device;

	public LightListAdapter(Context context, List<Power> list, Device device) {
		super();
		this.context = context;
		this.list = list;
		this.device = device;
	}

	public void setList(List<Power> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.light_item, null);
			holder = new ViewHolder();
			holder.tv_line = (TextView) convertView.findViewById(R.id.tv_line);
			holder.toggleButton_timer_open_close = (WiperSwitch) convertView.findViewById(R.id.switcher);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/******************************获取开关状态**********************************/
		holder.toggleButton_timer_open_close.setChecked(list.get(position).on);

		// The listener is set on every bind so it targets this position. The new state comes from
		// negating the stored on flag, not from CheckState. When the device is online, the flag is
		// flipped, a redraw is requested, and a Device copy with the whole list as power is sent
		// as CMD08_ControlDevice. When it is offline, er105 is toasted and the flag is left
		// unchanged.
		holder.toggleButton_timer_open_close.setOnChangedListener(new WiperSwitch.OnChangedListener() {
			@Override
			public void OnChanged(WiperSwitch wiperSwitch, boolean CheckState) {
				if (device.online) {
					list.get(position).on = !list.get(position).on;
					Device plug_device = new Device(device.id, device.pid, device.name, device.place, device.online, list);
					plug_device.power = list;
					notifyDataSetChanged();
					CMD08_ControlDevice cmd08 = new CMD08_ControlDevice(plug_device); //控制命令   
					PublicCmdHelper.getInstance().sendCmd(cmd08);
				} else {
					Util.showToast(context, context.getResources().getString(R.string.er105));
				}
			}
		});
		// Channels are numbered from one: way 0 shows as "1" followed by the road string.
		holder.tv_line.setText((list.get(position).way + 1) + context.getResources().getString(R.string.road));
		return convertView;
	}

	private class ViewHolder {

		TextView tv_line;
		private WiperSwitch toggleButton_timer_open_close;
	}

}
