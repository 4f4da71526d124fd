/*
 * Activity for adding a room: the user swipes through six default room pictures in a ViewPager,
 * picks a name from a wheel popup, and sends an "add" group command to the server. The wheel lists
 * type-plus-number names not yet used by existing rooms, plus a final custom entry that opens a
 * dialog for free text. When the server's reply arrives in receiveCMD69, a Room is built from
 * fields filled earlier (ResId from the page, roomName from the save click), its picture is cached
 * and written as a JPEG, and it is saved on a background thread. The handler then toasts and
 * returns to MainActivity.
 */
package com.brasavik.newsmarthome_android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brasavik.adapter.AddRoomPageAdapter;
import com.brasavik.entity.Room;
import com.brasavik.global.GlobalData;
import com.brasavik.network.PublicCmdHelper;
import com.brasavik.popwindow.NameListWindow;
import com.brasavik.smart.R;
import com.brasavik.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.protocol.cmd.client.CMD68_EditGroup;
import com.prirolia.protocol.cmd.server.CMD69_ServerEditGroyp;
import com.prirolia.protocol.object.GroupInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/*
 * 添加房间
 */
public class Add_RoomActivity extends ParActivity implements View.OnClickListener,OnWheelChangedListener,PopupWindow.OnDismissListener {

	Context context = this;

