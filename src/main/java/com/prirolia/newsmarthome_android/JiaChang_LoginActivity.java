/*
 * Runs the login screen of a smart-home client and hands off to MainActivity once login succeeds.
 * If a phone and password are already saved, onCreate shows a cover image, reconnects the socket
 * and loads that user's devices and rooms from the local database into GlobalData. It then opens
 * MainActivity after 4 seconds unless a CMD05 reply has already done so. Otherwise a login click
 * validates the fields and, after a 700 delay, saves the credentials and reconnects. Server
 * replies arrive through the receiveCMD* callbacks, and the isLoginActivty flag makes sure only
 * the first hand-off path starts MainActivity.
 */
package com.prirolia.newsmarthome_android;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.custom_view.ResizeLayout;
import com.prirolia.entity.Room;
import com.prirolia.global.GlobalData;
import com.prirolia.network.CMDReceiveListenerImpl;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.protocol.cmd.client.CMD04_GetAllDeviceList;
import com.prirolia.protocol.cmd.client.CMD68_EditGroup;
import com.prirolia.protocol.cmd.server.CMD69_ServerEditGroyp;
import com.prirolia.protocol.cmd.server.CMDFF_ServerException;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.GroupInfo;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.util.EditTextUtil;
import com.prirolia.util.PermissionUtils;
import com.prirolia.util.TimerTaskHelper;
import com.prirolia.util.Util;
import com.prirolia.util.Utils;
import com.prirolia.util.VerEditText;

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

/**
 * Handles its own clicks and ResizeLayout size changes. It uses context, sPreferenceUtil and
 * dbHelper, which are inherited from ParActivity because they are not declared here.
 */
@SuppressLint("NewApi")
public class JiaChang_LoginActivity extends ParActivity implements View.OnClickListener,ResizeLayout.SizeChangeListener{
	private Button login_btn;
	private TextView forget_pw,regist;
	private ImageView iv_forget_pwd,iv_regist;
	private EditText et_userName,et_password;
	/**
	 * Top panel whose height findView sets to a third of the screen; sizeChanged fades it in and
	 * out.
	 */
	private View view;
	private ResizeLayout resizeLayout;
	private Intent intent = null;
	/**
	 * Cover image that is visible only while saved credentials exist and the auto-login path is
	 * running.
	 */
	private ImageView img_black;
	private Bitmap bitmap;
	/**
	 * Photo file for the room currently being processed in initRoomBitmap; tempFile2 plays the
	 * same role for resId2bitMap2File.
	 */
	private File tempFile;
	private File tempFile2;
	private Uri imageUri;
	/**
	 * Default room built in receiveCMD69; resId2bitMap2File and the database-save thread both read
	 * it afterwards.
	 */
	private Room room;
	private LinkedHashMap<String, Room> roomHashMap;
	/**
	 * True while this screen may still hand off to MainActivity. Both hand-off paths run on the
	 * main looper and test and clear it, so MainActivity starts at most once from them.
	 */
	private boolean isLoginActivty;

