/*
 * Lists TF-card recordings, one row showing each PlayBackBean's path; setDatas swaps the list and
 * refreshes the view.
 */
package com.prirolia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.bean.PlayBackBean;

import java.util.ArrayList;

/**
 * The recordings on a camera's TF card, one file name a row.
 */
public class TFVideoAdapter extends BaseAdapter {

	private final Context context;
	private ArrayList<PlayBackBean> list;

	public TFVideoAdapter(Context context, ArrayList<PlayBackBean> list) {
		this.context = context;
		this.list = list;
	}

	public void setDatas(ArrayList<PlayBackBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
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
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.view_text_item, parent, false);
		((TextView) convertView.findViewById(R.id.txt)).setText(list.get(position).getPath());
		return convertView;
	}
}
