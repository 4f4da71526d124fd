/*
 * Runs the add-room screen. A ViewPager shows seven preset room pictures, and the user types a
 * name. Save checks the name and sends an "add" group command. receiveCMD69 later builds the Room
 * from the reply's group id and the ResId and roomName fields left by the UI. It writes the room
 * picture to a JPEG file, registers the room in GlobalData, saves it to the database on a worker
 * thread, and then returns to MainActivity through newHandler. numofRoom, getRoom_num and
 * numberWord turn the current page into a list of numbered names not yet taken, plus a custom
 * entry.
 */
package com.prirolia.newsmarthome_android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.adapter.AddRoomPageAdapter;
import com.prirolia.entity.Room;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.protocol.cmd.client.CMD68_EditGroup;
import com.prirolia.protocol.cmd.server.CMD69_ServerEditGroyp;
import com.prirolia.protocol.object.GroupInfo;
import com.prirolia.util.Util;
import com.prirolia.util.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Add_RoomActivity extends ParActivity implements View.OnClickListener {

	/**
	 * The activity is its own context; findView casts it back to Activity to read the screen
	 * width.
	 */
	Context context = this;
	private LinearLayout layout_room; // 整个页面布局
	private EditText add_room_et_roomname; // 输入房间名称输入框
	private ViewPager add_room_viewpager;
	private ImageView img_return;
	private TextView tv_save; // 保存按钮

	/**
	 * Points at GlobalData.roomHashMap once initData runs and stays null before that. The save
	 * branch of onClick tests it for null before checking duplicates.
	 */
	private LinkedHashMap<String, Room> roomHashMap = null;

	private AddRoomPageAdapter addRoomPageAdapter;
	/**
	 * Page index last reported by onPageSelected and starts at 0. Indexes match roomList order,
	 * which numofRoom relies on to pick the room type.
	 */
	private int currentPager; // 当前显示的view
	/**
	 * Drawable id of the picture on the selected page. It starts as the bedroom image, is updated
	 * on every page change, and is read only when the server reply arrives in receiveCMD69.
	 */
	private int ResId;
	private List<Room> roomList;
	private Room room;
	/**
	 * Trimmed name captured on save. receiveCMD69 uses whatever value the field holds when the
	 * reply arrives.
	 */
	private String roomName; // 添加房间的名称
	/**
	 * File of the most recent picture written by resId2bitMap2File.
	 */
	private File tempFile2;

	/**
	 * Runs on the thread that built the activity, so the toast and navigation in what == 1 happen
	 * on the UI thread even though the database worker thread posts the message.
	 */
	Handler newHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:
				Util.showToast(context, context.getResources().getString(R.string.save_success));
				Intent intent = new Intent(Add_RoomActivity.this, MainActivity.class);
				// CLEAR_TOP removes the activities stacked above an existing MainActivity, so
				// returning after a save does not leave this screen on the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;

			default:
				break;
			}

		}

	};

	@Override
	public void onResume() {
		super.onResume();
		// Page statistics and session timing are paired here and in onPause with the same page
		// label; each start needs its matching end.
		MobclickAgent.onPageStart("添加房间"); // 统计页面
		MobclickAgent.onResume(context); // 统计时长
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
		// findView must run first, because setListener and initData both call methods on the views
		// it looks up.
		setContentView(R.layout.activity_add_room);
		findView();
		setListener();
		initData();
		
	}

	/**
	 * 初始化ViewPager信息
	 */
	private void initData() {
		// Seven preset rooms in a fixed order: bedroom 0, balcony 1, kitchen 2, living room 3,
		// restaurant 4, study 5, bathroom 6. Each ViewPager page index is this list index.
		roomList = new ArrayList<Room>();
		Room bedroom = new Room(R.drawable.img_room_bedroom, null,
				context.getResources().getString(R.string.default_bedroom));// 卧室
		Room balcony = new Room(R.drawable.img_room_balcony, null,
				context.getResources().getString(R.string.default_balcony));// 阳台
		Room kitchen = new Room(R.drawable.img_room_kitchen, null,
				context.getResources().getString(R.string.default_kitchen));// 厨房
		Room livingRoom = new Room(R.drawable.img_room_living, null,
				context.getResources().getString(R.string.default_livingroom));// 客厅
		Room restaurant = new Room(R.drawable.img_room_restaunt, null,
				context.getResources().getString(R.string.default_restaurant));// 餐厅
		Room studyRoom = new Room(R.drawable.img_studyroom, null,
				context.getResources().getString(R.string.default_study));// 书房
		Room bathRoom = new Room(R.drawable.img_room_bathroom, null,
				context.getResources().getString(R.string.default_bathroom));// 浴室

		roomList.add(bedroom);
		roomList.add(balcony);
		roomList.add(kitchen);
		roomList.add(livingRoom);
		roomList.add(restaurant);
		roomList.add(studyRoom);
		roomList.add(bathRoom);

		roomHashMap = GlobalData.roomHashMap;
		// 默认显示卧室
		ResId = bedroom.getResId();
		addRoomPageAdapter = new AddRoomPageAdapter(roomList, context);
		// Keeps up to three pages on each side of the current one built, so swiping nearby
		// pictures does not recreate their views. Pages are spaced 6 dp apart.
		add_room_viewpager.setOffscreenPageLimit(3);
		add_room_viewpager.setPageMargin(Utils.dp2px(context, 6));
		add_room_viewpager.setAdapter(addRoomPageAdapter);
		add_room_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Each page change clears the typed name, restores the hint and swaps ResId to
				// that page's picture. A name typed for one room type is never saved with another
				// type's image.
				currentPager = position;
				add_room_et_roomname.setText("");
				add_room_et_roomname.setHint("点击选择房间名");
				ResId = roomList.get(position).getResId();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		layout_room = (LinearLayout) findViewById(R.id.layout_room);
		add_room_et_roomname = (EditText) findViewById(R.id.add_room_et_roomname);
		add_room_viewpager = (ViewPager) findViewById(R.id.add_room_viewpager);
		img_return = (ImageView) findViewById(R.id.img_return);
		tv_save = (TextView) findViewById(R.id.tv_save);
		
		ViewGroup.LayoutParams params = layout_room.getLayoutParams();
		// -1 equals ViewGroup.LayoutParams.MATCH_PARENT. The height is 63% of the screen width, so
		// a 1080 px wide screen gives (int) 680.4 = 680 px.
		params.width = -1;
		params.height = (int) (Utils.getScreenWidth((Activity) context) * 0.63);
		layout_room.setLayoutParams(params);
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		img_return.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		add_room_et_roomname.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// 绑定软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// All three listeners from setListener land here. The return and save branches first hide
		// the soft keyboard using the name field's window token.
		switch (v.getId()) {
		case R.id.img_return:
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(add_room_et_roomname.getWindowToken(), 0);
			finish();
			break;
		case R.id.tv_save:
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(add_room_et_roomname.getWindowToken(), 0);
			// Trimming means a name made only of spaces becomes empty and is caught by the isEmpty
			// check below.
			roomName = add_room_et_roomname.getText().toString().trim();
			if (roomName != null && roomHashMap != null) {
				// 是否已经存在此房间
				if (containsRoomName(roomName)) {
					Util.showToast(context, context.getResources().getString(R.string.room_existence));
					return;
				}

				// The limit triggers only above ten entries. With 10 rooms the add is still sent;
				// with 11 the toast shows and nothing is sent.
				if (GlobalData.rooms != null && GlobalData.rooms.size() > 10) {
					Util.showToast(context, context.getResources().getString(R.string.room_total));
					return;
				}

				if (TextUtils.isEmpty(roomName)) {
					Util.showToast(context, context.getResources().getString(R.string.room_name_not_null));
					return;
				}
				// Only the name is sent, with a null id and 0. The group id comes back in the
				// CMD69 reply, and receiveCMD69 builds the local Room from it.
				List<GroupInfo> groupList = new ArrayList<GroupInfo>();
				GroupInfo groupInfo = new GroupInfo(null, roomName, 0);
				groupList.add(groupInfo);
				PublicCmdHelper.getInstance().sendCmd(new CMD68_EditGroup("add", groupList));

			}
			break;
		// Clicking the name field is registered but takes no action here.
		case R.id.add_room_et_roomname:

			break;

		}
	}

	/**
	 * Returns true on an exact, case-sensitive match against the names of the rooms stored as map
	 * values. Null entries are skipped, and an empty map yields false.
	 */
	private boolean containsRoomName(String name) {
		for (Room r : roomHashMap.values()) {
			if (r != null && name.equals(r.getRoomName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void receiveCMD69(Message msg) {
		// Only an "add" reply is handled, and only its first group is read. The new Room gets the
		// picture and name held in ResId and roomName when the reply arrives.
		CMD69_ServerEditGroyp cmd69 = (CMD69_ServerEditGroyp) msg.obj;
		/*判断指令*/
		if (cmd69.act.equals("add")) {
			GroupInfo groupInfo = cmd69.groups.get(0);
			room = new Room();
			room.setResId(ResId);
			room.setRoomName(roomName);
			// Marks the room as user-created rather than a preset initial room.
			room.setInitialRoom(false);
			room.setId(groupInfo.groupid);

			// 将房间图片保存到文件
			resId2bitMap2File(groupInfo.groupid, ResId);

			// This map is keyed by groupid. The duplicate check in onClick compares roomName
			// with the names of the rooms stored in it.
			GlobalData.roomHashMap.put(groupInfo.groupid, room);

			// 在子线程中保存房间到数据库
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The database write runs off the UI thread. The key is the stored phone
					// number followed by a fixed suffix, and the helper is closed after one save.
					// Message 1 is posted only after the save and close complete.
					dbHelper.saveRoom(room, sPreferenceUtil.getPhone() + "%20000");
					dbHelper.close();
					newHandler.sendEmptyMessage(1);
				}
			}).start();

		}
	}



	private void resId2bitMap2File(String groupid, int resId) {
		// Target path: <external storage>/<GlobalData.path_name>/photo/<groupid>.jpeg. Parent
		// directories are created only when the file does not exist yet.
		tempFile2 = new File(Environment.getExternalStorageDirectory() + "/" + GlobalData.path_name + "/photo", groupid
				+ ".jpeg");
		if (!tempFile2.exists()) {
			File vDirPath = tempFile2.getParentFile();
			vDirPath.mkdirs();
		}
		BufferedOutputStream bos = null;
		// If the stream cannot be opened, bos stays null. The bitmap is still decoded and
		// registered in memory, but the file write is skipped.
		try {
			bos = new BufferedOutputStream(new FileOutputStream(tempFile2));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		Bitmap bitMap = Util.getEconomizeBitmap(context, resId);
		// The bitmap is attached to the room and cached in GlobalData.roomBitMap under the same
		// group id used as the file name and map key.
		room.setRoomBitmap(bitMap);
		GlobalData.roomBitMap.put(groupid, bitMap);

		if (bos != null) {
			// JPEG quality 50 trades image detail for a smaller file. The stream is flushed and
			// closed only on this path.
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
	 * 圆角Bitmap
	 * 
	 * @param bitmap
	 * @param roundPX
	 * @return
	 */
	public Bitmap GetRoundedCornerBitmap(Bitmap bitmap, int roundPX) {
		// Draws an opaque white rounded rectangle onto a transparent canvas the size of the
		// source. It then draws the source with SRC_IN, which keeps source pixels only where the
		// white shape is, so the corners outside the roundPX radius stay transparent.
		Bitmap output = null;
		try {
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
			final float roundPx = roundPX;

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 255, 255, 255);
			paint.setColor(0xFFFFFFFF);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			canvas.drawBitmap(bitmap, src, rect, paint);
		} catch (Exception e) {
			return bitmap;
		}

		return output;
	}

	// 根据当前页面的房间类型生成可选房间名列表
	private String[] numofRoom(int currentPager) {

		// num_flag[k] records that number word k (one to nine) already appears in an existing room
		// of this page's type. Unmarked numbers become offered names.
		String[] room_num = null;
		boolean[] num_flag = new boolean[9];
		// Pages 0 to 5 map to bedroom, balcony, kitchen, living room, restaurant and study in
		// roomList order. Page 6, bathroom, falls to default and the method returns null.
		switch (currentPager) {
		case 0: {
			String str = context.getResources().getString(R.string.bedroom);
			for (int i = 0; i < GlobalData.rooms.size(); i++) {
				// A room counts for this type when its name contains the type word. Within it, the
				// else-if chain marks only the first number word found, tested from one to nine,
				// so each room sets at most one flag.
				if (GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.bedroom))) {
					if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.one))) {
						num_flag[0] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.two))) {
						num_flag[1] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.three))) {
						num_flag[2] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.four))) {
						num_flag[3] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.fiv))) {
						num_flag[4] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.six))) {
						num_flag[5] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.seven))) {
						num_flag[6] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.eight))) {
						num_flag[7] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.nine))) {
						num_flag[8] = true;
					}
				}
			}
			room_num = getRoom_num(room_num, num_flag, str);
			break;
		}
		case 1: {

			String str = context.getResources().getString(R.string.balcony);

			for (int i = 0; i < GlobalData.rooms.size(); i++) {
				if (GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.balcony))) {
					if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.one))) {
						num_flag[0] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.two))) {
						num_flag[1] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.three))) {
						num_flag[2] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.four))) {
						num_flag[3] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.fiv))) {
						num_flag[4] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.six))) {
						num_flag[5] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.seven))) {
						num_flag[6] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.eight))) {
						num_flag[7] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.nine))) {
						num_flag[8] = true;
					}
				}
			}

			room_num = getRoom_num(room_num, num_flag, str);

			break;
		}
		case 2: {
			String str = context.getResources().getString(R.string.kitchen);
			for (int i = 0; i < GlobalData.rooms.size(); i++) {
				if (GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.kitchen))) {
					if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.one))) {
						num_flag[0] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.two))) {
						num_flag[1] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.three))) {
						num_flag[2] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.four))) {
						num_flag[3] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.fiv))) {
						num_flag[4] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.six))) {
						num_flag[5] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.seven))) {
						num_flag[6] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.eight))) {
						num_flag[7] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.nine))) {
						num_flag[8] = true;
					}
				}
			}

			room_num = getRoom_num(room_num, num_flag, str);

			break;
		}
		case 3: {

			String str = context.getResources().getString(R.string.livingroom);
			for (int i = 0; i < GlobalData.rooms.size(); i++) {
				if (GlobalData.rooms.get(i).getRoomName()
						.contains(context.getResources().getString(R.string.livingroom))) {
					if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.one))) {
						num_flag[0] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.two))) {
						num_flag[1] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.three))) {
						num_flag[2] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.four))) {
						num_flag[3] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.fiv))) {
						num_flag[4] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.six))) {
						num_flag[5] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.seven))) {
						num_flag[6] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.eight))) {
						num_flag[7] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.nine))) {
						num_flag[8] = true;
					}
				}
			}

			room_num = getRoom_num(room_num, num_flag, str);

			break;
		}
		case 4: {

			String str = context.getResources().getString(R.string.restaurant);
			for (int i = 0; i < GlobalData.rooms.size(); i++) {
				if (GlobalData.rooms.get(i).getRoomName()
						.contains(context.getResources().getString(R.string.restaurant))) {
					if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.one))) {
						num_flag[0] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.two))) {
						num_flag[1] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.three))) {
						num_flag[2] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.four))) {
						num_flag[3] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.fiv))) {
						num_flag[4] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.six))) {
						num_flag[5] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.seven))) {
						num_flag[6] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.eight))) {
						num_flag[7] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.nine))) {
						num_flag[8] = true;
					}
				}
			}

			room_num = getRoom_num(room_num, num_flag, str);

			break;
		}
		case 5: {

			String str = context.getResources().getString(R.string.study);

			for (int i = 0; i < GlobalData.rooms.size(); i++) {
				if (GlobalData.rooms.get(i).getRoomName().contains(context.getResources().getString(R.string.study))) {
					if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.one))) {
						num_flag[0] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.two))) {
						num_flag[1] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.three))) {
						num_flag[2] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.four))) {
						num_flag[3] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.fiv))) {
						num_flag[4] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.six))) {
						num_flag[5] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.seven))) {
						num_flag[6] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.eight))) {
						num_flag[7] = true;
					} else if (GlobalData.rooms.get(i).getRoomName()
							.contains(context.getResources().getString(R.string.nine))) {
						num_flag[8] = true;
					}
				}
			}
			room_num = getRoom_num(room_num, num_flag, str);

			break;
		}
		default:
			break;
		}

		return room_num;
	}

	private String[] getRoom_num(String[] room_num, boolean[] num_flag, String str) {
		int j = 0;
		// Starts at 1 to reserve the last slot for the custom entry. For example, with flags 0 and
		// 2 set, seven are unset, so length is 8: type+two, type+four through type+nine, then
		// custom at index 7. With no flags set, length is 10.
		int length = 1;
		for (int i = 0; i < num_flag.length; i++) {
			if (!num_flag[i]) {
				length++;
			}
		}
		room_num = new String[length];
		for (int i = 0; i < num_flag.length; i++) {
			if (!num_flag[i]) {
				// Names are the type word directly followed by the number word, in ascending
				// order. j counts filled slots, so after the loop it indexes the reserved last
				// slot.
				room_num[j++] = str + numberWord(i);
			}
		}
		room_num[j] = context.getResources().getString(R.string.custom);
		return room_num;
	}

	/**
	 * Maps 0 to 8 onto the number strings one to nine. Any other index returns null, but
	 * getRoom_num only passes 0 to 8.
	 */
	private String numberWord(int i) {
		String str_kong = null;
		switch (i) {
		case 0:
			str_kong = context.getResources().getString(R.string.one);
			break;
		case 1:
			str_kong = context.getResources().getString(R.string.two);
			break;
		case 2:
			str_kong = context.getResources().getString(R.string.three);
			break;
		case 3:
			str_kong = context.getResources().getString(R.string.four);
			break;
		case 4:
			str_kong = context.getResources().getString(R.string.fiv);
			break;
		case 5:
			str_kong = context.getResources().getString(R.string.six);
			break;
		case 6:
			str_kong = context.getResources().getString(R.string.seven);
			break;
		case 7:
			str_kong = context.getResources().getString(R.string.eight);
			break;
		case 8:
			str_kong = context.getResources().getString(R.string.nine);
			break;

		}
		return str_kong;
	}

}