	private ImageView img_return;
	private TextView tv_save;
	private ViewPager add_room_viewpager;
	private TextView add_room_et_roomname;
	private AddRoomPageAdapter addRoomPageAdapter;
	/**
	 * The six default rooms shown as pages; a page's index is also the type index used by
	 * numofRoom, so the list order must match its switch cases.
	 */
	private List<Room> roomList;
	/**
	 * Wheel entries for the current page, rebuilt on each tap of the name field; onChanged and
	 * onDismiss index into it by the wheel's current item, so it must be set before the popup is
	 * shown.
	 */
	private String[] room_name;
	/**
	 * The room built in receiveCMD69; the background save thread reads this field, not a local
	 * copy.
	 */
	private Room room;
	/**
	 * Same map as GlobalData.roomHashMap, taken in initData, so entries added elsewhere are
	 * visible here.
	 */
	private LinkedHashMap<String,Room> roomHashMap = null;
	/**
	 * Index of the selected page, 0 to 5, passed to numofRoom to pick the room type.
	 */
	private int currentPager;
	private NameListWindow listWindow;
	/**
	 * Drawable of the selected page, read when the server reply arrives to set the new room's
	 * picture and write its file.
	 */
	private int ResId;
	private File tempFile2;
	private ArrayWheelAdapter<String> adapter;
    private Dialog change_timerDialog;
	/**
	 * Trimmed name read at save time; receiveCMD69 uses this value, so the name sent is the one
	 * stored.
	 */
	private String roomName;
	/**
	 * Page tracking is paired: onPageStart here and onPageEnd in onPause use the same page name so
	 * the analytics agent can match them.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("添加房间"); //统计页面
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("添加房间"); 
		MobclickAgent.onPause(context);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_room);
		findView();
		setListener();
		initData();
	}

	/**
	 * Must run after findView, since it configures the pager found there; it also seeds ResId with
	 * the first page's drawable because onPageSelected does not fire for the initial page.
	 */
	private void initData() {
		roomList = new ArrayList<Room>();
		Room defaultRoom0 = new Room(R.drawable.img_room_bedroom, null, "默认卧室");
		Room defaultRoom1 = new Room(R.drawable.img_room_balcony, null, "默认阳台");
		Room defaultRoom2 = new Room(R.drawable.img_room_kitchen, null, "默认厨房");
		Room defaultRoom3 = new Room(R.drawable.img_room_living, null, "默认客厅");
		Room defaultRoom4 = new Room(R.drawable.img_room_restaunt, null, "默认餐厅");
		Room defaultRoom5 = new Room(R.drawable.img_studyroom, null, "默认书房");
		roomList.add(defaultRoom0);
		roomList.add(defaultRoom1);
		roomList.add(defaultRoom2);
		roomList.add(defaultRoom3);
		roomList.add(defaultRoom4);
		roomList.add(defaultRoom5);
		roomHashMap = GlobalData.roomHashMap;
		ResId = defaultRoom0.getResId();
		addRoomPageAdapter = new AddRoomPageAdapter(roomList, this);
		// Keeps up to three pages on each side alive, so with six pages almost all stay built
		// while swiping.
		add_room_viewpager.setOffscreenPageLimit(3);
		// Converts the 6dp gap to pixels for the current screen; see dp2px.
		add_room_viewpager.setPageMargin(dp2px(6));
		add_room_viewpager.setAdapter(addRoomPageAdapter);
		add_room_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int position) {
				// The name is cleared on page change because wheel suggestions depend on the room
				// type, so a name picked for one type must not be saved with another type's
				// picture.
				currentPager = position;
				add_room_et_roomname.setText("");
				add_room_et_roomname.setHint("点击选择房间名");
				ResId = roomList.get(position).getResId();
			}
		});
	}

	/**
	 * Only binds views; it must run before setListener, which attaches listeners to these fields.
	 */
	private void findView() {
		add_room_et_roomname = (TextView) findViewById(R.id.add_room_et_roomname);
		add_room_viewpager = (ViewPager) findViewById(R.id.add_room_viewpager);
		img_return = (ImageView) findViewById(R.id.img_return);
    	tv_save = (TextView) findViewById(R.id.tv_save);
	}

	private void setListener() {
		img_return.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		add_room_et_roomname.setOnClickListener(this);
		// The popup is created once and reused; its wheel reports changes to onChanged and its
		// closing to onDismiss in this activity.
		listWindow = new NameListWindow(context);
		listWindow.myWheel.addChangingListener(this);
		listWindow.setOnDismissListener(this);
		
	}
	/**
	 * Each branch hides the soft keyboard first, using the name field's window token, before
	 * leaving or sending.
	 */
	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.img_return:
			imm.hideSoftInputFromWindow(add_room_et_roomname.getWindowToken(), 0);
			finish();
			break;
		case R.id.tv_save:
			imm.hideSoftInputFromWindow(add_room_et_roomname.getWindowToken(), 0);
			// Trimmed so names that differ only by surrounding spaces count as equal and a blank
			// entry becomes empty.
			roomName = add_room_et_roomname.getText().toString().trim();
			if (roomName != null) {
				// Checks run in order: an existing key, then the room count, then emptiness; the
				// first failure shows its toast and nothing is sent.
				if (roomHashMap.containsKey(roomName)) {
					Util.showToast(context,context.getResources().getString(R.string.room_existence));
					return;
				} else if (GlobalData.rooms != null && GlobalData.rooms.size() > 10) {
					Util.showToast(context,context.getResources().getString(R.string.room_total));
					return;
				} else if (TextUtils.isEmpty(roomName)) {
					Util.showToast(context,context.getResources().getString(R.string.room_name_not_null));
					return;
				}
				// The request carries one GroupInfo with a null id and the chosen name; the id
				// comes back in the server's reply handled by receiveCMD69.
				List<GroupInfo> groupList = new ArrayList<GroupInfo>();
				groupList.add(new GroupInfo(null, roomName, 0));
				CMD68_EditGroup cmd68 = new CMD68_EditGroup("add", groupList);
				PublicCmdHelper.getInstance().sendCmd(cmd68);
			}
			break;
		case R.id.add_room_et_roomname:
			// Rebuilt on every tap so the list reflects the current page and any rooms added since
			// the last tap.
			room_name = numofRoom(currentPager);
			adapter = new ArrayWheelAdapter<String>(context, room_name);
			listWindow.setData(adapter);
			// A second tap while the popup is open closes it; otherwise it opens at the bottom of
			// the room_msg view.
			if(listWindow != null && listWindow.isShowing())
			{
				listWindow.dismiss();
			}else
			{
				if (listWindow != null)
					listWindow.showAtLocation((View) findViewById(R.id.room_msg), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		}
	}
	/*添加房间服务器回应
	 */
	@Override
	public void receiveCMD69(Message msg) {
		// Only "add" replies are handled, and only the first returned group is used; its groupid
		// becomes the new room's id and map key.
		CMD69_ServerEditGroyp cmd09 = (CMD69_ServerEditGroyp) msg.obj;
		if (cmd09.act.equals("add")) {
			GroupInfo groupInfo = cmd09.groups.get(0);
			room = new Room();
			// ResId and roomName are read from fields set by the page selection and the save
			// click, not from the reply.
			room.setResId(ResId);
			room.setRoomName(roomName);
			room.setInitialRoom(false);
			room.setId(groupInfo.groupid);
			// Must run after room is assigned, since it stores the bitmap into this room object.
			resId2bitMap2File(groupInfo.groupid, ResId);
			GlobalData.roomHashMap.put(groupInfo.groupid, room);
			// Database work runs off the main thread; it ends by posting message 1 so the toast
			// and navigation happen on the handler's thread.
			new Thread(new Runnable() {
				public void run() {
					// The second argument is the stored phone number with a fixed suffix appended.
					dbHelper.saveRoom(room, sPreferenceUtil.getPhone() + "%20000");
					dbHelper.close();
					newHandler.sendEmptyMessage(1);
				}
			}).start();
		}
	}
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views and start activities.
	 */
	Handler newHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
					Util.showToast(context,context.getResources().getString(R.string.save_success));
					// FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity on the task and
					// closes the activities above it, this one included.
					startActivity(new Intent(Add_RoomActivity.this,MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Scales by screen density: for example 6dp on a density of 2.0 gives 12 pixels; the result is
	 * truncated to an int.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	/**
	 * Writes the chosen room image as JPEG at quality 50 to BrasaVik/photo/<groupid>.jpeg on
	 * external storage, creating the directory if needed. It also caches the bitmap in room and in
	 * GlobalData.roomBitMap. If the file cannot be opened, the bitmap is still cached and no file
	 * is written.
	 */
	private void resId2bitMap2File(String groupid, int resId) {
		tempFile2 =  new File(Environment.getExternalStorageDirectory()+"/BrasaVik/photo", groupid+".jpeg");
		// The parent directories are created only when the target file is absent; if the file
		// already exists its directory must exist too.
		if (!tempFile2.exists()) {
			File vDirPath = tempFile2.getParentFile();
			vDirPath.mkdirs();
		}
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(tempFile2));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		// The bitmap is cached before the stream check so the room has a picture even when the
		// file could not be opened.
		Bitmap bitMap = Util.getEconomizeBitmap(context, resId);
		room.setRoomBitmap(bitMap);
		GlobalData.roomBitMap.put(groupid, bitMap);
		if (bos != null) {
			// Compressing writes through the buffered stream; flush and close then push the bytes
			// to the file.
			bitMap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
			try {
				bos.flush();
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Returns a copy of the bitmap with corners rounded by roundPX pixels, or the input bitmap
	 * itself if any step throws.
	 */
	public Bitmap GetRoundedCornerBitmap(Bitmap bitmap, int roundPX) {
        Bitmap roundCornerBitmap = null;
        try {
            roundCornerBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundCornerBitmap);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            float roundPx = roundPX;
            paint.setAntiAlias(true);
            // Starts from a fully transparent canvas, so everything outside the rounded rectangle
            // stays clear.
            canvas.drawARGB(0, 255, 255, 255);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            // SRC_IN keeps source pixels only where the white rounded rectangle is already drawn,
            // which cuts the bitmap to that shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, src, rect, paint);
        } catch (Exception e) {
        	roundCornerBitmap = bitmap;
        }
        return roundCornerBitmap;
    }
	/*
	 * wheel dialog
	 */
	private String[] numofRoom(int currentPager) {
		// Marks which ordinals one to nine are already used by rooms of this page's type, then
		// builds the wheel list from the rest. A page index outside 0 to 5 returns null.
		String[] room_num = null;
		// Index i stands for ordinal i+1, matching the strings one to nine.
		boolean[] num_flag = new boolean[9];
		String roomTypeName = null;
		switch (currentPager) {
			case 0:
				roomTypeName = context.getResources().getString(R.string.bedroom);
				// A room counts for this type when its name contains the type string; within that,
				// the first ordinal string found in the name wins, so each room marks at most one
				// flag.
				for (int i = 0; i < GlobalData.rooms.size(); i++) {	
					if (GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.bedroom))) {
						if (GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.one))) {
							num_flag[0]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.two))){
							num_flag[1]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.three))){
							num_flag[2]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.four))){
							num_flag[3]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.fiv))){
							num_flag[4]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.six))){
							num_flag[5]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.seven))){
							num_flag[6]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.eight))){
							num_flag[7]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.nine))){
							num_flag[8]=true;
						}
					}			
				}
				room_num = getRoom_num(room_num, num_flag, roomTypeName);
				break;
			case 1:
				roomTypeName = context.getResources().getString(R.string.balcony);
				for (int i = 0; i < GlobalData.rooms.size(); i++) {	
					if (GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.balcony))) {
						if (GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.one))) {
							num_flag[0]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.two))){
							num_flag[1]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.three))){
							num_flag[2]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.four))){
							num_flag[3]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.fiv))){
							num_flag[4]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.six))){
							num_flag[5]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.seven))){
							num_flag[6]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.eight))){
							num_flag[7]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.nine))){
							num_flag[8]=true;
						}
					}		
				}
				room_num = getRoom_num(room_num, num_flag, roomTypeName);
				break;
			case 2:
				roomTypeName = context.getResources().getString(R.string.kitchen);
				for (int i = 0; i < GlobalData.rooms.size(); i++) {	
					if (GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.kitchen))) {
						if (GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.one))) {
							num_flag[0]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.two))){
							num_flag[1]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.three))){
							num_flag[2]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.four))){
							num_flag[3]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.fiv))){
							num_flag[4]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.six))){
							num_flag[5]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.seven))){
							num_flag[6]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.eight))){
							num_flag[7]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.nine))){
							num_flag[8]=true;
						}
					}	
				}
				room_num = getRoom_num(room_num, num_flag, roomTypeName);
				break;
			case 3:
				roomTypeName = context.getResources().getString(R.string.livingroom);
				for (int i = 0; i < GlobalData.rooms.size(); i++) {	
					if (GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.livingroom))) {
						if (GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.one))) {
							num_flag[0]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.two))){
							num_flag[1]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.three))){
							num_flag[2]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.four))){
							num_flag[3]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.fiv))){
							num_flag[4]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.six))){
							num_flag[5]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.seven))){
							num_flag[6]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.eight))){
							num_flag[7]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.nine))){
							num_flag[8]=true;
						}
					}	
				}
				room_num = getRoom_num(room_num, num_flag, roomTypeName);
				break;
			case 4:
				roomTypeName = context.getResources().getString(R.string.restaurant);
				for (int i = 0; i < GlobalData.rooms.size(); i++) {	
					if (GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.restaurant))) {
						if (GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.one))) {
							num_flag[0]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.two))){
							num_flag[1]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.three))){
							num_flag[2]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.four))){
							num_flag[3]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.fiv))){
							num_flag[4]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.six))){
							num_flag[5]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.seven))){
							num_flag[6]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.eight))){
							num_flag[7]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.nine))){
							num_flag[8]=true;
						}
					}	
				}
				room_num = getRoom_num(room_num, num_flag, roomTypeName);
				break;
			case 5:
				roomTypeName = context.getResources().getString(R.string.study);
				for (int i = 0; i < GlobalData.rooms.size(); i++) {	
					if (GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.study))) {
						if (GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.one))) {
							num_flag[0]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.two))){
							num_flag[1]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.three))){
							num_flag[2]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.four))){
							num_flag[3]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.fiv))){
							num_flag[4]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.six))){
							num_flag[5]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.seven))){
							num_flag[6]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.eight))){
							num_flag[7]=true;
						}else if(GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.nine))){
							num_flag[8]=true;
						}
					}	
				}
				room_num = getRoom_num(room_num, num_flag, roomTypeName);
				break;
			// Not reached from the pager, since it holds exactly six pages.
			default:
				break;
		}
		return room_num;
	}
	/*获取wheel 数据
	 */
	private String[] getRoom_num(String[] room_num,boolean[] num_flag,String roomTypeName) {
		// Length is the count of unused ordinals plus one slot for the custom entry. Example:
		// ordinals one and three taken leaves seven free, so z is 8; entries are type+two,
		// type+four through type+nine, then custom. With all nine taken the list holds only
		// custom.
		int z = 1;
		for (int i = 0; i < num_flag.length; i++) {
			if (!num_flag[i]) {
				z++;
			}
		}
		room_num = new String[z];
		int k=0;
		for (int i = 0; i < num_flag.length; i++) {
			if (!num_flag[i]) {
				// k fills slots in order, skipping used ordinals, so the entries stay sorted by
				// number.
				room_num[k] = roomTypeName+checknum_1(i);
				k++;
			}
		}
		// The last slot is always the custom entry, which onChanged skips and onDismiss turns into
		// the name dialog.
		int i = room_num.length-1;
		room_num[i] = context.getResources().getString(R.string.custom);
		return room_num;
	}
	
	/**
	 * Maps a flag index 0 to 8 to the ordinal string one to nine; any other index returns null.
	 */
	private String checknum_1(int i) {
		String numberName = null;
		switch (i) {
		case 0:
			numberName = context.getResources().getString(R.string.one);
			break;
		case 1:
			numberName = context.getResources().getString(R.string.two);
			break;
		case 2:
			numberName = context.getResources().getString(R.string.three);
			break;
		case 3:
			numberName = context.getResources().getString(R.string.four);
			break;
		case 4:
			numberName = context.getResources().getString(R.string.fiv);
			break;
		case 5:
			numberName = context.getResources().getString(R.string.six);
			break;
		case 6:
			numberName = context.getResources().getString(R.string.seven);
			break;
		case 7:
			numberName = context.getResources().getString(R.string.eight);
			break;
		case 8:
			numberName = context.getResources().getString(R.string.nine);
			break;
		}
		return numberName;
	}

	/**
	 * Copies the selected wheel entry into the name field as the wheel moves, except for the
	 * custom entry, which leaves the field unchanged.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (!room_name[listWindow.myWheel.getCurrentItem()].equals(context.getResources().getString(R.string.custom))) {
			add_room_et_roomname.setText(room_name[listWindow.myWheel.getCurrentItem()]);			
		}
	}

	/**
	 * When the popup closes on the custom entry, a dialog asks for a free-text name; closing on
	 * any other entry does nothing more because onChanged already set the text.
	 */
	@Override
	public void onDismiss() {
		if(room_name[listWindow.myWheel.getCurrentItem()].equals(context.getResources().getString(R.string.custom)))
        {
        	change_timerDialog = new Dialog(this,R.style.dialog);
        	change_timerDialog.setContentView(R.layout.change_name_dialog);
            TextView tv_change_cancle = (TextView) change_timerDialog.findViewById(R.id.tv_change_cancle);
            TextView tv_change_confirm = (TextView) change_timerDialog.findViewById(R.id.tv_change_confirm);
            final EditText tv_change_name = (EditText) change_timerDialog.findViewById(R.id.tv_change_name);
            tv_change_name.setHint(context.getResources().getString(R.string.input_room_name));
            tv_change_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					change_timerDialog.dismiss();
				}
			});
            tv_change_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					// The typed text is copied as is; trimming and the empty-name check happen
					// later at save time.
					add_room_et_roomname.setText(tv_change_name.getText().toString());
					change_timerDialog.dismiss();
				}
			});
            // Touches outside do not close the dialog, so it ends only through cancel or confirm.
            change_timerDialog.setCanceledOnTouchOutside(false);
            change_timerDialog.show();
        }
	}	
}
