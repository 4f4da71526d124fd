/*
 * Shows each lock administrator entry as a row with its ID, a localized label for its type code
 * and its name, and lets a long press rename or delete that entry on the lock. The long press
 * opens a type-check dialog. Its "change" result leads to a rename dialog and any other result
 * leads to a confirm dialog. Each final callback sends a CMD66_EditAdditionalInfo command through
 * the PublicCmdHelper singleton. The command targets the id set through setDevice_id, so that
 * setter must be called before a user finishes either dialog.
 */
package com.prirolia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.bean.LockAdmin;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.protocol.cmd.client.CMD66_EditAdditionalInfo;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.util.DialogWithChangeName;
import com.prirolia.util.DialogWithCheckType;
import com.prirolia.util.DialogWithOkAndCancel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockAdminAdapter extends BaseAdapter {

	/**
	 * Together with isEnabled, this marks every row as not selectable by the list, so touches
	 * reach a row only through the listener set on layout_root in getView.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	private Context context;
	/**
	 * The rows shown. getCount treats null as empty, but getItem and getView need a non-null list
	 * and a position in range.
	 */
	private List<LockAdmin> list;

	public LockAdminAdapter(Context context, List<LockAdmin> list) {
		this.context = context;
		this.list = list;
		this.device = device;
	}

	/**
	 * Device id placed in every command this adapter sends; it stays null until setDevice_id is
	 * called.
	 */
	String device_id;

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	/**
	 * Replaces the rows and redraws the list straight away, unlike setDevice_id or setDevice,
	 * which only store a value.
	 */
	public void setList(List<LockAdmin> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public List<LockAdmin> getList() {
		return list;
	}

	private Device device;

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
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
		ViewHolder viewholder = null;
		final LockAdmin lockAdmin = list.get(position);
		// A row and its ViewHolder are built only for a new view; a recycled convertView reuses
		// the holder cached in its tag, so findViewById runs once per row view.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.lock_admin_item, null);
			viewholder = new ViewHolder();
			viewholder.layout_root = (RelativeLayout) convertView.findViewById(R.id.layout_root);
			viewholder.idTV = (TextView) convertView.findViewById(R.id.lock_adminIDTV);
			viewholder.typeTV = (TextView) convertView.findViewById(R.id.lock_adminTypeTV);
			viewholder.nameTV = (TextView) convertView.findViewById(R.id.lock_adminNameTV);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.idTV.setText(lockAdmin.getID());
		final String type;
		// Maps the two-letter type code to a localized label, for example "FP" to the fingerprint
		// string; any other code shows "---". getType must not return null here.
		if (lockAdmin.getType().equals("PW")) {
			type = context.getResources().getString(R.string.password);
		} else if (lockAdmin.getType().equals("FP")) {
			type = context.getResources().getString(R.string.fingerprint);
		} else if (lockAdmin.getType().equals("IC")) {
			type = context.getResources().getString(R.string.ic);
		} else if (lockAdmin.getType().equals("RM")) {
			type = context.getResources().getString(R.string.remote_control);
		} else if (lockAdmin.getType().equals("DN")) {
			type = context.getResources().getString(R.string.dynamic);
		} else
			type = "---";
		viewholder.typeTV.setText(type);

		// An empty name is shown as "---"; getName must not return null, or equals throws.
		if (lockAdmin.getName().equals("")) {
			viewholder.nameTV.setText("---");
		} else {
			viewholder.nameTV.setText(lockAdmin.getName());
		}

		viewholder.layout_root.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				new DialogWithCheckType(context, new DialogWithCheckType.CallBackListener() {

					@Override
					public void callback(String str_type) {
						// "change" leads to renaming; any other string from the type dialog is
						// treated as a request to delete.
						if (str_type.equals("change")) {

							new DialogWithChangeName(context, context.getResources().getString(R.string.modity_name), new DialogWithChangeName.CallBackListener_() {

								@Override
								public void callback(String str) {

									// The save command's info map holds one entry: the entry's
									// serial id as key and the newly typed name as value.
									CMD66_EditAdditionalInfo cmd66 = new CMD66_EditAdditionalInfo();
									cmd66.act = "save";
									cmd66.id = device_id;
									Map<String, String> map = new HashMap<String, String>();
									map.put(lockAdmin.getDeviceSNID().getSnId(), str);
									cmd66.info = map;
									PublicCmdHelper.getInstance().sendCmd(cmd66);

								}
							}).show();

						} else {
							new DialogWithOkAndCancel(context, context.getResources().getString(R.string.tip), context.getResources().getString(R.string.is_del), new DialogWithOkAndCancel.DelListener() {

								@Override
								public void callbacks() {

									// The delete command carries the serial id with its current
									// stored name rather than any user input.
									CMD66_EditAdditionalInfo cmd66 = new CMD66_EditAdditionalInfo();
									cmd66.act = "delete";
									cmd66.id = device_id;
									Map<String, String> map = new HashMap<String, String>();
									map.put(lockAdmin.getDeviceSNID().getSnId(), lockAdmin.getDeviceSNID().getName());
									cmd66.info = map;
									PublicCmdHelper.getInstance().sendCmd(cmd66);

								}
							}).show();
						}

					}
				}).show();
				// Returning false reports the long press to the view system as not handled.
				return false;
			}
		});

		return convertView;
	}

	/**
	 * Holds the row's views, found once at inflation and stored as the row view's tag.
	 */
	private static class ViewHolder {

		RelativeLayout layout_root;
		TextView idTV;
		TextView typeTV;
		TextView nameTV;
	}

}
