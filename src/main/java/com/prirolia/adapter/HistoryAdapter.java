/*
 * Renders each history Row of one Device as a timeline entry and lets the user delete an entry by
 * long press. getView picks a decoder from device.type (22, 26, 21 or 25): it casts row.data to
 * SafeKindInfo or GateHistory and maps status codes or devdata bytes to an icon, a resource text
 * and a colour. It also formats the time from row.key. The timeline connectors depend on the row's
 * position in list. Deletion goes through a confirm dialog that sends a CMD64_AddHistoryInfo with
 * action "delete" through the shared PublicCmdHelper instance, while the list itself is only
 * replaced through setList.
 */
package com.prirolia.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.bean.DeviceSNID;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.protocol.cmd.client.CMD64_AddHistoryInfo;
import com.prirolia.protocol.history.object.GateHistory;
import com.prirolia.protocol.history.object.SafeKindInfo;
import com.prirolia.protocol.object.HistoryJson;
import com.prirolia.protocol.object.Row;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.util.Util;
import com.prirolia.util.Utils;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {
	/**
	 * Rows in display order; may be null, which getCount reports as zero rows. The whole list is
	 * replaced by setList.
	 */
	private List<Row> list;
	private Context context;
	/**
	 * Its type field chooses how every row's data is cast and decoded, and its id keys the
	 * GlobalData.SNID lookup and the delete request.
	 */
	private Device device;
	public HistoryAdapter(Context context, List<Row> list, Device device) {
		this.context = context;
		this.list = list;
		this.device = device;
	}

	/**
	 * Stores the given list reference and triggers a redraw of all rows.
	 */
	public void setList(List<Row> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Returning false for every position keeps list rows from being selectable or clickable; the
	 * only interaction is the long-click listener set on each row's inner layout in getView.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {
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
 
	/**
	 * Reuses convertView when given, reading its ViewHolder from the tag, then rebinds the
	 * connectors, status, time and long-click listener for this position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.history_item, null);
			holder = new ViewHolder();
			holder.statusTV = (TextView) convertView.findViewById(R.id.history_statusTV);
			holder.timeTV = (TextView) convertView.findViewById(R.id.history_timeTV);
			holder.statusIM = (ImageView) convertView.findViewById(R.id.history_statusIM);
			holder.upLine = (ImageView) convertView.findViewById(R.id.upLine);
			holder.downLine = (ImageView) convertView.findViewById(R.id.downLine);
			holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.historyItemL);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Row row = list.get(position);
		// Connector lines: the first row hides the line above, the last hides the line below, and
		// the others show both. A one-item list matches position 0 first, so its lower line stays
		// visible.
		if (position == 0) {
			holder.upLine.setVisibility(View.INVISIBLE);
			holder.downLine.setVisibility(View.VISIBLE);
		} else if (position == list.size()-1) {
			holder.upLine.setVisibility(View.VISIBLE);
			holder.downLine.setVisibility(View.INVISIBLE);
		} else {
			holder.upLine.setVisibility(View.VISIBLE);
			holder.downLine.setVisibility(View.VISIBLE);
		}
	
		//气体传感器
		if (device.type == 22) {
			// Gas sensor: status 0x8080 gives the red icon and harmful_gas_excess text; any other
			// status gives the blue icon and normal_gas_environment.
			SafeKindInfo safeKindInfo = (SafeKindInfo) row.data;
			if (safeKindInfo.status == 0x8080) {
				holder.statusIM.setImageResource(R.drawable.red_circle);
				holder.statusTV.setText(context.getResources().getString(R.string.harmful_gas_excess));
				holder.statusTV.setTextColor(Color.parseColor("#fe4d67"));
			} else {
				holder.statusIM.setImageResource(R.drawable.blue_circle);
				holder.statusTV.setText(context.getResources().getString(R.string.normal_gas_environment));
				holder.statusTV.setTextColor(Color.parseColor("#39a148"));
			}
		}
		//智能网关
		else if (device.type == 26) {
			String data = "";
			String data2 = "";
			GateHistory gateHistory = (GateHistory) row.data;
			// Gateway rows are decoded only when devdata is exactly 16 characters: the first 4
			// select the sensor kind and the last 4 the event. For example "0002000000008080"
			// gives data "0002" and data2 "8080", so the row shows the red icon and water_excess.
			// Other lengths leave the status views untouched.
			if (gateHistory.devdata != null && gateHistory.devdata.length() == 16) {
				data = gateHistory.devdata.substring(0, 4);
				data2 = gateHistory.devdata.substring(12);
				if (data2.equals("8080")) {
					holder.statusIM.setImageResource(R.drawable.red_circle);
					if (data.equals("0001")) {
						holder.statusTV.setText(context.getResources().getString(R.string.has_detection_people));
					} else if (data.equals("0002")) {
						holder.statusTV.setText(context.getResources().getString(R.string.water_excess));		
					} else if (data.equals("0003")) {
						holder.statusTV.setText(context.getResources().getString(R.string.harmful_gas_excess));
					}
					holder.statusTV.setTextColor(Color.parseColor("#fe4d67"));
				} else if (data2.equals("4040")) {
					holder.statusIM.setImageResource(R.drawable.red_circle);
					if (data.equals("0001")) {
						holder.statusTV.setText(context.getResources().getString(R.string.violent_disassembly));
					} else if (data.equals("0002")) {
						//水浸
					} else if (data.equals("0003")) {
						//气体
					}
					holder.statusTV.setTextColor(Color.parseColor("#fe4d67"));
				} else if (data2.equals("2020")){
					holder.statusIM.setImageResource(R.drawable.red_circle);
					holder.statusTV.setText(context.getResources().getString(R.string.ele_dre));
					holder.statusTV.setTextColor(Color.parseColor("#fe4d67"));
				} else if(data2.equals("8000")) {
					holder.statusIM.setImageResource(R.drawable.blue_circle);
					holder.statusTV.setTextColor(Color.parseColor("#39a148"));
					if (data.equals("0001")) {
						//入侵报警
					} else if (data.equals("0002")) {
						//水浸
						holder.statusTV.setText(context.getResources().getString(R.string.water_normal));
					} else if (data.equals("0003")) {
						//正常气体
						holder.statusTV.setText(context.getResources().getString(R.string.normal_gas_environment));
					}
				}
			}
		} else if (device.type == 21) {			//门磁传感器
			// Door sensor follows the gas sensor scheme: 0x8080 shows open_the_door in red, any
			// other status close_the_door in blue.
			SafeKindInfo safeKindInfo = (SafeKindInfo) row.data;
			if (safeKindInfo.status == 0x8080) {
				holder.statusIM.setImageResource(R.drawable.red_circle);
				holder.statusTV.setText(context.getResources().getString(R.string.open_the_door));
				holder.statusTV.setTextColor(Color.parseColor("#fe4d67"));
			} else {
				holder.statusTV.setText(context.getResources().getString(R.string.close_the_door));
				holder.statusIM.setImageResource(R.drawable.blue_circle);
				holder.statusTV.setTextColor(Color.parseColor("#39a148"));
			}
		} else if (device.type == 25) {			//智慧无门锁
			// Lock rows: devdata is turned into bytes with Util.hexStringToBytes, and the name
			// lookup list is the SNID entry stored in GlobalData for this device id, which may be
			// null.
			GateHistory gateHistory = (GateHistory) row.data;
			if (gateHistory.devdata != null) {
				byte[] byteData = Util.hexStringToBytes(gateHistory.devdata);
				List<DeviceSNID> list = GlobalData.SNID.get(device.id);
				// A 16-byte record is decoded by field: bytes 2-5 give sn, bytes 6-7 give id, byte
				// 8 the open method, and byte 9 being zero marks a failed open. Bytes 10, 12 and
				// 14 are read only when bytes 8 and 9 are both zero.
				if (byteData.length == 16) {
					byte[] byteId = new byte[2];
					byteId[0] = byteData[6];
					byteId[1] = byteData[7];
					byte[] bytSn = new byte[4];
					bytSn[0] = byteData[2];
					bytSn[1] = byteData[3];
					bytSn[2] = byteData[4];
					bytSn[3] = byteData[5];
					String id = Util.bytesToHexString(byteId);
					String sn = Util.bytesToHexString(bytSn);
					String notName = "";
					// The first SNID entry whose snId contains the sn hex and whose fourth
					// "_"-separated field from Utils.stringAnalytical equals the id hex supplies
					// the display name; without a match, the open method's own name is used.
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getSnId().contains(sn) && Utils.stringAnalytical(list.get(i).getSnId(), "_")[3].equals(id)) {
								notName = list.get(i).getName();
								break;
							}
						}
					}
					// The & 0xff mask is needed because a byte is signed: 0x80 reads as -128 and
					// would never equal 128. Values 8, 4, 2 and 1 fit in a signed byte, so later
					// branches compare directly. Each branch tests equality with one value, so a
					// byte with several bits set matches none of them.
					if ((byteData[8] & 0xff) == 128) {// 指纹
						if ("".equals(notName)) {
							notName = context.getResources().getString(R.string.fingerprint);
						}
						// The name-plus-opendoor text is written first and replaced by
						// open_the_door_to_fail when byte 9 is zero; e.g. byte 8 0x80 with byte 9
						// 0x00 shows the failure text in red.
						holder.statusTV.setText(notName + context.getResources().getString(R.string.opendoor));
						// 是否开门成功
						if (byteData[9] == 0) {
							holder.statusTV.setText(context.getResources().getString(R.string.open_the_door_to_fail));
						}
						holder.statusIM.setImageResource(R.drawable.red_circle);
						holder.statusTV.setTextColor(Color.parseColor("#fe4d67"));

					} else if ((byteData[8] & 0xff) == 64 ) {// 密码
						if ("".equals(notName)) {
							notName = context.getResources().getString(R.string.password);
						}
						holder.statusTV.setText(notName + context.getResources().getString(R.string.opendoor));
						if (byteData[9] == 0) {
							holder.statusTV.setText(context.getResources().getString(R.string.open_the_door_to_fail));
						}
						holder.statusIM.setImageResource(R.drawable.red_circle);
						holder.statusTV.setTextColor(Color.parseColor("#fe4d67"));

					} else if ((byteData[8] & 0xff) == 32) {// IC卡
						if ("".equals(notName)) {
							notName = context.getResources().getString(R.string.ic);
						}
						holder.statusTV.setText(notName + context.getResources().getString(R.string.opendoor));
						if (byteData[9] == 0) {
							holder.statusTV.setText(context.getResources().getString(R.string.open_the_door_to_fail));
						}
						holder.statusIM.setImageResource(R.drawable.red_circle);
						holder.statusTV.setTextColor(Color.parseColor("#fe4d67"));

					} else if ((byteData[8] & 0xff) == 16) {// 钥匙
						if ("".equals(notName)) {
							notName = context.getResources().getString(R.string.key);
						}
						holder.statusTV.setText(notName + context.getResources().getString(R.string.opendoor));
						if (byteData[9] == 0) {
							holder.statusTV.setText(context.getResources().getString(R.string.open_the_door_to_fail));
						}
						holder.statusIM.setImageResource(R.drawable.red_circle);
						holder.statusTV.setTextColor(Color.parseColor("#fe4d67"));

					} else if (byteData[8] == 8) {// 远程
						if ("".equals(notName)) {
							notName = context.getResources().getString(R.string.long_range);
						}
						holder.statusTV.setText(notName + context.getResources().getString(R.string.opendoor));
						if (byteData[9] == 0) {
							holder.statusTV.setText(context.getResources().getString(R.string.open_the_door_to_fail));
						}
						holder.statusIM.setImageResource(R.drawable.red_circle);
						holder.statusTV.setTextColor(Color.parseColor("#fe4d67"));
					} else if (byteData[8] == 4) {// 遥控
						if ("".equals(notName)) {
							notName = context.getResources().getString(R.string.remote_control);
						}
						holder.statusTV.setText(notName + context.getResources().getString(R.string.opendoor));
						holder.statusIM.setImageResource(R.drawable.red_circle);
						holder.statusTV.setTextColor(Color.parseColor("#fe4d67"));
					} else if (byteData[8] == 2) {// 动态密码
						if ("".equals(notName)) {
							notName = context.getResources().getString(R.string.dynamic_password);
						}
						holder.statusTV.setText(notName + context.getResources().getString(R.string.opendoor));
						if (byteData[9] == 0) {
							holder.statusTV.setText(context.getResources().getString(R.string.open_the_door_to_fail));
						}
						holder.statusIM.setImageResource(R.drawable.red_circle);
						holder.statusTV.setTextColor(Color.parseColor("#fe4d67"));
					} else if ((byteData[8]) == 1) {// 设置动态密码
						// Setting a dynamic password shows set_dynamic_password in blue for any
						// byte 9 value.
						holder.statusTV.setText(context.getResources().getString(R.string.set_dynamic_password));
						if (byteData[9] == 0) {
							holder.statusTV.setText(context.getResources().getString(R.string.set_dynamic_password));
						}
						holder.statusIM.setImageResource(R.drawable.blue_circle);
						holder.statusTV.setTextColor(Color.parseColor("#39a148"));

					} else if (byteData[8] == 0 && byteData[9] == 0) {

						// With bytes 8 and 9 both zero, byte 14 carries an alarm or door event,
						// tested one value at a time; value 2 is a red doorbell and value 1 a blue
						// door close.
						if ((byteData[14] & 0xff) == 128) {// 劫持报警
							holder.statusTV.setText(context.getResources().getString(R.string.hijack_alarm));
							holder.statusIM.setImageResource(R.drawable.red_circle);
							holder.statusTV.setTextColor(Color.parseColor("#fe4d67"));

						} else if ((byteData[14] & 0xff) == 64) {// 胁迫报警
							holder.statusTV.setText(context.getResources().getString(R.string.under_pressure_alarm));
							holder.statusIM.setImageResource(R.drawable.red_circle);
							holder.statusTV.setTextColor(Color.parseColor("#fe4d67"));

						} else if ((byteData[14] & 0xff) == 32) {// 锁破坏报警
							holder.statusTV.setText(context.getResources().getString(R.string.lock_alarm));
							holder.statusIM.setImageResource(R.drawable.red_circle);
							holder.statusTV.setTextColor(Color.parseColor("#fe4d67"));

						} else if ((byteData[14] & 0xff) == 16) {// 非法钥匙报警
							holder.statusTV.setText(context.getResources().getString(R.string.illegal_key_alarm));  
							holder.statusIM.setImageResource(R.drawable.red_circle);
							holder.statusTV.setTextColor(Color.parseColor("#fe4d67"));

						} else if ((byteData[14] & 0xff) == 8) {// 非法上锁报警
							holder.statusTV.setText(context.getResources().getString(R.string.illegal_lock_alarm));
							holder.statusIM.setImageResource(R.drawable.red_circle);
							holder.statusTV.setTextColor(Color.parseColor("#fe4d67"));

						} else if ((byteData[14] & 0xff) == 4) {// 门没关阻报警
							holder.statusTV.setText(context.getResources().getString(R.string.door_did_not_close_alarm));
							holder.statusIM.setImageResource(R.drawable.red_circle);
							holder.statusTV.setTextColor(Color.parseColor("#fe4d67"));

						} else if (byteData[14] == 2) {// 门铃
							holder.statusTV.setText(context.getResources().getString(R.string.doorbell));
							holder.statusIM.setImageResource(R.drawable.red_circle);
							holder.statusTV.setTextColor(Color.parseColor("#fe4d67"));

						} else if (byteData[14] == 1) {// 关门
							holder.statusTV.setText(context.getResources().getString(R.string.closedoor));
							holder.statusIM.setImageResource(R.drawable.blue_circle);
							holder.statusTV.setTextColor(Color.parseColor("#39a148"));

						} else if (byteData[14] == 0 && byteData[12] == 0 && byteData[10] == 0) {
							// Bytes 14, 12 and 10 all zero are shown as function_operation in
							// blue.
							holder.statusTV.setText(context.getResources().getString(R.string.function_operation));
							holder.statusIM.setImageResource(R.drawable.blue_circle);
							holder.statusTV.setTextColor(Color.parseColor("#39a148"));
						} else if (((byteData[10] & 0xff) >= 1)) {// 添加用户
							// Byte 10 from 1 to 255 (read unsigned) means user_registration. The
							// remaining case, byte 10 zero with byte 12 nonzero or byte 14 holding
							// an unlisted value, means user_log_off in red.
							holder.statusTV.setText(context.getResources().getString(R.string.user_registration));
							holder.statusIM.setImageResource(R.drawable.blue_circle);
							holder.statusTV.setTextColor(Color.parseColor("#39a148"));

						} else {//删除用户
							holder.statusTV.setText(context.getResources().getString(R.string.user_log_off));
							holder.statusIM.setImageResource(R.drawable.red_circle);
							holder.statusTV.setTextColor(Color.parseColor("#fe4d67"));

						}

					}
				} else {
					// Lock records that do not decode to 16 bytes show pwd_open_door.
					holder.statusTV.setText(context.getResources().getString(R.string.pwd_open_door));
				}
			}

		}

		// row.key is split on a space; with exactly two parts, the second is split on ':' and its
		// first two fields are shown, so "x 09:30:15" displays "09:30". Other keys leave timeTV
		// unchanged.
		String[] yearMonth = row.key.split(" ");
		if (yearMonth.length == 2) {
			String[] hour = yearMonth[1].split(":");
			holder.timeTV.setText(hour[0] + ":" + hour[1]);
		}
		// A new listener is set on each bind, so the dialog acts on the final row captured for
		// this position.
		holder.linearLayout.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				// The dialog is built on each long press from timer_delete_dialog with the dialog
				// style; touches outside it do not close it.
				final Dialog deleteDialog = new Dialog(context, R.style.dialog);
				deleteDialog.setContentView(R.layout.timer_delete_dialog);
				TextView timer_delete_cancle = (TextView) deleteDialog.findViewById(R.id.timer_delete_cancle);
				TextView timer_delete_confirm = (TextView) deleteDialog.findViewById(R.id.timer_delete_confirm);
				TextView center_context = (TextView) deleteDialog.findViewById(R.id.tv_prompt);
				timer_delete_cancle.setText(context.getResources().getString(R.string.str_cancel));
				timer_delete_confirm.setText(context.getResources().getString(R.string.str_ok));
				center_context.setText(context.getResources().getString(R.string.is_delet_record));
				timer_delete_cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						deleteDialog.dismiss();
					}
				});
				timer_delete_confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The delete request is sent only while PublicCmdHelper reports a
						// connection; otherwise er0 is toasted. The list is not changed here, so
						// the row stays until setList supplies a new one. The dialog is dismissed
						// in both cases.
						if (PublicCmdHelper.getInstance().isConnected()) {
							// HistoryJson gets an empty first argument, the device id and the
							// row's key and data; CMD64 also receives the row's logid and the
							// action "delete".
							HistoryJson historyJson = new HistoryJson("", device.id, row.key, row.data);
							CMD64_AddHistoryInfo cmd64 = new CMD64_AddHistoryInfo(row.logid,
									"delete", historyJson, row.data);
							PublicCmdHelper.getInstance().sendCmd(cmd64);
						} else {
							Util.showToast(context, context.getResources().getString(R.string.er0));
						}
						deleteDialog.dismiss();
					}
				});
				deleteDialog.setCanceledOnTouchOutside(false);
				deleteDialog.show();
				// Returning true consumes the long press.
				return true;
			}
			
		});
		return convertView;
	}

	/**
	 * Caches a row's child views on the inflated view's tag so rebinding skips findViewById.
	 */
	private static class ViewHolder {
		ImageView statusIM;
		TextView statusTV;
		TextView timeTV;
		ImageView upLine;
		ImageView downLine;
		LinearLayout linearLayout;
	}
}
