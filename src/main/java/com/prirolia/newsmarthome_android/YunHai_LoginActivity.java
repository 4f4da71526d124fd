/*
 * Drives the login screen: it checks the username and password fields, stores them as remembered
 * credentials and reconnects to the server through the shared PublicCmdHelper. Server replies come
 * back through the receiveCMD callbacks inherited from ParActivity. A CMD05 reply leads to
 * room-image preparation on a worker thread and then, through newHandler message 2, to
 * MainActivity, while a CMDFF reply marks the field at fault. When credentials are already
 * remembered, onCreate shows a cover image, loads devices and rooms from the local database,
 * reconnects and opens MainActivity after four seconds. The isLoginActivty flag, armed in onStart,
 * lets only the first of these paths start MainActivity, and most cross-screen state lives in
 * static GlobalData fields.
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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 登录界面
 */
@SuppressLint("NewApi")
public class YunHai_LoginActivity extends ParActivity implements View.OnClickListener,ResizeLayout.SizeChangeListener {
	//用户名，密码框
	private EditText et_userName,et_password;
	//登录，注册，忘记密码按钮
	private Button login_btn;
	private TextView forget_pw,regist,more;
	private ImageView iv_forget_pwd,iv_regist,img_black;
	private ImageView iv_logo;
	private LinearLayout login_linear1,login_linear2,linear_anim;
	//标记是否登录activity
	private boolean isLoginActivty;
	/**
	 * Built in onCreate with MainActivity as target and shared by both launch paths; the CMD05
	 * path sets the "loginBy05" extra to true, the four-second timer sets it to false.
	 */
	private Intent intent = null;
	
