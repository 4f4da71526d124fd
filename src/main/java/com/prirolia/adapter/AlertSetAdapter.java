/*
 * Lists the alarm time windows of a lock door device: each row shows a converted start–end time
 * and an on/off switch, at a height set from outside. A tap opens Safe_AlertTimeActivity with the
 * device id and row index, a long press asks for confirmation and deletes the window, and the
 * switch flips its enabled flag. Deleting and toggling both write the list back into
 * lockDoorDevice.alarmconfig and send it in a CMD12_ModifyDevice, but only while PublicCmdHelper
 * reports a connection; otherwise a toast is shown. The list passed in is edited in place, so the
 * caller sees the same changes.
 */
package com.prirolia.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.activities.safe_setking.Safe_AlertTimeActivity;
import com.prirolia.custom_view.WiperSwitch;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.protocol.cmd.client.CMD12_ModifyDevice;
import com.prirolia.protocol.object.device.AlarmConfig;
import com.prirolia.protocol.object.device.LockDoorDevice;
import com.prirolia.util.Util;

import java.util.List;

public class AlertSetAdapter extends BaseAdapter {
	private Context context;
	private List<AlarmConfig> list;
	private LockDoorDevice lockDoorDevice;
	/**
	 * Row height applied to every row's layout params; it stays 0 until setHeight is called.
	 */
	private int height;
	/**
	 * Called after a successful delete with the updated list.
	 */
	OnAlertSetLongItemClick onAlertSetLongItemClick;

	public void setOnAlertSetLongItemClick(
			OnAlertSetLongItemClick onAlertSetLongItemClick) {
		this.onAlertSetLongItemClick = onAlertSetLongItemClick;
	}
	
	
	public AlertSetAdapter(Context context,List<AlarmConfig> list,LockDoorDevice lockDoorDevice){
		this.context = context;
		this.list = list;
		this.lockDoorDevice = lockDoorDevice;
	}
	
	public void setHeight(int height){
		this.height = height;
		 notifyDataSetChanged();	
	}
	
	public void setList(List<AlarmConfig> list){
		this.list = list;
		notifyDataSetChanged();	
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Rows report themselves disabled, so the ListView does not handle clicks; taps and long
		// presses are caught by listeners on each row's layout instead.
		return false;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.alertset_item, null);
			holder = new ViewHolder();
			holder.alertTimeTV = (TextView) convertView
					.findViewById(R.id.alertTimeTV);
			holder.switchB =  (WiperSwitch) convertView
					.findViewById(R.id.timeSwitch);
			holder.baseL = (LinearLayout) convertView
					.findViewById(R.id.alertItemL);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The height is set again on every bind because a recycled row keeps the params from its
		// previous use.
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) holder.baseL.getLayoutParams(); 
		linearParams.height = height;
		holder.baseL.setLayoutParams(linearParams);
		 
		final AlarmConfig alarmConfig = list.get(position);
		holder.switchB.setChecked(alarmConfig.enabled);
		String start = getTime(alarmConfig.start);
		String end = getTime(alarmConfig.end);
		holder.alertTimeTV.setText(start+ context.getResources().getString(R.string.to)+end);
		
		holder.baseL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,Safe_AlertTimeActivity.class);
				intent.putExtra("device_id",lockDoorDevice.id);
				// alarm_pos is the row's index in this adapter's list.
				intent.putExtra("alarm_pos",position);
				context.startActivity(intent);
						
			}
		});
		
		holder.baseL.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				final Dialog deleteDialog= new Dialog(context,R.style.dialog );
				deleteDialog.setContentView(R.layout.timer_delete_dialog);
				TextView timer_delete_cancle=(TextView)deleteDialog.findViewById(R.id.timer_delete_cancle);
				TextView timer_delete_confirm=(TextView)deleteDialog.findViewById(R.id.timer_delete_confirm);
				TextView center_context=(TextView) deleteDialog.findViewById(R.id.tv_prompt);
				timer_delete_cancle.setText(context.getResources().getString(R.string.str_cancel));
				timer_delete_confirm.setText(context.getResources().getString(R.string.str_ok));
				center_context.setText(context.getResources().getString(R.string.is_del_this_time));
				timer_delete_cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						deleteDialog.dismiss();
					}
				});
				timer_delete_confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (PublicCmdHelper.getInstance().isConnected()) {
							// Removing by object rather than by the captured position deletes the
							// right entry even if earlier deletions have shifted the indexes.
							list.remove(alarmConfig);
							lockDoorDevice.alarmconfig=list;					
							CMD12_ModifyDevice cmd12 = new CMD12_ModifyDevice(
							lockDoorDevice);
							PublicCmdHelper.getInstance().sendCmd(cmd12);
							// setList gets the same list back, so this only triggers a redraw.
							setList(list);
							
							if(onAlertSetLongItemClick!=null){
								onAlertSetLongItemClick.onLongItemClick(list);
							}
						} else {
							Util.showToast(context, context.getResources()
									.getString(R.string.er0));
						}
						deleteDialog.dismiss();
					}
				});
				deleteDialog.setCanceledOnTouchOutside(false);
				deleteDialog.show();
				// Returning true consumes the long press, so the row's click listener does not
				// also fire.
				return true;
			}
		});
		holder.switchB.setOnChangedListener(new WiperSwitch.OnChangedListener() {
			@Override
			public void OnChanged(WiperSwitch wiperSwitch, boolean CheckState) {
				alarmConfig.enabled = CheckState;				
				
				// Removing and re-adding at the same index puts back the same object, so the list
				// keeps its size and order.
				list.remove(position);
				list.add(position, alarmConfig);
				if(PublicCmdHelper.getInstance().isConnected()){
					lockDoorDevice.alarmconfig=list;					
					CMD12_ModifyDevice cmd12 = new CMD12_ModifyDevice(
					lockDoorDevice);
					PublicCmdHelper.getInstance().sendCmd(cmd12);
					setList(list);
				}else{
					Util.showToast(context, context.getResources().getString(R.string.er0));
				}	
			}
		});
		return convertView;
	}
	
	private static class ViewHolder {
		TextView alertTimeTV;
		WiperSwitch switchB;
		LinearLayout baseL;
	}
	
	public interface OnAlertSetLongItemClick{
		public void onLongItemClick(List<AlarmConfig> list);
	}
	
	/**
	 * Expects "h:m:s" with three numeric fields; fewer fields throw ArrayIndexOutOfBoundsException
	 * and non-numbers throw NumberFormatException. It subtracts GlobalData.userInfo.offset from
	 * the minutes, borrowing an hour if they go negative, then adds 8 hours and wraps at 24. For
	 * example "10:05:30" with offset 10 gives m=-5, so m=55 and h=9, then h=17, and the result is
	 * "17:55:30". Each field is padded to two digits.
	 */
	private String getTime(String time){
		String[] starts = time.split(":");
		int h = Integer.parseInt(starts[0]);
		int m = Integer.parseInt(starts[1]);
		int s = Integer.parseInt(starts[2]);
		
		// 用户时区与设备时区相差
		m = m - GlobalData.userInfo.offset;
		if(m<0){
			m=60+m;
			h--;
		}
		h = h + 8;
		if(h>=24){
			h=h-24;
		}
		String hour = h<10? "0"+h : ""+h;
		String minute = m<10? "0"+m : ""+m;
		String second = s<10? "0"+s : ""+s;
		
		return hour+":"+minute+":"+second;
	}
}
