/*
 * Shows the user's rooms as a grid of thumbnails headed by an "add room" tile. Tapping a room
 * reports its position over EventBus and closes with a slide-out animation, while the tile opens
 * Add_RoomActivity. initData fills roomList before findView hands it to the adapter.
 */
package com.prirolia.newsmarthome_android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.brasavik.smart.R;
import com.prirolia.adapter.RoomThumbnailAdapter;
import com.prirolia.entity.Room;
import com.prirolia.event.RoomThumbnailEvent;
import com.prirolia.global.GlobalData;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RoomThumbnailActivity extends Activity implements View.OnClickListener{
	
	Context context = RoomThumbnailActivity.this;
	GridView gridView;
	RoomThumbnailAdapter adapter;
	/**
	 * The add tile sits at index 0, followed by each room in GlobalData.rooms that is not an
	 * initial room, in its original order.
	 */
	List<Room> roomList = new ArrayList<Room>();
	ImageView img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_thumbnail);

		initData();
		findView();
	}
	public void findView(){
		gridView = (GridView) findViewById(R.id.gridView);
		img = (ImageView) findViewById(R.id.img);
		img.setOnClickListener(this);
		adapter = new RoomThumbnailAdapter(context, roomList);
		gridView.setAdapter(adapter);
		adapter.setUpdatalistener(new RoomThumbnailAdapter.upDataListener() {
			
			@Override
			public void CallBack(int index) {
				// Index 0 is the add tile; other taps are shifted down one, so tapping grid index
				// 2 posts 1, the second listed room.
				if (index>0) {
					EventBus.getDefault().post(new RoomThumbnailEvent(index-1));
					finish();
					overridePendingTransition(0, R.anim.out_to_left);
				}else {
					context.startActivity(new Intent(context, Add_RoomActivity.class));
				}
			}
		});
	}
	
	public void initData(){
		for(int i=0;i<GlobalData.rooms.size();i++){
			Room room = GlobalData.rooms.get(i);
			if(!room.isInitialRoom()){
				roomList.add(room);
			}
		}
		
		// A placeholder Room built from the add-room drawable and label with an empty list;
		// inserting it at 0 moves every real room up one position.
		Room addRoom = new Room(R.drawable.img_add_room, null, context.getResources().getString(R.string.add_room), new ArrayList(), true);
		roomList.add(0, addRoom);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img:
			onBackPressed();
			break;

		default:
			break;
		}
		
	}
	@Override  
    public void onBackPressed() {  
        super.onBackPressed();  
        // Closing plays out_to_left, the same animation used after picking a room.
        finish();	
		overridePendingTransition(0, R.anim.out_to_left);
    }
	
	
}
