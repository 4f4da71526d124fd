/*
 * Shows room names as a single-choice list whose selection lives in the isChoose array, with one
 * flag per row. Tapping a row sets its flag and clears all the others in that shared array, then
 * redraws so the row's check image shows as selected. Callers read the chosen index back through
 * getList.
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

import java.util.List;

public class RoomChooseAdapter extends BaseAdapter {
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	private Context context;
	private List<String> roomNameList;

	public RoomChooseAdapter(Context context) {
		this.context = context;
	}

	/**
	 * roomNameList must hold at least as many names as isChoose has flags, because the row count
	 * comes from the array.
	 */
	public RoomChooseAdapter(Context context, List<String> roomNameList, boolean isChoose[]) {
		this.context = context;
		this.roomNameList = roomNameList;
		this.isChoose = isChoose;
	}

	private boolean isChoose[];

	public void setList(boolean isChoose[]) {
		this.isChoose = isChoose;
		notifyDataSetChanged();
	}

	public boolean[] getList() {
		return isChoose;
	}

	@Override
	public int getCount() {
		return isChoose.length;
	}

	@Override
	public Object getItem(int position) {
		return isChoose[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int itemPosition = position;
		ViewHolder viewholder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.device_control_center_dialog_item, null);
			viewholder = new ViewHolder();
			viewholder.rel_device_control_center_item = (RelativeLayout) convertView.findViewById(R.id.rel_device_control_center_item);
			viewholder.tv_device_control_center_roomName = (TextView) convertView.findViewById(R.id.tv_device_control_center_roomName);
			viewholder.tv_device_control_center_name = (TextView) convertView.findViewById(R.id.tv_device_control_center_name);
			viewholder.iv_device_control_center_isChoosed = (ImageView) convertView.findViewById(R.id.iv_device_control_center_ischoosed);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// The layout's room-name field is hidden, so the room appears only in the name field.
		viewholder.tv_device_control_center_roomName.setVisibility(View.GONE);
		viewholder.tv_device_control_center_name.setText(roomNameList.get(itemPosition));

		// Selection shows through the image's selected state, which is set on every bind so a
		// reused row never keeps an old state.
		if (isChoose[itemPosition]) {
			viewholder.iv_device_control_center_isChoosed.setSelected(true);
		} else {
			viewholder.iv_device_control_center_isChoosed.setSelected(false);
		}
		viewholder.rel_device_control_center_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With three rows and a tap on row 1, for example, the flags become false, true,
				// false.
				for (int i = 0; i < isChoose.length; i++) {
					if (i == itemPosition) {
						isChoose[i] = true;
					} else {
						isChoose[i] = false;
					}
				}
				// Passes the same array back only to trigger notifyDataSetChanged and redraw every
				// row.
				setList(isChoose);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		RelativeLayout rel_device_control_center_item;
		TextView tv_device_control_center_roomName, tv_device_control_center_name;
		ImageView iv_device_control_center_isChoosed;
	}
}
