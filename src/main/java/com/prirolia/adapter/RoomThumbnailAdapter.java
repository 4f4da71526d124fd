/*
 * Shows each Room as a thumbnail row with its name and an image sized from the screen width, and
 * reports a tap on a row to the upDataListener with that row's position. The listener must be set
 * through setUpdatalistener before any row is tapped. The context must be an Activity, because
 * getView casts it to one to read the screen width.
 */
package com.prirolia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.entity.Room;
import com.prirolia.util.Utils;

import java.util.List;

public class RoomThumbnailAdapter extends BaseAdapter {
	Context context;
	List<Room> datas;

	public RoomThumbnailAdapter(Context context, List<Room> datas) {
		this.context = context;
		this.datas = datas;
	}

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Room data = datas.get(position);

		ViewHolder v = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_room_thumbnail, null);
			v = new ViewHolder(convertView);
			convertView.setTag(v);
		} else {
			v = (ViewHolder) convertView.getTag();
		}

		ViewGroup.LayoutParams params = v.img_room_pic.getLayoutParams();
		// Sizes the image at 45% of the screen width and half that in height, a 2:1 box; on a 1080
		// px wide screen that gives 486 by 243 px.
		params.width = (int) (Utils.getScreenWidth((Activity) context) * 0.45);
		params.height = (int) (Utils.getScreenWidth((Activity) context) * 0.225);
		v.img_room_pic.setLayoutParams(params);

		// Without a bitmap, the room's resource image is shown instead.
		if (data.getRoomBitmap() == null) {
			v.img_room_pic.setImageResource(data.getResId());
		} else {
			v.img_room_pic.setImageBitmap(data.getRoomBitmap());
		}

		v.txt_room_name.setText(data.getRoomName());

		v.layout_root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports the position captured for this bind.
				updatalistener.CallBack(position);
			}
		});

		return convertView;
	}

	public class ViewHolder {
		ImageView img_room_pic;
		TextView txt_room_name;
		LinearLayout layout_root;

		public ViewHolder(View v) {
			layout_root = (LinearLayout) v.findViewById(R.id.layout_root);
			txt_room_name = (TextView) v.findViewById(R.id.tv_room_name);
			img_room_pic = (ImageView) v.findViewById(R.id.img_room_pic);
		}

	}

	public interface upDataListener {
		public void CallBack(int position);
	}

	public List<Room> getDatas() {
		return datas;
	}

	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setDatas(List<Room> datas) {
		this.datas = datas;
	}

	public upDataListener updatalistener;

	public upDataListener getUpdatalistener() {
		return updatalistener;
	}

	public void setUpdatalistener(upDataListener updatalistener) {
		this.updatalistener = updatalistener;
	}

}
