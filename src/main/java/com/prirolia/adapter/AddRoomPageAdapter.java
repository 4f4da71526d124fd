/*
 * Supplies a ViewPager with one page per Room, each showing the room's name and picture. Pages
 * removed in destroyItem go into a reuse pool, and instantiateItem takes a view from that pool
 * before inflating a new layout, getting back the ViewHolder stored as the view's tag. A room's
 * picture is its own bitmap when it has one, otherwise a raw resource decoded by readBitMap.
 */
package com.prirolia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.entity.Room;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AddRoomPageAdapter extends PagerAdapter {
	
	private List<Room> roomList;								//房间列表
	private Context context;
	/**
	 * Pool of detached page views: destroyItem adds to it and instantiateItem takes the first
	 * entry, so paging reuses views instead of inflating one per page.
	 */
	private List<View> viewList = new ArrayList<View>();

	public AddRoomPageAdapter() {}
	
	public AddRoomPageAdapter(List<Room> roomList, Context context) {
		this.roomList = roomList;
		this.context = context;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		viewList.add(view);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewHolder holder = null;
		View view = null;
		if (viewList.isEmpty()) {
			view = LayoutInflater.from(context).inflate(R.layout.view_room_add,
					null);
			holder = new ViewHolder();
			holder.tv_room = (TextView) view.findViewById(R.id.tv_room_name);
			holder.iv_room = (ImageView) view.findViewById(R.id.iv_room1);
			holder.btn_add_device = (Button) view.findViewById(R.id.btn_add_device);
			holder.btn_modify = (Button) view.findViewById(R.id.btn_modify);
			view.setTag(holder);
		} else {
			view = viewList.remove(0);
			holder = (ViewHolder) view.getTag();
		}
		
		// Both buttons are hidden on every bind, recycled views included, so pages from this
		// adapter never show them.
		holder.btn_add_device.setVisibility(View.GONE);
		holder.btn_modify.setVisibility(View.GONE);
		
		Room room = roomList.get(position);
		holder.tv_room.setText(room.getRoomName());
		// The resource id is only used when the room carries no bitmap of its own.
		if(room.getRoomBitmap()==null){
			holder.iv_room.setImageBitmap(readBitMap(context, room.getResId()));
		}else{
			holder.iv_room.setImageBitmap(room.getRoomBitmap());
		}
		// The same view object is returned as the page key, which isViewFromObject compares by
		// identity.
		container.addView(view, 0);
		return view;
	}

	@Override
	public int getCount() {
		return roomList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	
	private class ViewHolder {

		TextView tv_room ;
		ImageView iv_room ;
		Button btn_add_device ;
		Button btn_modify ;
	}
	
	/**
	 * Decodes a raw image resource with RGB_565, which uses 2 bytes per pixel instead of the 4 of
	 * ARGB_8888, cutting memory for room pictures.
	 */
	public static Bitmap readBitMap(Context context, int resId) {  
        BitmapFactory.Options opt = new BitmapFactory.Options();  
        opt.inPreferredConfig = Bitmap.Config.RGB_565;   
        opt.inPurgeable = true;  
        opt.inInputShareable = true;  
        //获取资源图片  
        InputStream is = context.getResources().openRawResource(resId);  
        return BitmapFactory.decodeStream(is,null,opt);  
    }
}
