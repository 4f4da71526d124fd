/*
 * Builds one pager page for each Room, showing its name and image, with modify and add-device
 * buttons on every page except the last. Pages removed by the pager go into viewList, and
 * instantiateItem takes from that pool before inflating a new page. Clicks on the image or the
 * buttons all reach this adapter's onClick, which forwards them by view id to the
 * ButtonClickListener set through setItemClickEvent; that listener must be set before any click.
 * getItemPosition makes every page rebuild whenever notifyDataSetChanged runs.
 */
package com.prirolia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.entity.Room;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class RoomPageAdapter extends PagerAdapter implements View.OnClickListener {
	public Context context;

	/**
	 * Pool of page views detached in destroyItem and waiting to be reused.
	 */
	private List<View> viewList = new ArrayList<View>();

	private ButtonClickListener buttonClickListener;

	private List<Room> roomList;

	public RoomPageAdapter() {

	}

	public RoomPageAdapter(List<Room> roomList, Context context) {
		this.roomList = roomList;
		this.context = context;
	}

	public void setRoomList(List<Room> roomList) {
		this.roomList = roomList;
		notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		// Keeps the detached page for reuse instead of letting it go.
		viewList.add(view);
	}

	public void setItemClickEvent(ButtonClickListener itemClickEvent) {
		this.buttonClickListener = itemClickEvent;
	}

	@SuppressLint("NewApi")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		android.view.View view = null;
		ViewHolder viewholder = null;
		final Room room = roomList.get(position);

		// A new page is inflated only when the pool is empty; otherwise the first pooled view is
		// reused with its cached holder.
		if (viewList.isEmpty()) {
			view = LayoutInflater.from(context).inflate(R.layout.view_room, null);
			viewholder = new ViewHolder();

			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(w, h);
			viewholder.btn_modify = (Button) view.findViewById(R.id.btn_modify);
			viewholder.btn_add_device = (Button) view.findViewById(R.id.btn_add_device);
			viewholder.tv_room = (TextView) view.findViewById(R.id.tv_room_name);
			viewholder.iv_room = (ImageView) view.findViewById(R.id.iv_room1);
			view.setTag(viewholder);
		} else {
			view = viewList.remove(0);
			viewholder = (ViewHolder) view.getTag();
		}
		viewholder.tv_room.setText(room.getRoomName());
		// The resource image is used when the room has no bitmap; a bitmap also gets 2 dp of side
		// padding.
		if (room.getRoomBitmap() == null) {
			viewholder.iv_room.setImageResource(room.getResId());
		} else {
			viewholder.iv_room.setImageBitmap(room.getRoomBitmap());
			viewholder.iv_room.setPadding(dp2px(2), 0, dp2px(2), 0);
		}
		// 如果是最后一个就让修改和添加设备这两个Button不可见
		if (position == (roomList.size() - 1)) {
			viewholder.btn_add_device.setVisibility(View.INVISIBLE);
			viewholder.btn_modify.setVisibility(View.INVISIBLE);
		} else {
			viewholder.btn_add_device.setVisibility(View.VISIBLE);
			viewholder.btn_modify.setVisibility(View.VISIBLE);
			// The button listeners are attached only when the buttons are visible.
			viewholder.btn_add_device.setOnClickListener(this);
			viewholder.btn_modify.setOnClickListener(this);
		}
		viewholder.iv_room.setOnClickListener(this);
		container.addView(view, 0);
		return view;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop every page on notifyDataSetChanged and call
		// instantiateItem again, so changes from setRoomList also reach pages already created.
		return POSITION_NONE;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return roomList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public interface ButtonClickListener {
		public void dwClickImg();

		public void dwClickModify();

		public void dwClickAdd();

	}

	private class ViewHolder {
		TextView tv_room;
		Button btn_modify, btn_add_device;
		ImageView iv_room;
	}

	@Override
	public void onClick(View v) {
		// One handler serves all pages, so it cannot tell which room was clicked, and the
		// callbacks take no position.
		switch (v.getId()) {
		case R.id.iv_room1:
			this.buttonClickListener.dwClickImg();
			break;
		case R.id.btn_modify:
			this.buttonClickListener.dwClickModify();
			break;
		case R.id.btn_add_device:
			this.buttonClickListener.dwClickAdd();
			break;

		default:
			break;
		}
	}

	/**
	 * Converts dp to pixels using the display density, so 2 dp gives 4 px at density 2.0; the int
	 * cast truncates any fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