	@Override
	protected void onStart() {
		super.onStart();
		// If GlobalData.isExit is set, the screen closes on every start. Otherwise the flag is
		// armed; onStart follows onCreate, so it is already true when the 4-second runnable checks
		// it.
		if (GlobalData.isExit) {
			 finish();
		}else {
			isLoginActivty = true;
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_jiachang);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Screen size is kept globally for use by other screens.
		GlobalData.screenWidth = metric.widthPixels;
		GlobalData.screenHeight = metric.heightPixels;   
		context = this;
		// Both hand-off paths reuse this intent and only change its loginBy05 extra: false for the
		// timed path, true for the CMD05 path.
		intent = new Intent(this,MainActivity.class);
		// findView must run first, because initData and setListener both use the views it looks
		// up.
		findView();
		initData();
		setListener();
		LogUtil.Debug = GlobalData.isShowDebug;
		PublicCmdHelper.getInstance().setCmdlistener(new CMDReceiveListenerImpl());
		String user_phone = sPreferenceUtil.getPhone();
		String user_pw = sPreferenceUtil.getPw();
		// The user key is the phone followed by the suffix "%20000", so "12345" becomes
		// "12345%20000". The database queries below and in receiveCMD69 use this key.
		GlobalData.user_phone = user_phone+"%20000";
		// Hidden by default; only the saved-credentials branch shows it again.
		img_black.setVisibility(View.GONE);
		// 获取当前设备信息
		if (user_phone.equals("") || user_phone.length() == 0 || user_pw.equals("") || user_pw.length() == 0) {

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					img_black.setVisibility(View.GONE);						
				}
			}, 1L);
		} else {
			img_black.setVisibility(View.VISIBLE);
			GlobalData.clearDeviceInfos();
			// Sets mode 0 and close tag 1 before closing the current socket, then
			// initServerConnect opens a fresh connection with the saved account.
			PublicCmdHelper.getInstance().setMode(0);
			PublicCmdHelper.getInstance().setCloseSocketTag(1);
			PublicCmdHelper.getInstance().closeSocket();
			initServerConnect();
			List<Device> list_device = dbHelper.getAllDevice(GlobalData.user_phone);
	 		GlobalData.normalList = dbHelper.getAllNormalDevice(GlobalData.user_phone);
	 		GlobalData.infos = list_device;
		 	List<Room> list = dbHelper.getRooms(GlobalData.user_phone);
		 	// Each cached room becomes a GroupInfo whose third argument is its list position. Both
		 	// global maps are keyed by the room id.
		 	for (int i = 0; i < list.size(); i++) {
		 		Room room = list.get(i);
		 		GroupInfo groupInfo = new GroupInfo(room.getId(), room.getRoomName(), i);
		 		GlobalData.roomInfoMap.put(groupInfo.groupid, groupInfo);
		 		GlobalData.roomHashMap.put(groupInfo.groupid, room);
			}
		 	// Builds room thumbnails here on the main thread, before any server reply arrives.
		 	initRoomBitmap();
			
			// Timed fallback: if no CMD05 hand-off happened within 4000 ms, opens MainActivity
			// with loginBy05 set to false.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {				
					if(isLoginActivty){
						intent.putExtra("loginBy05", false);
						isLoginActivty = false;
						startActivity(intent);
						finish();
					}
					}
			}, 4000L);
		}
	}

	private void findView() {
		view = findViewById(R.id.view);
		img_black = (ImageView) findViewById(R.id.img_black);
		resizeLayout = (ResizeLayout) findViewById(R.id.resizeLayout);
		login_btn = (Button) findViewById(R.id.login);
		forget_pw = (TextView) findViewById(R.id.tv_forget_pwd);
		regist = (TextView) findViewById(R.id.tv_regist);
		iv_forget_pwd = (ImageView) findViewById(R.id.iv_forget_pwd);
		iv_regist = (ImageView) findViewById(R.id.iv_regist);
		et_userName = (EditText) findViewById(R.id.et_userName);
		et_password = (EditText) findViewById(R.id.et_password);
			// The top panel fills the width and takes a third of the screen height, for example
			// 640 px on a 1920 px screen.
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = Utils.getScreenHeight((Activity)context)/3;
			view.setLayoutParams(params);
		
		// The watchers switch a field to the error background as soon as it becomes empty.
		et_userName.addTextChangedListener(et_userNameWatcher);
		et_password.addTextChangedListener(et_passwordWatcher);
	}

	private void setListener() {
		resizeLayout.setSizeChangeListener(this);
		login_btn.setOnClickListener(this);
		forget_pw.setOnClickListener(this);
		regist.setOnClickListener(this);
		iv_forget_pwd.setOnClickListener(this);
		iv_regist.setOnClickListener(this);
		/**  为editText添加监听  */
		et_userName.setOnClickListener(this);
		et_password.setOnClickListener(this);
		et_userName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The IME send action on the user name moves focus to the password. Returning
				// false lets the default editor handling continue.
				if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEND) {
					et_password.requestFocus();
				}
				return false;
			}
		});
		// Focusing either field sets GlobalData.isAllRight back to true.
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
	
	/**
	 * For each room id in GlobalData.roomHashMap, makes sure <external
	 * storage>/<path_name>/photo/<id>.jpeg exists, writing the default living-room picture at JPEG
	 * quality 50 if it is missing. It then loads that picture, trims its border and stores it in
	 * GlobalData.roomBitMap under the same id. This runs on the main thread from onCreate and on a
	 * worker thread from initRoomPic.
	 */
	public void initRoomBitmap(){
		System.out.println("开始初始化房间的图片");
		roomHashMap = GlobalData.roomHashMap;
		Iterator<Map.Entry<String, Room>> iter = roomHashMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Room> entry = iter
					.next();
			String key = entry.getKey();

			// A file is created or read only when external storage is mounted.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				tempFile = new File(
						Environment.getExternalStorageDirectory() + "/"
								+ GlobalData.path_name + "/photo", key
								+ ".jpeg");
				if (!tempFile.exists()) {
					File vDirPath = tempFile.getParentFile(); // file path
					vDirPath.mkdirs();
					bitmap = Util.getEconomizeBitmap(context,
							R.drawable.img_room_living);
					BufferedOutputStream bos = null;
					try {
						if (tempFile != null)
							bos = new BufferedOutputStream(
									new FileOutputStream(tempFile));
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					// Compresses only when both the decoded picture and the output stream exist,
					// so an unopenable file leaves nothing written.
					if (bitmap != null && bos != null)
						bitmap.compress(Bitmap.CompressFormat.JPEG, 50,
								bos);
					try {
						if (bos != null) {
							bos.flush();
							bos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				imageUri = Uri.fromFile(tempFile);
			}
			// Falls back to the packaged drawable when no file URI has been set.
			if (imageUri != null) {
				bitmap = Util.getEconomizeBitmap(context, imageUri);
			} else {
				BitmapDrawable bd = (BitmapDrawable) context.getResources()
						.getDrawable(R.drawable.img_room_living);
				bitmap = bd.getBitmap();
			}
			 // Crops 6 dp from every edge. If 6 dp is 18 px, a 300x300 picture becomes 264x264,
			 // starting at (18, 18).
			 bitmap = Bitmap.createBitmap(bitmap, Utils.dp2px(context, 6),
			 Utils.dp2px(context, 6), bitmap.getWidth()-Utils.dp2px(context,
			 6)*2, bitmap.getHeight()-Utils.dp2px(context, 6)*2);
			GlobalData.roomBitMap.put(key, bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// Clears focus and hides the keyboard for both fields before validating them.
			GlobalData.isAllRight = true;
			/**清除输入框的焦点*/
			et_userName.clearFocus();
			et_password.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0); // 强制隐藏键盘  
			imm.hideSoftInputFromWindow(et_userName.getWindowToken(), 0); // 强制隐藏键盘  
			// Checks run in this order: empty user name, user-name format, empty password. The
			// first failure shows a toast, marks its field red and stops the click.
			if(EditTextUtil.isEditEmpt(et_userName)){
				Util.showToast(context, getRes(R.string.usernamenotnull));
				et_userName.setBackgroundResource(R.drawable.edit_box_error);
				break;
			}
			if(!VerEditText.verEditText(et_userName)){
				Util.showToast(context, getRes(R.string.er7));
				et_userName.setBackgroundResource(R.drawable.edit_box_error);
				break;
			}
			if(EditTextUtil.isEditEmpt(et_password)){
				Util.showToast(context, getRes(R.string.passnotnull));
				et_password.setBackgroundResource(R.drawable.edit_box_error);
				break;
			}

			// Hands the login to TimerTaskHelper with a 700 delay. startLogin trims both fields
			// and shows its dialog through runOnUiThread.
			TimerTaskHelper.getInstance().startControlTimer(new TimerTask() {
				
				@Override
				public void run() {
					PublicCmdHelper.getInstance().setMode(0);
					try {
						startLogin(et_userName.getText().toString().trim(), et_password.getText().toString().trim());
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			}, 700);
			break;
		
		// The text and the icon for "forget password" and for "register" behave the same way: each
		// sets mode 1 and then opens its screen.
		case R.id.tv_forget_pwd:
			PublicCmdHelper.getInstance().setMode(1);
			startActivity(new Intent(this, JiaChang_ForgetpwActivity.class));
			break;
		case R.id.iv_forget_pwd:
			PublicCmdHelper.getInstance().setMode(1);
			startActivity(new Intent(this, JiaChang_ForgetpwActivity.class));
			break;
		case R.id.tv_regist:
			PublicCmdHelper.getInstance().setMode(1);
			startActivity(new Intent(this, JiaChang_RegisterActivity.class));
			break;
		case R.id.iv_regist:
			PublicCmdHelper.getInstance().setMode(1);
			startActivity(new Intent(this, JiaChang_RegisterActivity.class));
			break;
		// Opens a fixed web page in the browser.
		case R.id.more:
			Uri uri = Uri.parse("http://www.yourslink.com");//用uri方式打开网页浏览器
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears device info left from a previous session, gives the preferences to PublicCmdHelper
	 * and prefills any saved phone and password.
	 */
	protected void initData() {
		if (GlobalData.getInfos()!=null){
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
		// Each time the screen returns, it clears focus, hides the keyboard, resets the mode to 0
		// and starts page tracking under the same name that onPause ends.
		et_userName.clearFocus();
		et_password.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0); // 强制隐藏键盘 
		imm.hideSoftInputFromWindow(et_userName.getWindowToken(), 0); // 强制隐藏键盘 
		PublicCmdHelper.getInstance().setMode(0);
		MobclickAgent.onPageStart("登陆");
		MobclickAgent.onResume(context);
		String user_phone = sPreferenceUtil.getPhone();
		String user_pw = sPreferenceUtil.getPw();
		// Shows the cover only when both a phone and a password are saved.
		if (user_phone.equals("") || user_phone.length() == 0 || user_pw.equals("") || user_pw.length() == 0) {
			img_black.setVisibility(View.GONE);
		} else {
			img_black.setVisibility(View.VISIBLE);			
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Util.cancelAllDialog();
		// 友盟统计(暂停)
		MobclickAgent.onPageEnd("登陆");
		MobclickAgent.onPause(context);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key calls onBackPressed and is still passed to the superclass afterwards.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void receiveCMD05(Message msg) {
		super.receiveCMD05(msg);
		if (Build.VERSION.SDK_INT >= 23) {
			isOpenPermission = PermissionUtils.checkOnlyPermissions(context, PERMISSION);
			if (!isOpenPermission) {
				startActivityForResult(new Intent(context, PermissionsActivity.class), 0);
				return;
			}
		}else {
			isOpenPermission=true;
		}
		initRoomPic();
	}
	
	private boolean isOpenPermission=false;
	private String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	/**
	 * Message 2 dismisses dialogs and, if no hand-off has happened yet, opens MainActivity with
	 * loginBy05 set to true. Any other message is ignored.
	 */
	Handler newHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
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
		};
	};

	/**
	 * Builds thumbnails off the main thread, then posts message 2 so the hand-off runs on the main
	 * thread only after the bitmaps are ready.
	 */
	public void initRoomPic() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				initRoomBitmap();
				
				newHandler.sendEmptyMessage(2);
			}
		}).start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result for request 0 continues with the room pictures; any result other than OK
		// closes the screen.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				initRoomPic();
			}
		} else {
			finish();
		}
	}

	@Override
	public void receiveCMDFF(Message msg) {
		// An error reply closes the socket with tag 0, dismisses dialogs and clears the logged-in
		// flag.
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		PublicCmdHelper.getInstance().closeSocket();
		Util.cancelAllDialog();
		sPreferenceUtil.setIsLogin(false);
		CMDFF_ServerException ff2 = (CMDFF_ServerException)msg.obj;
		if (ff2 != null && ff2 instanceof CMDFF_ServerException) {
			// Code 109 marks the password field and code 623 marks the user-name field. The
			// superclass handler runs only when the message carries an object.
			if (ff2.code == 109) {
				et_password.setBackgroundResource(R.drawable.edit_box_error);
			}
			if (ff2.code == 623) {
				et_userName.setBackgroundResource(R.drawable.edit_box_error);
			}
			super.receiveCMDFF(msg);
		}
	}

	@Override
	public void receiveE1_connectFail() {
		super.receiveE1_connectFail();
		// After a connection failure, the close tag is reset to 0 only when the user is not logged
		// in.
		if (!sPreferenceUtil.getIsLogin()) {
			PublicCmdHelper.getInstance().setCloseSocketTag(0);
		}
		Util.cancelAllDialog();
	}
	
	/**
	 * Shows the progress dialog on the UI thread and saves the credentials before closing the
	 * socket with tag 1 and reconnecting. The result comes back through the receiveCMD* callbacks.
	 */
	private void startLogin(String str_name,String str_pw) throws Exception{
			if (TextUtils.isEmpty(str_name)) {
				Util.showToast(context, getRes(R.string.usernamenotnull));
			} else if (TextUtils.isEmpty(str_pw)) {
				Util.showToast(context, getRes(R.string.passnotnull));
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
				Util.showProgressDialog(context, context.getResources().getString(R.string.logining));
					}
				});
				GlobalData.user_phone = str_name + "%20000";
				// 登录前保存用户信息
				saveUserInfo(str_name, str_pw);
				PublicCmdHelper.getInstance().setCloseSocketTag(1);
				PublicCmdHelper.getInstance().closeSocket();
				initServerConnect();
			}
	}
	
	TextWatcher  et_userNameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence ss, int s, int b, int c) {
			if(EditTextUtil.isEditEmpt(et_userName)){
				et_userName.setBackgroundResource(R.drawable.edit_box_error);
			}else{
				et_userName.setBackgroundResource(R.drawable.selector_edit_box);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence ss, int s, int c, int a) {
		}

		@Override
		public void afterTextChanged(Editable e) {
		}
	}; 
	
	TextWatcher  et_passwordWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence ss, int s, int b, int c) {
			if(EditTextUtil.isEditEmpt(et_password)){
				et_password.setBackgroundResource(R.drawable.edit_box_error);
			}else{
				et_password.setBackgroundResource(R.drawable.selector_edit_box);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence ss, int s, int c, int a) {
		}

		@Override
		public void afterTextChanged(Editable e) {
		}
	};

	private void saveUserInfo(String str_name, String str_pw) {
		// Saves only when both values are non-empty, and turns on remember-password at the same
		// time.
		if (!TextUtils.isEmpty(str_name) && !TextUtils.isEmpty(str_pw)) {
			sPreferenceUtil.setPhone(str_name);
			sPreferenceUtil.setIsRemember_pw(true);
			sPreferenceUtil.setPw(str_pw);
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Passes a skip count of 2 to the resize layout when the screen comes back from the
		// stopped state.
		resizeLayout.setSkipCount(2);
		GlobalData.isAllRight = true;
	}
	
	 /** 登录后如果房间数量为0，则默认创建客厅 */
    @Override
    public void receiveCMD69(Message msg) {
    	// A reply whose action is not "add" while no rooms are known triggers an "add" request for
    	// one living room with a null id and index 0. Every other reply, including the "add" reply
    	// itself, requests the full device list instead.
    	CMD69_ServerEditGroyp cmd69 = (CMD69_ServerEditGroyp)msg.obj;
    		if (GlobalData.roomHashMap.isEmpty() && !cmd69.act.equals("add")) {
    			List<GroupInfo> groupList = new ArrayList<GroupInfo>();
    			groupList.add(new GroupInfo(null, context.getResources()
    					.getString(R.string.livingroom), 0));
    			PublicCmdHelper.getInstance().sendCmd(new CMD68_EditGroup("add", groupList));
    		} else {
    			PublicCmdHelper.getInstance().sendCmd(new CMD04_GetAllDeviceList());
    		}
		// For an "add" reply, the room takes the first returned group id. It is then stored in
		// GlobalData, given a picture file and saved to the database on a worker thread under the
		// key phone + "%20000".
		if (cmd69.act.equals("add")) {
			GroupInfo groupInfo = cmd69.groups.get(0);
			room = new Room();
			room.setResId(R.drawable.img_room_living);
			room.setRoomName(context.getResources()
					.getString(R.string.livingroom));
			room.setInitialRoom(false);
			room.setId(groupInfo.groupid);
			GlobalData.roomHashMap.put(groupInfo.groupid, room);
			resId2bitMap2File(groupInfo.groupid, R.drawable.img_room_living);
			new Thread(new Runnable() {

				@Override
				public void run() {
					dbHelper.saveRoom(room, sPreferenceUtil
							.getPhone() + "%20000");
					newHandler.sendEmptyMessage(1);
				}
			}).start();
		}

    }
    
    /**
     * Writes the drawable as a JPEG at quality 50 to photo/<groupid>.jpeg, overwriting any
     * existing file. The bitmap is set on the room field before the stream check, so the room
     * receives it even when the file cannot be opened.
     */
    private void resId2bitMap2File(String groupid, int resId) {
		tempFile2 = new File(
				Environment.getExternalStorageDirectory() + "/"
						+ GlobalData.path_name + "/photo", groupid
						+ ".jpeg");
		if (!tempFile2.exists()) {
			File vDirPath = tempFile2.getParentFile(); // file path
			vDirPath.mkdirs();
		}
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(
					tempFile2));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		BitmapDrawable bd = (BitmapDrawable) context.getResources()
				.getDrawable(resId);
		Bitmap bitMap = bd.getBitmap();
		room.setRoomBitmap(bitMap);
		if (bos == null) {
			return;
		}
		bitMap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
		try {
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sizeChanged() {
		// When the panel is fully opaque, slides the layout up 150 px and fades the panel out over
		// 1000 ms. When it is fully transparent, reverses both. While alpha is between 0 and 1,
		// during an animation, a size change does nothing.
		if (view.getAlpha()==1) {
			ObjectAnimator animator1 = ObjectAnimator.ofFloat(resizeLayout, "translationY",
					0.0F, -150.0F);
			ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "alpha",
					1.0F, 0.0F);
			AnimatorSet set = new AnimatorSet();
			set.play(animator1).with(animator2);
			set.setDuration(1000).start();
		}else if (view.getAlpha()==0) {
			ObjectAnimator animator1 = ObjectAnimator.ofFloat(resizeLayout, "translationY", 
					-150.0F, 0.0F);
			ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "alpha",
					0.0F, 1.0F);
			AnimatorSet set = new AnimatorSet();
			set.play(animator1).with(animator2);
			set.setDuration(1000).start();
			
		}
	}
}