	private Bitmap bitmap;
	private Uri imageUri;
	private Room room;
	/**
	 * Holds the same map object as GlobalData.roomHashMap, assigned in initRoomBitmap, so changes
	 * through either name are seen by both.
	 */
	private LinkedHashMap<String, Room> roomHashMap;
	/**
	 * Output file for initRoomBitmap; resId2bitMap2File uses tempFile2 instead, and the two use
	 * the same photo directory and file-naming scheme.
	 */
	private File tempFile;
	private File tempFile2;
	private ResizeLayout resizeLayout;
	/**
	 * Created during construction, so it posts to the main thread even when the worker thread in
	 * initRoomPic or receiveCMD69 sends to it. Message 2 ends the login and opens MainActivity;
	 * message 1, sent after a room is saved, triggers no action.
	 */
	Handler newHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				
				break;
			case 2:
				Util.cancelAllDialog();
				// Cleared before starting MainActivity so that the delayed Runnable from onCreate,
				// which checks the same flag, cannot launch it a second time.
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
	 * Rechecks the field on every change, so the error background set by a failed login disappears
	 * as soon as the user types a character and comes back if the field is emptied again.
	 */
	TextWatcher et_userNameWatcher=new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
			if(EditTextUtil.isEditEmpt(et_userName)){
				et_userName.setBackgroundResource(R.drawable.edit_box_error);
			}else{
				et_userName.setBackgroundResource(R.drawable.selector_edit_box);
			}
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}};
	
		
	TextWatcher et_passwordWatcher=new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
			if(EditTextUtil.isEditEmpt(et_password)){
				et_password.setBackgroundResource(R.drawable.edit_box_error);
			}else{
				et_password.setBackgroundResource(R.drawable.selector_edit_box);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}};
	
	@Override
	protected void onStart() {
		super.onStart();
		// When GlobalData.isExit is set, this screen closes itself as soon as it becomes visible
		// instead of arming the launch flag.
		if(GlobalData.isExit){
			finish();
		}else{
			isLoginActivty=true;
		}
		
	}
	
	private void findView() {
		img_black=(ImageView) findViewById(R.id.img_black);
		resizeLayout=(ResizeLayout)findViewById(R.id.resizeLayout);
		img_black.setImageResource(R.drawable.welcome);
		//登录，注册，忘记密码按钮
		login_btn = (Button) findViewById(R.id.login);
		forget_pw = (TextView) findViewById(R.id.tv_forget_pwd);
		regist = (TextView) findViewById(R.id.tv_regist);
		iv_forget_pwd=(ImageView)findViewById(R.id.iv_forget_pwd);
		iv_regist=(ImageView)findViewById(R.id.iv_regist);
		iv_logo=(ImageView)findViewById(R.id.iv_logo);
		more=(TextView)findViewById(R.id.more);
		login_linear1=(LinearLayout)findViewById(R.id.login_linear);
		login_linear2=(LinearLayout)findViewById(R.id.login_linear2);
		linear_anim=(LinearLayout)findViewById(R.id.linear_anim);
		//输入用户名，密码框
		et_userName = (EditText) findViewById(R.id.et_userName);
		et_password = (EditText) findViewById(R.id.et_password);
		et_userName.addTextChangedListener(et_userNameWatcher);
		et_password.addTextChangedListener(et_passwordWatcher);
		// The logo height is one twelfth of the screen height, so a 1920 px tall screen gives 160
		// px; this depends on onCreate storing GlobalData.screenHeight before calling findView.
		iv_logo.getLayoutParams().height=GlobalData.screenHeight/12;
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
		// Pressing the send key on the username keyboard moves focus to the password field;
		// returning false leaves the default editor handling in place.
		et_userName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId==EditorInfo.IME_ACTION_SEND) {
					et_password.requestFocus();
				}
				return false;
			}
		});
		// Gaining focus on either field sets GlobalData.isAllRight, as a login tap and onRestart
		// also do.
		et_userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					GlobalData.isAllRight=true;
				}
			}
		});
		et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					GlobalData.isAllRight=true;
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		// Keeps the display awake for as long as this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// The screen size has to be stored before findView runs, because findView sizes the logo
		// from it.
		GlobalData.screenWidth=metric.widthPixels;
		GlobalData.screenHeight=metric.heightPixels;
		
		context=this;
		
		intent=new Intent(this,MainActivity.class);
		
		//查找view
		findView();
		//初始化数据
		initData();
		//set OnClickListener
		setListener();
		LogUtil.Debug=GlobalData.isShowDebug;
		//CMD->Listener
		PublicCmdHelper.getInstance().setCmdlistener(new CMDReceiveListenerImpl());
		//取记住密码的值
		
		String user_phone = sPreferenceUtil.getPhone();
		String user_pw = sPreferenceUtil.getPw();
		// Every database query below uses the phone number with the "%20000" suffix, the same
		// format that startLogin writes.
		GlobalData.user_phone=user_phone+"%20000";
		
		img_black.setVisibility(View.GONE);
		// The auto-login path runs only when both a remembered phone and a remembered password are
		// non-empty; otherwise the cover image stays hidden.
		if (!user_phone.equals("") && user_phone.length()!=0 && !user_pw.equals("") && user_pw.length()!=0) {
			img_black.setVisibility(View.VISIBLE);
			GlobalData.clearDeviceInfos();
			PublicCmdHelper.getInstance().setMode(0);
			// 连接服务器
			PublicCmdHelper.getInstance().setCloseSocketTag(1);
			PublicCmdHelper.getInstance().closeSocket();
			initServerConnect();
			List<Device> list_device = dbHelper.getAllDevice(GlobalData.user_phone);
			GlobalData.normalList = dbHelper.getAllNormalDevice(GlobalData.user_phone);
			
			GlobalData.infos=list_device;
			
			List<Room> list = dbHelper.getRooms(GlobalData.user_phone);
			// Each stored room becomes a GroupInfo whose third argument is its list index, and
			// both global maps are keyed by the group id, so a room appearing twice keeps only its
			// last entry.
			for (int i = 0; i < list.size(); i++) {
				Room room = list.get(i);
				GroupInfo groupInfo = new GroupInfo(room.getId(), room.getRoomName(), i);
				GlobalData.roomInfoMap.put(groupInfo.groupid, groupInfo);
				GlobalData.roomHashMap.put(groupInfo.groupid, room);
			}
			initRoomBitmap();
			// Fallback launch: if no CMD05 reply has opened MainActivity within 4000 ms, the
			// locally loaded data is used instead.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isLoginActivty) {
						intent.putExtra("loginBy05", false);
						isLoginActivty = false;
						startActivity(intent);
						finish();
					}
				}
			}, 4000);
		}else{
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					img_black.setVisibility(View.GONE);
				}
			}, 1);
		}
	}

	/**
	 * For each room id, makes sure a JPEG exists under the external photo directory, writing the
	 * bundled living-room image at quality 50 when the file is missing. It then reloads the image,
	 * trims a border and caches the result in GlobalData.roomBitMap. It runs on the main thread
	 * from onCreate and on a worker thread from initRoomPic.
	 */
	public void initRoomBitmap(){
		System.out.println("开始初始化房间的图片");
		roomHashMap = GlobalData.roomHashMap;
		//遍历
		Iterator<Map.Entry<String, Room>> iter = roomHashMap.entrySet().iterator();
		while (iter.hasNext()) {
		    Map.Entry<String, Room> entry = iter.next();
		    String key = entry.getKey();
			
			//判断sd卡是否可用
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				// The file path is the external storage root, then GlobalData.path_name, then
				// "photo", then the room id with ".jpeg", so an existing file is reused and not
				// overwritten.
				tempFile = new File(Environment.getExternalStorageDirectory() + "/" + GlobalData.path_name+ "/photo", key + ".jpeg");
				if (!tempFile.exists()) {
					// 创建文件目录
					File vDirPath = tempFile.getParentFile();
					vDirPath.mkdirs();
					// 拿到bitMap
					bitmap = Util.getEconomizeBitmap(context, R.drawable.img_room_living);
					BufferedOutputStream bos = null;
					try {
						if (tempFile != null)
							bos = new BufferedOutputStream(new FileOutputStream(tempFile));
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					if (bitmap != null && bos != null) {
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
			
			//拿去bitMap
			if (imageUri!=null) {
				bitmap=Util.getEconomizeBitmap(context,imageUri);
			}else{
				BitmapDrawable bd=(BitmapDrawable)context.getResources().getDrawable(R.drawable.img_room_living);
				bitmap=bd.getBitmap();
			}
			
			//裁剪bitMap
			bitmap = Bitmap.createBitmap(bitmap, Utils.dp2px(context, 6), Utils.dp2px(context, 6), bitmap.getWidth() - Utils.dp2px(context, 6) * 2,
						bitmap.getHeight() - Utils.dp2px(context, 6) * 2);
			
			GlobalData.roomBitMap.put(key, bitmap);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 登录
		case R.id.login:
			// The checks run in this order: empty username, username format through VerEditText,
			// empty password. Each failure shows a toast, marks the field and stops without
			// contacting the server.
			GlobalData.isAllRight=true;
			et_userName.clearFocus();
			et_password.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(et_userName.getWindowToken(), 0);
				
			if(EditTextUtil.isEditEmpt(et_userName)){
				Util.showToast(context, getRes(R.string.usernamenotnull));
				et_userName.setBackgroundResource(R.drawable.edit_box_error);
				break;
			}
			
			
			if (!VerEditText.verEditText(et_userName)) {
				Util.showToast(context, getRes(R.string.er7));
				et_userName.setBackgroundResource(R.drawable.edit_box_error);
				break;
			}
			
			if(EditTextUtil.isEditEmpt(et_password)){
				Util.showToast(context, getRes(R.string.passnotnull));
				et_password.setBackgroundResource(R.drawable.edit_box_error);
				break;
			}
			
			// The TimerTask runs startLogin off the UI thread, which is why startLogin shows its
			// progress dialog through runOnUiThread; the field values are read when the task runs.
			TimerTaskHelper.getInstance().startControlTimer(new TimerTask() {
				
				@Override
				public void run() {
					PublicCmdHelper.getInstance().setMode(0);
					try {
						startLogin(et_userName.getText().toString().trim(), et_password
								.getText().toString().trim());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 700);
			
			
		break;
		// 忘记密码
		case R.id.tv_forget_pwd:
			// Mode 1 is set before the forgot-password and register screens, and mode 0 is
			// restored in onResume and again before each login attempt.
			PublicCmdHelper.getInstance().setMode(1);
			startActivity(new Intent(this, YunHai_ForgetpwActivity.class));
			break;
		case R.id.iv_forget_pwd:
			PublicCmdHelper.getInstance().setMode(1);
			startActivity(new Intent(this, YunHai_ForgetpwActivity.class));
			break;
		// 注册
		case R.id.tv_regist:
			PublicCmdHelper.getInstance().setMode(1);
			startActivity(new Intent(this, YunHai_RegisterActivity.class));
			break;
		case R.id.iv_regist:
			PublicCmdHelper.getInstance().setMode(1);
			startActivity(new Intent(this, YunHai_RegisterActivity.class));
			break;
		case R.id.more:
			// Opens a fixed web address in whatever app handles ACTION_VIEW; the local intent here
			// hides the field of the same name.
			Uri uri = Uri.parse("http://www.vendor.example");  
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
			startActivity(intent); 
			break;
		}
	}
	
	
	
	
	/**
	 * 初始化数据
	 */
	protected void initData() {
		//第一次进入时清空静态集合
		if (GlobalData.getInfos() != null)
			GlobalData.clearDeviceInfos();
		
		//传递preferenceUtil到PublicCmdHelper
		PublicCmdHelper.getInstance().setPreferenceUtil(sPreferenceUtil);
		// Fills both fields with the remembered credentials, after the preference store has been
		// handed to PublicCmdHelper.
		String user_phone = sPreferenceUtil.getPhone();
		String user_pw = sPreferenceUtil.getPw();
		
		if (!TextUtils.isEmpty(user_phone)){
			et_userName.setText(user_phone);
		}
		if (!TextUtils.isEmpty(user_pw)) {
			et_password.setText(user_pw);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Focus is cleared and the keyboard hidden on every return to this screen, and mode is
		// reset to 0 in case the forgot-password or register screen changed it.
		et_userName.clearFocus();
		et_password.clearFocus();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_userName.getWindowToken(), 0);
		PublicCmdHelper.getInstance().setMode(0);
		// 统计登陆
		MobclickAgent.onPageStart("登陆");
		MobclickAgent.onResume(context);

		// 判断是否记住密码
		String user_phone = sPreferenceUtil.getPhone();
		String user_pw = sPreferenceUtil.getPw();
		// 控制显示
		if (!user_phone.equals("") && user_phone.length()!=0 && !user_pw.equals("") && user_pw.length()!=0) {
			// The cover image is shown again whenever credentials are remembered, matching the
			// check in onCreate.
			img_black.setVisibility(View.VISIBLE);
		}else{
			img_black.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计登陆
		Util.cancelAllDialog();

		MobclickAgent.onPageEnd("登陆");
		MobclickAgent.onPause(context);
	}

	// 接受05信息
	@Override
	public void receiveCMD05(Message msg) {
		super.receiveCMD05(msg);
		// From API 23 the external-storage write permission is checked at runtime. If it is
		// missing, PermissionsActivity is opened with request code 0, and onActivityResult
		// continues with initRoomPic only on RESULT_OK.
		if(Build.VERSION.SDK_INT >= 23){
			isOpenPermission =PermissionUtils.checkOnlyPermissions(context,PERMISSION);
			if (!isOpenPermission) {
				startActivityForResult(new Intent(context, PermissionsActivity.class), 0);
				return;
			}
		}else{
			isOpenPermission = true;
		}
			initRoomPic();
	}
	/**
	 * Builds the room bitmaps on a new thread, because initRoomBitmap does file input and output,
	 * then sends message 2 so that MainActivity is opened on the main thread.
	 */
	public void initRoomPic(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				initRoomBitmap();
				newHandler.sendEmptyMessage(2);
			}
		}).start();
	}
	
	private String PERMISSION=Manifest.permission.WRITE_EXTERNAL_STORAGE;
	private boolean isOpenPermission=false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==Activity.RESULT_OK) {
			switch (requestCode) {
				case 0:
					initRoomPic();
					break;
			}
		}else{
			// Any result other than RESULT_OK, whatever the request code, closes the login screen.
			finish();
		}
	}
	
	@Override
	public void receiveCMDFF(Message msg) {

		// On a server error the socket is closed with tag 0 and the stored login state is cleared
		// before the fields are marked.
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		PublicCmdHelper.getInstance().closeSocket();
		Util.cancelAllDialog();
		sPreferenceUtil.setIsLogin(false);

		CMDFF_ServerException ff = (CMDFF_ServerException) msg.obj;
		
		if(ff != null){
			if (ff instanceof CMDFF_ServerException) {
				// Code 109 marks the password field and code 623 marks the username field; other
				// codes mark neither, and all of them are passed on to the parent handler.
				if (ff.code == 109) {
					et_password.setBackgroundResource(R.drawable.edit_box_error);
				}
				if (ff.code == 623) {
					et_userName.setBackgroundResource(R.drawable.edit_box_error);
				}
				super.receiveCMDFF(msg);
			}
		}
	}
	

	// 接受连接失败
	@Override
	public void receiveE1_connectFail() {
		super.receiveE1_connectFail();
		//如果没登陆成功，就不要再登陆服务器
		if (!sPreferenceUtil.getIsLogin())
			PublicCmdHelper.getInstance().setCloseSocketTag(0);
		Util.cancelAllDialog();
	}

	

	/**
	 * 开始登陆
	 * @throws Exception 
	 * 
	 */
	private void startLogin(final String str_name,final String str_pw) throws Exception {
		// The fields are checked again here because startLogin runs later from the timer task with
		// trimmed values, so input made only of spaces is rejected at this point.
		if (TextUtils.isEmpty(str_name)) {
			Util.showToast(context, getRes(R.string.usernamenotnull));
		}
		else if (TextUtils.isEmpty(str_pw)) {
			Util.showToast(context, getRes(R.string.passnotnull));
		}
		else {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Util.showProgressDialog(context, context.getResources().getString(R.string.logining));
				}
			});

			//任何地方需要用到user_phone必须以此格式使用
			GlobalData.user_phone=str_name+"%20000";
			// The credentials are saved before connecting, so they are remembered even if the
			// server later rejects them; receiveCMDFF clears only the login flag.
			saveUserInfo(str_name, str_pw);
			PublicCmdHelper.getInstance().setCloseSocketTag(1);
			PublicCmdHelper.getInstance().closeSocket();
			initServerConnect();
		}
	}

	
	/**
	 * 保存用户信息
	 * @param str_name
	 * @param str_pw
	 */
	private void saveUserInfo(String str_name,String str_pw){
		// Saves nothing unless both values are non-empty, and it sets the remember-password flag
		// together with the password.
		if(!TextUtils.isEmpty(str_name)&&!TextUtils.isEmpty(str_pw)){
			sPreferenceUtil.setPhone(str_name);
		    // 是否记住密码
			sPreferenceUtil.setIsRemember_pw(true);
			sPreferenceUtil.setPw(str_pw);
		}
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The resize layout is set to skip two size changes when the screen comes back from the
		// stopped state.
		resizeLayout.setSkipCount(2);
		GlobalData.isAllRight=true;
	}
	
	//添加房间
	@Override
	public void receiveCMD69(Message msg) {
		// When no rooms are known, the server is asked to add a default living-room group through
		// CMD68 "add"; otherwise the full device list is requested through CMD04.
		if(GlobalData.roomHashMap.isEmpty()){
			List<GroupInfo> groupList = new ArrayList<GroupInfo>();
			groupList.add(new GroupInfo(null, context.getResources().getString(R.string.livingroom), 0));
			PublicCmdHelper.getInstance().sendCmd(new CMD68_EditGroup("add",groupList));
		}else{
			PublicCmdHelper.getInstance().sendCmd(new CMD04_GetAllDeviceList());
		}
		CMD69_ServerEditGroyp cmd69= (CMD69_ServerEditGroyp) msg.obj;
		//add
		if (cmd69.act.equals("add")) {
			//group中只有一个房间,取出group id为该房间id
			GroupInfo groupInfo = cmd69.groups.get(0);
			room=new Room();
			room.setResId(R.drawable.img_room_living);
			room.setRoomName(context.getResources().getString(R.string.livingroom));
			room.setInitialRoom(false);
			room.setId(groupInfo.groupid);
			GlobalData.roomHashMap.put(groupInfo.groupid,room);
			//res->bitmap->file
			resId2bitMap2File(groupInfo.groupid,R.drawable.img_room_living);
			
			//保存房间
			new Thread(new Runnable() {
				@Override
				public void run() {
					dbHelper.saveRoom(room,sPreferenceUtil.getPhone()+"%20000");
					newHandler.sendEmptyMessage(1);
				}
			}).start();
		}
	}
	/**
	 * res->bitmap->file
	 * @param groupid
	 * @param resource
	 */
	private void resId2bitMap2File(String groupid,int resource){
		// Writes the given drawable as a quality-50 JPEG to the same path that initRoomBitmap
		// reads, overwriting any existing file. It also sets that bitmap on the room field, so
		// room must be assigned before this call.
		tempFile2 = new File(Environment.getExternalStorageDirectory() + "/" + GlobalData.path_name + "/photo", groupid + ".jpeg");
		if(!tempFile2.exists()){
			// 创建文件目录
			File vDirPath = tempFile2.getParentFile();
			vDirPath.mkdirs();
		}
		// bitmap->file
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(tempFile2));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		BitmapDrawable bd=(BitmapDrawable)context.getResources().getDrawable(resource);
		Bitmap bitMap=bd.getBitmap();
		room.setRoomBitmap(bitMap);
		if (bos != null) {
			bitMap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
			try {
				bos.flush();
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called by ResizeLayout when its size changes. A fully opaque logo fades out while
	 * linear_anim slides up by the logo height, and a fully transparent logo reverses that, each
	 * over 400 ms. A change arriving mid-animation, when alpha is between 0 and 1, does nothing.
	 */
	@Override
	public void sizeChanged() {
		if (iv_logo.getAlpha() == 1) {
			ObjectAnimator animator1 = ObjectAnimator.ofFloat(linear_anim, "translationY", iv_logo.getY(), iv_logo.getY() - iv_logo.getHeight());
			ObjectAnimator animator2 = ObjectAnimator.ofFloat(iv_logo, "alpha", 1.0f,0.0f);
			AnimatorSet set=new AnimatorSet();
			set.play(animator1).with(animator2);
			set.setDuration(400).start();
		} else if(iv_logo.getAlpha() == 0){
			ObjectAnimator animator1 = ObjectAnimator.ofFloat(linear_anim, "translationY", -iv_logo.getHeight(), iv_logo.getY());
			ObjectAnimator animator2 = ObjectAnimator.ofFloat(iv_logo, "alpha", 0.0f,1.0f);
			AnimatorSet set=new AnimatorSet();
			set.play(animator1).with(animator2);
			set.setDuration(400).start();
		}
	}

}
