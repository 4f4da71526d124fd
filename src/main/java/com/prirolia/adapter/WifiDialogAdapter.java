/*
 * Shows one row per Power entry with its way number and a pair of open and close buttons that act
 * as a two-state choice. A click writes the new state straight into that list entry's on field and
 * reports the position and state through UpListener. The listener must be set before the first
 * click, because both click handlers call it without a check.
 */
package com.prirolia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.protocol.object.Power;

import java.util.List;

public class WifiDialogAdapter extends BaseAdapter {
	Context context;
	List<Power> datas;
	/**
	 * When true, rows start with neither button selected, because the stored on state is not
	 * applied.
	 */
	Boolean isNew;
	public UpListener upListener;

	public UpListener getUpListener() {
		return upListener;
	}

	public void setUpListener(UpListener upListener) {
		this.upListener = upListener;
	}

	public WifiDialogAdapter(Context context, List<Power> datas, Boolean isNew) {
		super();
		this.context = context;
		this.datas = datas;
		this.isNew = isNew;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	/**
	 * Returns the position itself rather than the Power entry.
	 */
	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder1;
		final Power data  = datas.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_wifi_item, null);
			holder1 = new ViewHolder(convertView);
			convertView.setTag(holder1);
		} else {
			// 通过getTag取出与convertView绑定的ViewHolder
			holder1 = (ViewHolder) convertView.getTag();
		}
		holder1.txt_name.setText(data.way + context.getResources().getString(R.string.road));
		// When isNew is true, a recycled row keeps whatever selection it showed before.
		if (!isNew && data != null) {
			if(data.on){
				holder1.btn_open.setSelected(true);
				holder1.btn_close.setSelected(false);
			}else{
				holder1.btn_open.setSelected(false);
				holder1.btn_close.setSelected(true);
			}
		}
		 
		// Both click handlers are rebound on every bind, so a recycled row always changes the
		// Power entry and the position it currently shows.
		holder1.btn_open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				holder1.btn_open.setSelected(true);
				holder1.btn_close.setSelected(false);
				 data.on = true;
				upListener.CallBack(position,data.on);
			}
		});
		holder1.btn_close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						holder1.btn_open.setSelected(false);
						holder1.btn_close.setSelected(true);
						data.on = false;
						upListener.CallBack(position,data.on);
					}
				});

		return convertView;

	}

	public class ViewHolder {
		TextView txt_name;
		Button btn_open;
		Button btn_close;

		public ViewHolder(View view) {
			txt_name = (TextView) view.findViewById(R.id.txt_name);
			btn_open = (Button) view.findViewById(R.id.btn_open);
			btn_close = (Button) view.findViewById(R.id.btn_close);
		}
	}

	public interface UpListener {
		void CallBack(int position,Boolean isOn);
	}
}
