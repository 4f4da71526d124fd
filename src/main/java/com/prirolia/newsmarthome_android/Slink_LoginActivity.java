/*
 * Login screen that either signs in again with stored credentials or checks typed ones and opens a
 * server connection. When preferences hold both phone and password, onCreate shows a cover image
 * and resets the socket before reconnecting. It then loads devices and rooms from the local
 * database into GlobalData, builds room bitmaps and opens MainActivity after 4 seconds. Otherwise
 * the login button runs startLogin 700 ms later on a timer thread. Server replies arrive through
 * the receive* callbacks: CMD05 leads to a permission check and a background bitmap build that
 * hands off to MainActivity, CMDFF marks the failing field, and CMD69 makes sure a default room
 * exists.
 */
package com.prirolia.newsmarthome_android;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirolia.custom_view.ResizeLayout;
import com.prirolia.entity.Room;
import com.prirolia.global.GlobalData;
import com.prirolia.network.CMDReceiveListenerImpl;
import com.prirolia.network.PublicCmdHelper;
import com.brasavik.smart.R;
import com.prirolia.util.EditTextUtil;
import com.prirolia.util.PermissionUtils;
import com.prirolia.util.TimerTaskHelper;
import com.prirolia.util.Util;
import com.prirolia.util.Utils;
import com.prirolia.util.VerEditText;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.protocol.cmd.client.CMD04_GetAllDeviceList;
import com.prirolia.protocol.cmd.client.CMD68_EditGroup;
import com.prirolia.protocol.cmd.server.CMD69_ServerEditGroyp;
import com.prirolia.protocol.cmd.server.CMDFF_ServerException;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.GroupInfo;
import com.prirolia.protocol.object.device.Device;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class Slink_LoginActivity extends ParActivity implements View.OnClickListener, ResizeLayout.SizeChangeListener {

	private EditText et_userName, et_password;
	private Button login_btn;
	private ImageView iv_forget_pwd, iv_regist, img_black, iv_logo;
	private TextView more, forget_pw, regist;
	private LinearLayout login_linear1, login_linear2, linear_anim;
	private ResizeLayout resizeLayout;
	/**
	 * Built once in onCreate and aimed at MainActivity; each launch path sets the "loginBy05"
	 * extra before using it: false for the timed sign-in, true after a CMD05 reply.
	 */
	private Intent intent;
	/**
	 * Launch guard. onStart sets it when the app is not exiting, and whichever path first opens
	 * MainActivity clears it, so the other path does nothing.
	 */
	private boolean isLoginActivty;
	/**
	 * tempFile is reused on each pass of the loop in initRoomBitmap; tempFile2 serves only
	 * resId2bitMap2File.
	 */
	private File tempFile, tempFile2;
	private Uri imageUri;
	private Bitmap bitmap;
	private LinkedHashMap<String, Room> roomHashMap;
	/**
	 * The room most recently built from a CMD69 "add" reply; resId2bitMap2File and the database
	 * thread in receiveCMD69 both read it.
	 */
	private Room room;

	@Override
	protected void onStart() {
		super.onStart();
		// When the app is exiting, finish() is called, so the screen is not shown again.
		if (GlobalData.isExit) {
			finish();
		} else {
			isLoginActivty = true;
		}
	}

	private void findView() {
		img_black = (ImageView) findViewById(R.id.img_black);
		resizeLayout = (ResizeLayout) findViewById(R.id.resizeLayout);
		img_black.setImageResource(R.drawable.welcome);
		login_btn = (Button) findViewById(R.id.login);
		forget_pw = (TextView) findViewById(R.id.tv_forget_pwd);
		regist = (TextView) findViewById(R.id.tv_regist);
		iv_forget_pwd = (ImageView) findViewById(R.id.iv_forget_pwd);
		iv_regist = (ImageView) findViewById(R.id.iv_regist);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		more = (TextView) findViewById(R.id.more);
		login_linear1 = (LinearLayout) findViewById(R.id.login_linear);
		login_linear2 = (LinearLayout) findViewById(R.id.login_linear2);
		linear_anim = (LinearLayout) findViewById(R.id.linear_anim);

		et_userName = (EditText) findViewById(R.id.et_userName);
		et_password = (EditText) findViewById(R.id.et_password);
		et_userName.addTextChangedListener(et_userNameWatcher);
		et_password.addTextChangedListener(et_passwordWatcher);
		// The logo is one twelfth of the screen height, e.g. 1920 px gives 160 px. screenHeight
		// must already be set, which onCreate does before calling findView.
		iv_logo.getLayoutParams().height = GlobalData.screenHeight / 12;
		iv_logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	private void setListener() {
		resizeLayout.setSizeChangeListener(this);
		login_btn.setOnClickListener(this);
		forget_pw.setOnClickListener(this);
		regist.setOnClickListener(this);
		iv_forget_pwd.setOnClickListener(this);
		iv_regist.setOnClickListener(this);
		login_linear1.setOnClickListener(this);
		login_linear2.setOnClickListener(this);
		et_userName.setOnClickListener(this);
		et_password.setOnClickListener(this);
		more.setOnClickListener(this);
		et_userName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's send action on the user name moves focus to the password field;
				// returning false leaves the default handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					et_password.requestFocus();
				}
				return false;
			}
		});

		et_userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					GlobalData.isAllRight = true;
				}
			}
		});
		et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					GlobalData.isAllRight = true;
				}
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_slink);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 取得windows屏幕的宽高
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		GlobalData.screenWidth = metric.widthPixels;
		GlobalData.screenHeight = metric.heightPixels;
		context = this;
		intent = new Intent(Slink_LoginActivity.this, MainActivity.class);
		// findView must run before initData, which writes into the EditTexts. The watchers are
		// attached in findView, so the prefilled text already sets the field backgrounds.
		findView();
		initData();
		setListener();
		LogUtil.Debug = true;
		PublicCmdHelper.getInstance().setCmdlistener(new CMDReceiveListenerImpl());// 设置消息监听
		String user_phone = sPreferenceUtil.getPhone();
		String user_pw = sPreferenceUtil.getPw();
		// GlobalData.user_phone is the stored phone plus a fixed suffix. The database queries
		// below and the room save in receiveCMD69 use this same key.
		GlobalData.user_phone = user_phone + "%20000";
		img_black.setVisibility(View.GONE);
		// If either stored credential is empty, the login form stays on screen and the cover image
		// stays hidden.
		if (user_phone.equals("") || user_phone.length() == 0 || user_pw.equals("") || user_pw.length() == 0) {// 如果用户名或密码没有 则显示登陆界面
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					img_black.setVisibility(View.GONE);
				}
			}, 1);
		} else {
			img_black.setVisibility(View.VISIBLE);
			// Clears device info, switches to mode 0 and closes any open socket with tag 1 before
			// initServerConnect, so the new connection starts from a reset state.
			GlobalData.clearDeviceInfos();
			PublicCmdHelper.getInstance().setMode(0);
			PublicCmdHelper.getInstance().setCloseSocketTag(1);// 设置关闭socket的参数
			PublicCmdHelper.getInstance().closeSocket();
			initServerConnect();
			List<Device> list_device = dbHelper.getAllDevice(GlobalData.user_phone);
			GlobalData.normalList = dbHelper.getAllNormalDevice(GlobalData.user_phone);
			GlobalData.infos = list_device;
			List<Room> list = dbHelper.getRooms(GlobalData.user_phone);
			GroupInfo groupInfo;
			Room room;
			// Each stored room becomes a GroupInfo whose third argument is its list position, e.g.
			// rooms [A, B] give (A.id, A.name, 0) and (B.id, B.name, 1). Both global maps are
			// keyed by the room id.
			for (int i = 0; i < list.size(); i++) {
				room = list.get(i);
				groupInfo = new GroupInfo(room.getId(), room.getRoomName(), i);
				GlobalData.roomInfoMap.put(groupInfo.groupid, groupInfo);
				GlobalData.roomHashMap.put(groupInfo.groupid, room);
			}
			initRoomBitmap();
			// After 4000 ms, if no CMD05 handoff has opened MainActivity yet, this opens it with
			// loginBy05 false and closes the login screen.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (isLoginActivty) {
						intent.putExtra("loginBy05", false);
						isLoginActivty = false;
						startActivity(intent);
						finish();
					}
				}
			}, 4000);
		}
	}

	/**
	 * 为每个房间加载图片，没有保存过的先写入默认图片
	 */
	public void initRoomBitmap() {
		System.out.println("开始初始化房间的图片");
		// 每个房间产生一个bitMap
		roomHashMap =  GlobalData.roomHashMap;
		for (Iterator<Map.Entry<String, Room>> iter = roomHashMap.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, Room> entry = iter.next();
			String key = entry.getKey();
			// With external storage mounted, each room has a JPEG named after its id in the photo
			// folder. A missing file is created from the default living-room drawable at quality
			// 50.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				tempFile = new File(Environment.getExternalStorageDirectory() + "/BrasaVik/photo", key + ".jpeg");
				if (!tempFile.exists()) {
					File vDirPath = tempFile.getParentFile();
					vDirPath.mkdirs();
					 bitmap = Util.getEconomizeBitmap(context, R.drawable.img_room_living);
					BufferedOutputStream bos = null;
					try {
						if (tempFile != null) {
							bos = new BufferedOutputStream(new FileOutputStream(tempFile));
						}
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					// If opening the stream throws FileNotFoundException, bos stays null and
					// nothing is written, but the URI below still points at the file path.
					if ((bitmap != null) && (bos != null)) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
					}
					if (bos != null) {
						try {
							bos.flush();
							bos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				imageUri = Uri.fromFile(tempFile);
			}
			if (imageUri != null) {// 使用保存的房间图片
				bitmap = Util.getEconomizeBitmap(context, imageUri);
			} else {// 没有保存的图片 直接使用默认的
				BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources()
						.getDrawable(R.drawable.img_room_living);
				bitmap = bitmapDrawable.getBitmap();
			}
			// Trims 6 dp from every edge. With dp2px(6) = 18 px, a 300×200 bitmap becomes 264×164
			// starting at (18, 18). The source must be larger than 12 dp each way, or createBitmap
			// throws.
			bitmap = Bitmap.createBitmap(bitmap, Utils.dp2px(context, 6),
					Utils.dp2px(context, 6),
					bitmap.getWidth() - Utils.dp2px(context, 6)*2,
					bitmap.getHeight() - Utils.dp2px(context, 6)*2);
			// The trimmed bitmap replaces any earlier one for this room id.
			GlobalData.roomBitMap.put(key, bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:// 登陆
				// Focus and the soft keyboard are cleared for both fields before validation, so
				// any error toast is not hidden behind the keyboard.
				GlobalData.isAllRight = true;
				et_userName.clearFocus();
				et_password.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(et_userName.getWindowToken(), 0);
				// Checks run in order: empty user name, invalid user name, empty password. Only
				// the first failure is reported, and its field gets the error background.
				if (EditTextUtil.isEditEmpt(et_userName)) {// 账号是否为null
					Util.showToast(context, getRes(R.string.usernamenotnull));
					et_userName.setBackgroundResource(R.drawable.edit_box_error);
				} else if (!VerEditText.verEditText(et_userName)) {// 验证用户名是否合法
					Util.showToast(context, getRes(R.string.er7));
					et_userName.setBackgroundResource(R.drawable.edit_box_error);
				} else if (EditTextUtil.isEditEmpt(et_password)) {// 密码是否为null
					Util.showToast(context, getRes(R.string.passnotnull));
					et_password.setBackgroundResource(R.drawable.edit_box_error);
				} else {
					// 延时后开始登录
					TimerTaskHelper.getInstance().startControlTimer(new TimerTask() {
						public void run() {
							PublicCmdHelper.getInstance().setMode(0);// 0模式 连接的服务器
							try {
								startLogin(et_userName.getText().toString().trim(), et_password.getText().toString().trim());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 700);
				}
			break;
		case R.id.tv_forget_pwd:
			// Mode 1 is set before the forget-password and register screens open; onResume puts it
			// back to 0 when this screen returns.
			PublicCmdHelper.getInstance().setMode(1);
			startActivity(new Intent(Slink_LoginActivity.this, Slink_ForgetpwActivity.class));
			break;
		case R.id.iv_forget_pwd:
			PublicCmdHelper.getInstance().setMode(1);
			startActivity(new Intent(Slink_LoginActivity.this, Slink_ForgetpwActivity.class));
			break;
		case R.id.tv_regist:
			PublicCmdHelper.getInstance().setMode(1);
			startActivity(new Intent(Slink_LoginActivity.this, Slink_RegisterActivity.class));
			break;
		case R.id.iv_regist:
			PublicCmdHelper.getInstance().setMode(1);
			startActivity(new Intent(Slink_LoginActivity.this, Slink_RegisterActivity.class));
			break;
		case R.id.more:
			Uri uri = Uri.parse("http://www.vendor-site.example");
			// This local intent hides the field of the same name, so the MainActivity intent is
			// left unchanged.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	protected void initData() {
		// Clears device info left by an earlier account, hands preferences to PublicCmdHelper and
		// prefills both fields from stored credentials.
		if (GlobalData.getInfos() != null) {// 清理掉上一个账号的信息
			GlobalData.clearDeviceInfos();
		}
		PublicCmdHelper.getInstance().setPreferenceUtil(sPreferenceUtil);
		String user_phone = sPreferenceUtil.getPhone();
		String user_pw = sPreferenceUtil.getPw();
		if (!TextUtils.isEmpty(user_phone)) {
			et_userName.setText(user_phone);
		}
		if (!TextUtils.isEmpty(user_pw)) {
			et_password.setText(user_pw);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		et_userName.clearFocus();
		et_password.clearFocus();
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_userName.getWindowToken(), 0);
		// Each time the screen resumes, the command helper is put back in mode 0. The cover image
		// shows only when both credentials are stored.
		PublicCmdHelper.getInstance().setMode(0);
		MobclickAgent.onPageStart("登陆");
		MobclickAgent.onResume(context);
		String user_phone = sPreferenceUtil.getPhone();
		String user_pw = sPreferenceUtil.getPw();
		if (user_phone.equals("") || user_phone.length() == 0 || user_pw.equals("") || user_pw.length() == 0) {
			img_black.setVisibility(View.GONE);
		} else {
			img_black.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The back key calls onBackPressed and is then still passed to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void receiveCMD05(Message msg) {
		super.receiveCMD05(msg);
		// On API 23 and above, write-storage permission is checked at run time. If it is missing,
		// PermissionsActivity opens with request code 0 and onActivityResult continues from there.
		// Lower APIs grant it at install.
		if (Build.VERSION.SDK_INT >= 23) {
			isOpenPermission = PermissionUtils.checkOnlyPermissions(context,PERMISSION);
			if (!isOpenPermission) {
				startActivityForResult(new Intent(context, PermissionsActivity.class), 0);
				return;
			}
		} else {
			isOpenPermission = true;
		}
		initRoomPic();
	}

	/**
	 * 异步更新房间图片
	 */
	public void initRoomPic() {
		// Bitmaps are built on a worker thread, then message 2 brings the handoff back to
		// newHandler, which is created as a field during construction on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				initRoomBitmap();
				newHandler.sendEmptyMessage(2);
			}
		}).start();
	}

	private boolean isOpenPermission = false;
	/**
	 * The only permission receiveCMD05 checks.
	 */
	private String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	Handler newHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Dismisses any dialogs, then opens MainActivity with loginBy05 true unless the timed
			// path already did.
			case 2:
				Util.cancelAllDialog();
				if (isLoginActivty) {
					isLoginActivty = false;
					intent.putExtra("loginBy05", true);
					startActivity(intent);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 returning OK resumes building the room bitmaps; any result other than
		// RESULT_OK closes the login screen.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				initRoomPic();
			}
		} else {
			finish();
		}
	}

	public void receiveCMDFF(Message msg) {
		// Tag 0 is set before the socket is closed, and the login flag is cleared. The base
		// handler runs only when the message carries a CMDFF_ServerException.
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		PublicCmdHelper.getInstance().closeSocket();
		Util.cancelAllDialog();
		sPreferenceUtil.setIsLogin(false);
		CMDFF_ServerException serverException = (CMDFF_ServerException) msg.obj;
		if (serverException != null) {
			if (serverException instanceof CMDFF_ServerException) {
				if (serverException.code == 0x0000006d) {// 密码错误
					et_password.setBackgroundResource(R.drawable.edit_box_error);
				}
				if (serverException.code == 0x0000026f) {// 账号不存在
					et_userName.setBackgroundResource(R.drawable.edit_box_error);
				}

				super.receiveCMDFF(msg);
			}
		}
	}

	@Override
	public void receiveE1_connectFail() {
		super.receiveE1_connectFail();
		// Sets close tag 0 only when not logged in; the socket itself is not closed here.
		if (!sPreferenceUtil.getIsLogin()) {
			PublicCmdHelper.getInstance().setCloseSocketTag(0);
		}
		Util.cancelAllDialog();
	}

	/**
	 * Runs on the timer thread, so the progress dialog is posted to the UI thread. The empty
	 * checks repeat the ones onClick makes. It saves the credentials, closes the old socket with
	 * tag 1 and reconnects.
	 */
	private void startLogin(String str_name, String str_pw) throws Exception {
		if (TextUtils.isEmpty(str_name)) {
			Util.showToast(context, getRes(R.string.usernamenotnull));
			return;
		}
		if (TextUtils.isEmpty(str_pw)) {
			Util.showToast(context, getRes(R.string.passnotnull));
			return;
		}
		runOnUiThread(new Runnable() {
			public void run() {
				Util.showProgressDialog(context, context.getResources().getString(R.string.logining));
			}
		});
		GlobalData.user_phone = str_name + "%20000";
		saveUserInfo(str_name, str_pw);
		PublicCmdHelper.getInstance().setCloseSocketTag(1);// 设置关闭socket的参数
		PublicCmdHelper.getInstance().closeSocket();
		initServerConnect();
	}

	private void saveUserInfo(String str_name, String str_pw) {
		// Stores only when both values are non-empty; remember-password is always switched on with
		// them.
		if (!TextUtils.isEmpty(str_name) && !TextUtils.isEmpty(str_pw)) {
			sPreferenceUtil.setPhone(str_name);
			sPreferenceUtil.setIsRemember_pw(true);// 默认记住密码
			sPreferenceUtil.setPw(str_pw);
		}
	}

	TextWatcher et_userNameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// On each edit the field shows the error background while empty and the normal
			// selector otherwise.
			if (EditTextUtil.isEditEmpt(et_userName)) {
				et_userName.setBackgroundResource(R.drawable.edit_box_error);
			} else {
				et_userName.setBackgroundResource(R.drawable.selector_edit_box);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};
	TextWatcher et_passwordWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (EditTextUtil.isEditEmpt(et_password)) {
				et_password.setBackgroundResource(R.drawable.edit_box_error);
			} else {
				et_password.setBackgroundResource(R.drawable.selector_edit_box);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
		// Passes a skip count of 2 to the resize layout and sets isAllRight when the screen is
		// shown again.
		resizeLayout.setSkipCount(2);
		GlobalData.isAllRight = true;
	}

	@Override
	public void receiveCMD69(Message msg) {
		// With no rooms known, asks the server to add a default living-room group with a null id
		// at index 0; otherwise asks for the full device list. The check runs before any room from
		// this reply is stored.
		if (GlobalData.roomHashMap.isEmpty()) {
			List<GroupInfo> groupList = new ArrayList<GroupInfo>();
			groupList.add(new GroupInfo(null, context.getResources().getString(R.string.livingroom), 0));
			PublicCmdHelper.getInstance().sendCmd(new CMD68_EditGroup("add", groupList));
		} else {
			PublicCmdHelper.getInstance().sendCmd(new CMD04_GetAllDeviceList());
		}
		CMD69_ServerEditGroyp cmd69 = (CMD69_ServerEditGroyp) msg.obj;
		// An "add" reply takes its first group, builds a Room under the server's group id, writes
		// the default image file and saves the room to the database on a worker thread.
		if (cmd69.act.equals("add")) {
			GroupInfo groupInfo = cmd69.groups.get(0);
			room = new Room();
			room.setResId(R.drawable.img_room_living);
			room.setRoomName(context.getResources().getString(R.string.livingroom));
			room.setInitialRoom(false);
			room.setId(groupInfo.groupid);
			GlobalData.roomHashMap.put(groupInfo.groupid,room);
			resId2bitMap2File(groupInfo.groupid, R.drawable.img_room_living);
			//耗时操作放到线程中
			new Thread(new Runnable() {
				@Override
				public void run() {
					//将信息保存到数据库
					dbHelper.saveRoom(room, sPreferenceUtil.getPhone() + "%20000");
					newHandler.sendEmptyMessage(1);
				}
			}).start();
		}
	}
	
	/**
	 * Writes the drawable as a JPEG at quality 50 to the photo folder under the group id,
	 * overwriting any existing file. It needs the room field set, since it puts the bitmap on that
	 * room even when the stream cannot be opened.
	 */
	private void resId2bitMap2File(String groupid, int resId) {
		tempFile2 = new File(Environment.getExternalStorageDirectory() + "/BrasaVik/photo", groupid + ".jpeg");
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
		BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(resId);
		Bitmap bitMap = bitmapDrawable.getBitmap();
		room.setRoomBitmap(bitMap);
		if (bos == null) {
			return;
		}
		bitMap.compress(Bitmap.CompressFormat.JPEG, 50, bos);// 把数据写入文件
		try {
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sizeChanged() {
		// Acts only at full or zero logo alpha. Fully opaque slides linear_anim up by the logo
		// height while fading the logo out over 400 ms, and zero alpha reverses both. Calls that
		// arrive mid-animation find an in-between alpha and do nothing.
		if (iv_logo.getAlpha() == 1) {
			ObjectAnimator animator1 = ObjectAnimator.ofFloat(linear_anim, "translationY",
					iv_logo.getY(), iv_logo.getY() - iv_logo.getHeight());
			ObjectAnimator animator2 = ObjectAnimator.ofFloat(iv_logo, "alpha",
					1, 0);
			AnimatorSet set = new AnimatorSet();
			set.play(animator1).with(animator2);
			set.setDuration(400).start();
		} else if (iv_logo.getAlpha() == 0) {
			ObjectAnimator animator1 = ObjectAnimator.ofFloat(linear_anim, "translationY",
					-iv_logo.getHeight(), iv_logo.getY());
			ObjectAnimator animator2 = ObjectAnimator.ofFloat(iv_logo, "alpha",
					0, 1);
			AnimatorSet set = new AnimatorSet();
			set.play(animator1).with(animator2);
			set.setDuration(400).start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses open dialogs and ends the analytics page started in onResume.
		Util.cancelAllDialog();
		MobclickAgent.onPageEnd("登陆");
		MobclickAgent.onPause(context);
	}
}
