/*
 * Lists lock serial entries by name, falling back to the serial when no name is set. A tap opens
 * the status history screen for that serial and the stored device id. A long press opens a
 * type-check dialog that leads either to a rename dialog or to a delete confirmation, ending in a
 * CMD66_EditAdditionalInfo save or delete command sent through PublicCmdHelper. device_id must be
 * set before rows are tapped or edited, because both paths read it.
 */
package com.prirolia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.activities.safe_setking.Safe_StausHistoryActivity;
import com.prirolia.bean.DeviceSN;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.protocol.cmd.client.CMD66_EditAdditionalInfo;
import com.prirolia.util.DialogWithChangeName;
import com.prirolia.util.DialogWithCheckType;
import com.prirolia.util.DialogWithOkAndCancel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockDeviceAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this list with the caller's one; getCount and getView need it
	 * non-null.
	 */
	List<DeviceSN> datas = new ArrayList<DeviceSN>();
	Context context;

	public LockDeviceAdapter(Context context, List<DeviceSN> datas) {
		this.context = context;
		this.datas = datas;
	}

	public List<DeviceSN> getDatas() {
		return datas;
	}

	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setDatas(List<DeviceSN> datas) {
		this.datas = datas;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	/**
	 * Device id read both by the tap handler and by the commands; it stays null until set.
	 */
	public String device_id;

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DeviceSN data = datas.get(position);
		ViewHolder h = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_device2, null);
			h = new ViewHolder();
			h.layout_root = (LinearLayout) convertView.findViewById(R.id.layout_root);
			h.tv_device_name = (TextView) convertView.findViewById(R.id.tv_device_name);
			convertView.setTag(h);
		} else
			h = (ViewHolder) convertView.getTag();

		// The name is used only when it is non-null and non-empty; otherwise the row shows the
		// serial.
		if (data.getName() != null && !data.getName().equals("")) {
			h.tv_device_name.setText(data.getName());
		} else {
			h.tv_device_name.setText(data.getSn());
		}

		h.layout_root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, Safe_StausHistoryActivity.class);
				// Passes the serial without its first three characters, so "ABC123" becomes "123";
				// a serial shorter than three characters makes substring throw.
				intent.putExtra("sn", data.getSn().substring(3));
				intent.putExtra("device_id", getDevice_id());
				context.startActivity(intent);
			}
		});

		h.layout_root.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				new DialogWithCheckType(context, new DialogWithCheckType.CallBackListener() {

					@Override
					public void callback(String str_type) {

						if (str_type.equals("change")) {

							new DialogWithChangeName(context, context.getResources().getString(R.string.modity_name), new DialogWithChangeName.CallBackListener_() {

								@Override
								public void callback(String str) {

									CMD66_EditAdditionalInfo cmd66 = new CMD66_EditAdditionalInfo();
									cmd66.act = "save";
									cmd66.id = device_id;
									Map<String, String> map = new HashMap<String, String>();
									// Save maps the full serial, not the shortened one, to the
									// newly typed name.
									map.put(data.getSn(), str);
									cmd66.info = map;
									PublicCmdHelper.getInstance().sendCmd(cmd66);

								}
							}).show();

						} else {
							new DialogWithCheckType(context, null).close();
							new DialogWithOkAndCancel(context, context.getResources().getString(R.string.tip), context.getResources().getString(R.string.is_del), new DialogWithOkAndCancel.DelListener() {

								@Override
								public void callbacks() {
									CMD66_EditAdditionalInfo cmd66 = new CMD66_EditAdditionalInfo();
									cmd66.act = "delete";
									cmd66.id = device_id;
									Map<String, String> map = new HashMap<String, String>();
									// Delete maps the serial to its current name, which may be
									// null or empty.
									map.put(data.getSn(), data.getName());
									cmd66.info = map;
									PublicCmdHelper.getInstance().sendCmd(cmd66);
								}
							}).show();
						}
					}
				}).show();
				// Returning true consumes the long press, so the tap listener does not also open
				// the history screen on release.
				return true;
			}
		});

		return convertView;
	}

	private static class ViewHolder {

		LinearLayout layout_root;
		TextView tv_device_name;

	}
}
