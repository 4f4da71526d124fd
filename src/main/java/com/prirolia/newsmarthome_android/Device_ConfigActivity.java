/*
 * Drives the screen that sends the phone's current Wi-Fi name and password to a new device and
 * then registers that device with the server under a chosen room. The user first taps the flash
 * button, then the next button; these steps unlock the password field, the room picker and the
 * configure button. Configuring saves the router entry, closes every cached LAN socket and starts
 * SmartConfig, while a one-second Timer counts toward a 50-tick timeout. SmartConfig reports
 * through the handler: message 1000 stores the MAC and opens a LAN socket on port 220, and message
 * 1001 is treated as a timeout. After lanReceive00CMD the activity sends the server host and port
 * 221 to the device, then sends one add-device command; CMD05 returns to MainActivity, while CMDFF
 * or the timeout resets the button.
 */
package com.prirolia.newsmarthome_android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.adapter.RoomChooseAdapter;
import com.prirolia.bean.Router;
import com.prirolia.config.bean.LanServerCmd;
import com.prirolia.config.oneshotconfig.SmartConfig;
import com.prirolia.config.socket.LanSocketClient;
import com.prirolia.entity.Room;
import com.prirolia.global.GlobalData;
import com.prirolia.netinfo.UdpServer;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.protocol.cmd.client.CMD0C_AddMasterDevice;
import com.prirolia.protocol.cmd.server.CMDFF_ServerException;
import com.prirolia.protocol.object.GroupInfo;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Device_ConfigActivity extends ParActivity {
	/**
	 * Created once in initConfigData with the handler, reused for every attempt, and stopped on
	 * stop, back press and timeout.
	 */
	private SmartConfig smartConfig;
	private TextView tv_config_flash_btn, tv_config_next_btn;
	
	/**
	 * Stays null until the handler receives message 1000. onResume resets the button only when
	 * this is set, and receiveCMD05 acts only when it is non-empty.
	 */
	private String mac;

	private ImageView flash_ball;

	public Handler handler;

	private Button btn_config;
	private Button btn_router_pwd;

	private EditText et_routerName, et_routerPwd;

	private Context context;

	private ImageView img_return1, img_return2, img_return3, img_config_wifi_icon;

	private ImageView iv_display_pwd;

	String wifi, wifiPwd;

	private boolean isPlayPwd = true;

	private Router router;
	private LinearLayout rel_board, lin_board, lin_config_wifi;
	/**
	 * Becomes true once the flash button is tapped; onResume enables the configure button only
	 * after that step.
	 */
	private boolean flashfalg = false;

	
	private LinearLayout iv_device_control_right_arrow,lin_device_control_center;
	private TextView tv_device_control_center_control_name;
	public static RoomChooseAdapter deviceControlAdapter;
	private ListView lv_device_control_center;
	private Dialog timerDialog;
	/**
	 * Holds one flag per room, parallel to roomNameList and keyList, and is shared with
	 * RoomChooseAdapter; index 0 starts selected. It stays null when there are no rooms.
	 */
	private boolean[] isChoosed;
	private String roomName, roomId;
	/**
	 * keyList and roomNameList are filled in the same map iteration, so index i in both refers to
	 * the same room.
	 */
	private List<String> keyList = new ArrayList<String>();
	private List<String> roomNameList = new ArrayList<String>();
	
	List<Room> roomList;
	private LinkedHashMap<String, Room> roomHashMap;
	/**
	 * True between onPause and the next onResume.
	 */
	public boolean ispause;
	public static boolean isconfigcon;
	/**
	 * The handler drops every message until onResume has set this to true.
	 */
	private boolean isConfigActivity = false;
	/**
	 * Device type names from an array resource, read by index in getResIdByName.
	 */
	private String[] resIdByName;
	
    /**
     * Builds the room lists. With no rooms it shows a toast, returns to MainActivity with
     * CLEAR_TOP and finishes, but onCreate still runs its remaining steps afterwards.
     */
    public void initData(){
    	initRoomMap();
    	if(roomNameList.size()>0){
    		isChoosed = new boolean[roomNameList.size()];
    		isChoosed[0] = true;
    	}else{
    		Util.showToast(context, context.getResources().getString(R.string.not_room_please_add));
    		startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    		finish();
    	}
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_device);
		context = this;
		mac = null;
		findView();
		initData();
		resIdByName = context.getResources().getStringArray(R.array.devicetype);
		Intent intent = this.getIntent();
		
		roomId = intent.getStringExtra("roomId");
		// When a roomId is passed in, the first room from the map replaces it if any rooms exist.
		// With no roomId, or one not in the map, the first room is used if any rooms exist.
		if(GlobalData.roomInfoMap!=null && roomId!=null && GlobalData.roomInfoMap.get(roomId)!=null && null!=GlobalData.roomInfoMap.get(roomId).name){
			if(keyList.size() > 0){
				roomId = keyList.get(0);
				roomName = GlobalData.roomInfoMap.get(roomId).name;
			}else{
				roomName = GlobalData.roomInfoMap.get(roomId).name;
			}
		}else if(keyList.size() > 0){
			roomId = keyList.get(0);
			roomName = roomNameList.get(0);
		}
		// The room picker stays disabled until the next-step button enables it.
		iv_device_control_right_arrow.setEnabled(false);
		tv_device_control_center_control_name.setText(roomName);
		initListener();
		// InitHandle must run before initConfigData, because SmartConfig receives whatever handler
		// the field holds when it is constructed.
		InitHandle();
		initConfigData();
	}
	
	/**
	 * Closes each connected client in GlobalData.tcps, then empties the map. This also covers this
	 * activity's own client, which configSuccessToConnectSocket registers under the MAC.
	 */
	private void closeAllSocket(){
		 Iterator iter = GlobalData.tcps.entrySet().iterator();
         while (iter.hasNext()) {
             Map.Entry entry = (Map.Entry) iter.next();
             LanSocketClient lanSocketClient = (LanSocketClient) entry.getValue();
             if(lanSocketClient.isConnected()){
            	 lanSocketClient.close();
             }
         }
         GlobalData.tcps.clear();
	}

	@Override
	protected void onResume() {
		isConfigActivity=true;
		wifi = getSSid();
		// Reloads the stored password for the current SSID on every resume. With no stored entry,
		// it builds a Router with Id -1 and an empty password so configDevice always has an object
		// to save.
		router = dbHelper.getRouterPas(getSSid());
		if (router == null) {
			router =  new Router();
			router.Id = -1;
			router.routerName = getSSid();
			router.routerPas = "";
		}
		wifiPwd = router.routerPas;
		et_routerName.setText(router.routerName);
		et_routerPwd.setText(wifiPwd);
		if (flashfalg) {
			btn_config.setEnabled(true);
		} else {
			btn_config.setEnabled(false);
		}
		isconfigcon = false;
		ispause = false;
		// A known MAC means an earlier attempt already ran, so the button text and spinning icon
		// are reset.
		if(mac!=null){
			initBtn();
		}
		super.onResume();
		MobclickAgent.onPageStart("配置wifi设备"); //统计页面
		MobclickAgent.onResume(context);
	}
	/**
	 * Appends to the lists without clearing them, so it relies on running once per activity
	 * instance.
	 */
	private void initRoomMap() {
		if(GlobalData.roomInfoMap!=null){
			Iterator iter = GlobalData.roomInfoMap.entrySet().iterator();
	        while (iter.hasNext()) {
	            Map.Entry entry = (Map.Entry) iter.next();
	            Object key = entry.getKey();
	            Object val = entry.getValue();
	            keyList.add((String)key);
	            GroupInfo info = (GroupInfo)val;
	            roomNameList.add(info.name);
	        }
		}
	}
	
	public void findView() {
		img_return1 = (ImageView) findViewById(R.id.img_return1);
		img_return2 = (ImageView) findViewById(R.id.img_return2);
		img_return3 = (ImageView) findViewById(R.id.img_return3);

		img_config_wifi_icon = (ImageView) findViewById(R.id.img_config_wifi_icon);
		iv_display_pwd = (ImageView) findViewById(R.id.iv_display_pwd);
		et_routerPwd = (EditText) findViewById(R.id.et_my_edittext);
		et_routerName = (EditText) findViewById(R.id.et_routerName);
		btn_config = (Button) findViewById(R.id.btn_config);
		btn_router_pwd = (Button) findViewById(R.id.btn_router_pwd);
		iv_display_pwd.setBackgroundResource(R.drawable.config_pwd_selected);
		rel_board = (LinearLayout) findViewById(R.id.rel_board);
		flash_ball = (ImageView) findViewById(R.id.flash_ball);
		lin_board = (LinearLayout) findViewById(R.id.lin_board);
		lin_config_wifi = (LinearLayout) findViewById(R.id.lin_config_wifi);
		tv_config_flash_btn = (TextView)findViewById(R.id.tv_config_flash_btn);
		
		iv_device_control_right_arrow = (LinearLayout)findViewById(R.id.iv_device_control_right_arrow);
		tv_device_control_center_control_name = (TextView) findViewById(R.id.tv_device_control_center_control_name);
		lin_device_control_center = (LinearLayout) findViewById(R.id.lin_device_control_center);
		
		tv_config_next_btn = (TextView)findViewById(R.id.tv_config_next_btn);
		tv_config_next_btn.setVisibility(View.INVISIBLE);
		
		// Both fields and the configure button start locked; the flash and next steps unlock them
		// in order.
		et_routerName.setEnabled(false);
		et_routerPwd.setEnabled(false);
		et_routerName.setClickable(false);
		et_routerPwd.setClickable(false);
		btn_config.setClickable(false);

		// Fades the ball from full opacity to 0.3 every 500 ms, repeating until the flash button
		// clears the animation.
		AlphaAnimation alpha = new AlphaAnimation(1f, 0.3f);
		alpha.setDuration(500);
		alpha.setRepeatCount(Animation.INFINITE);
		flash_ball.startAnimation(alpha);

		flashfalg = false;
		
		
	}

	public void initListener() {
		tv_config_flash_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flash step unlocks the password, hides the board and shows the next button,
				// while keeping the configure button disabled until the next step.
				flashfalg = true;
				et_routerPwd.setEnabled(true);
				et_routerPwd.setClickable(true);
				btn_config.setEnabled(false);
				flash_ball.clearAnimation();
				rel_board.setVisibility(View.GONE);
				btn_router_pwd.setVisibility(View.VISIBLE);
				lin_board.setBackgroundColor(Color.parseColor("#55000000"));
				tv_config_next_btn.setVisibility(View.VISIBLE);
			}
		});
		tv_config_next_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The final step unlocks the SSID field, the room picker and the configure button.
				et_routerName.setEnabled(true);
				et_routerName.setClickable(true);
				iv_device_control_right_arrow.setEnabled(true);
				btn_config.setEnabled(true);
				lin_config_wifi.setVisibility(View.VISIBLE);
				btn_router_pwd.setVisibility(View.INVISIBLE);
				lin_board.setBackgroundDrawable(null);
				tv_config_next_btn.setVisibility(View.INVISIBLE);
			}
		});
		
		img_return1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		img_return2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		img_return3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		iv_display_pwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap swaps the input type and the eye icon and moves the cursor to the end
				// of the text; isPlayPwd records which branch the next tap takes.
				if (isPlayPwd) {
					et_routerPwd
							.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					iv_display_pwd
							.setBackgroundResource(R.drawable.display_pwd_selected);
					Editable etable = et_routerPwd.getText();
					Selection.setSelection(etable, etable.length());
					isPlayPwd = false;
				} else {
					et_routerPwd
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					iv_display_pwd.setBackgroundResource(R.drawable.display_pwd);
					Editable etable = et_routerPwd.getText();
					Selection.setSelection(etable, etable.length());
					isPlayPwd = true;
				}
			}
		});

		btn_config.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops focus and hides the keyboard from both fields before reading the password.
				Device_ConfigActivity.this.et_routerName.clearFocus();
				Device_ConfigActivity.this.et_routerPwd.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_routerName.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(et_routerPwd.getWindowToken(), 0);
				String pwd = Device_ConfigActivity.this.et_routerPwd.getText().toString();
				// A non-empty password starts configuration directly. An empty one opens a dialog:
				// confirm starts the same spin and checkconfig, and cancel only dismisses.
				if (pwd.length() > 0) {
					btn_config.setText(context.getResources().getString(R.string.configing));
					// The pivot is in pixels of the icon, at half its width and its full height;
					// for a 48x48 icon it rotates around (24, 48).
					RotateAnimation rotate = new RotateAnimation(0f, 359f, img_config_wifi_icon.getWidth() / 2, img_config_wifi_icon.getHeight());
					rotate.setDuration(2000);
					rotate.setInterpolator(new AccelerateDecelerateInterpolator());
					rotate.setRepeatCount(Animation.INFINITE);
					img_config_wifi_icon.startAnimation(rotate);
					checkconfig();
				}else{
					timerDialog = new Dialog(context,R.style.dialog);
					timerDialog.setContentView(R.layout.timer_delete_dialog);
					TextView timer_delete_cancle = (TextView) timerDialog.findViewById(R.id.timer_delete_cancle);
					TextView timer_delete_confirm = (TextView) timerDialog.findViewById(R.id.timer_delete_confirm);
					TextView tv_prompt = (TextView ) timerDialog.findViewById(R.id.tv_prompt);
					
					timer_delete_cancle.setText(context.getResources().getString(R.string.str_cancel));
					timer_delete_confirm.setText(context.getResources().getString(R.string.str_ok));
					tv_prompt.setText(context.getResources().getString(R.string.wifipwdisnull));
					timer_delete_cancle.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							timerDialog.dismiss();
						}
					});
					
					timer_delete_confirm.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							btn_config.setEnabled(false);
							btn_config.setText(context.getResources().getString(R.string.configing));
							RotateAnimation rotate = new RotateAnimation(0f, 359f, img_config_wifi_icon.getWidth() / 2, img_config_wifi_icon.getHeight());
							rotate.setDuration(2000);
							rotate.setInterpolator(new AccelerateDecelerateInterpolator());
							rotate.setRepeatCount(Animation.INFINITE);
							img_config_wifi_icon.startAnimation(rotate);
							checkconfig();
							timerDialog.dismiss();
						}
					});
					
					timerDialog.setCanceledOnTouchOutside(false);
					timerDialog.show();
				}
			}
		});
		//选择房间
		iv_device_control_right_arrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/*房间弹框*/
				if(roomNameList.size()>0){
					timerDialog = new Dialog(context, R.style.dialog);
					timerDialog.setContentView(R.layout.device_control_center_dialog);
					TextView title = (TextView)timerDialog.findViewById(R.id.title);
					title.setText(context.getResources().getString(R.string.check_in_room));
					// On dismiss, the loop checks every flag, so if several are true the last
					// selected index sets roomName and roomId.
					timerDialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							for (int i = 0; i < isChoosed.length; i++) {
								if (isChoosed[i]) {
									tv_device_control_center_control_name.setText(roomNameList.get(i));
									roomName = roomNameList.get(i);
									roomId = keyList.get(i);
								}
							}
						}
					});
					
					lin_device_control_center = (LinearLayout) timerDialog.findViewById(R.id.lin_device_control_center);
					lv_device_control_center = (ListView) timerDialog.findViewById(R.id.lv_device_control_center);
					deviceControlAdapter = new RoomChooseAdapter(context,roomNameList,isChoosed);
					lv_device_control_center.setAdapter(deviceControlAdapter);
					// More than five rooms caps the list at 250 dp and enables scrolling.
					// Otherwise the height is 48 dp per row plus 10, so 3 rooms gives 154 dp.
					if(lv_device_control_center.getCount()>5){
						ViewGroup.LayoutParams layp = lin_device_control_center.getLayoutParams();
						layp.height = dp2px(250);
						lin_device_control_center.setLayoutParams(layp);
						lv_device_control_center.setVerticalScrollBarEnabled(true);
					}else{
						ViewGroup.LayoutParams layp = lin_device_control_center.getLayoutParams();
						layp.height = dp2px(lv_device_control_center.getCount()*48+10);
						lin_device_control_center.setLayoutParams(layp);
						lv_device_control_center.setVerticalScrollBarEnabled(false);
					}
					timerDialog.setCanceledOnTouchOutside(true);
					timerDialog.show();
				}else{
					Util.showToast(context, context.getResources().getString(R.string.not_room_please_add));
				}
			}
		});
	}
	
	@Override
	public void receiveCMDFF(Message msg) {
		// A server exception cancels the timeout timer and resets the button. Code 110 also shows
		// the MAC in the toast.
		super.receiveCMDFF(msg);
		CMDFF_ServerException ff = (CMDFF_ServerException) msg.obj;
		Util.cancelAllDialog();
		if (timer != null) {
			timer.cancel();
		}
		initBtn();
		if (ff.code == 110) {
			Util.showToast(context,getRes(R.string.er110) + "\n"+ "MAC/SN:"	+ mac);
		}
	}
	
	@Override
	public void receiveCMD05(Message msg) {
		super.receiveCMD05(msg);
		// A CMD05 that arrives before provisioning has produced a MAC gets no handling here beyond
		// super.
		if(mac!=null&&mac.length()>0){
			Util.showToast(context, context.getResources().getString(R.string.add_success));
			startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			onBackPressed();
		}
	}
	/**
	 * Adds each device in GlobalData.infos to the room whose map key equals its groupid, skipping
	 * unknown groupids. It then refills the shared rooms list in place from the map, giving each
	 * room its key as name and a fixed bedroom icon, and saves them all on a background thread.
	 */
	public void distributeDeviceToRoom() {
		List<Device> deviceList = GlobalData.infos;
		roomList = GlobalData.rooms;
		roomHashMap = GlobalData.roomHashMap;
		for (int i = 0; i < deviceList.size(); i++) {
			Device device = deviceList.get(i);
			if(roomHashMap.get(device.groupid)!=null){
				roomHashMap.get(device.groupid).getDeviceList().add(device);
			}
		}
		Iterator iter = roomHashMap.entrySet().iterator();
		// roomList is the same list object as GlobalData.rooms, so clearing it empties the global
		// list until the loop refills it.
		roomList.clear();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object key = entry.getKey();
            Room room = roomHashMap.get(key);
            room.setRoomName(String.valueOf(key));
            room.setResId(R.drawable.img_room_bedroom);
            roomList.add(room);
            roomHashMap.put((String) key, room);
        }
        new Thread(new Runnable() {
			@Override
			public void run() {
				for (Room room : roomList) {
					dbHelper.saveRoom(room,sPreferenceUtil.getPhone());
				}
			}
		}).start();
        
        // 数据保存到内存中
        GlobalData.rooms = roomList;
	}
	@Override
	public void receiveE1_connectFail() {
		super.receiveE1_connectFail();
		Util.cancelAllDialog();
	}
	@Override
	protected void onStop() {
		isconfigcon = false;
		// Removes pending SmartConfig results and stops broadcasting and the timer, so no success
		// or timeout is handled after the screen is hidden.
		handler.removeMessages(1001);
		handler.removeMessages(1000);
		if (smartConfig != null) {
			smartConfig.stopConfig();
		}
		if (timer != null) {
			timer.cancel();
		}
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		isconfigcon = false;
		isconfig = false;
		if (smartConfig != null) {
			smartConfig.stopConfig();
		}
		finish();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		PublicCmdHelper.getInstance().closeSocket();
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		UdpServer udpServer = UdpServer.getInstance(wifiManager);
		udpServer.stopUpd();
		finish();
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Returns the configure button to its idle state: enabled, not spinning, and with its original
	 * label.
	 */
	private void initBtn() {
		btn_config.setEnabled(true);
		img_config_wifi_icon.clearAnimation();
		btn_config.setText(context.getResources().getString(R.string.config));
	}
	
	/**
	 * Converts dp to pixels and truncates; for example, 250 dp at density 1.5 gives 375.
	 */
	private int dp2px(int dp) {
		float ty = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		return (int) ty;
	}
	
	@Override
	protected void onPause() {
		ispause=true;
		if (timer != null) {
			timer.cancel();
		}
		super.onPause();
		MobclickAgent.onPageEnd("配置wifi设备"); //统计页面
		MobclickAgent.onPause(context);
	}
	
	/**
	 * An index outside the array falls back to element 0.
	 */
	public String getResIdByName(int type) {
		String s;
		try {
			s = resIdByName[type];
		} catch (Exception e) {
			e.printStackTrace();
			s = resIdByName[0];
		}
		return s;
	}

	private void checkconfig() {
		// Resets isAdd so each attempt can send one add-device command, and cancels any earlier
		// timer before starting a new one.
		isAdd = false;
		if (handler == null)
			InitHandle();
		i = 0;
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask task2 = new TimerTask() {
			@Override
			public void run() {
				// The task first runs at 0 ms and then every second, so i reaches 50 about 49 s
				// after the start. The handler resets i to 0 on success, which restarts the window
				// while the socket connects.
				i++;
				if (i >= 50) {
					if (timer != null) {
						timer.cancel();
					}
					configTimerOut();
				}
			}
		};
		timer.schedule(task2, 0, 1000);
		configDevice();
	}

	private Timer timer;

	private void InitHandle() {
		// Handler for SmartConfig results: 1000 means the device was found, and 1001 ends the
		// attempt as a timeout.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!isConfigActivity)
					return;
				switch (msg.what) {
				case 1000:
					mac = smartConfig.getMac();
					i = 0;
					configSuccessToConnectSocket();
					break;
				case 1001:
					i = 0;
					if (timer != null) {
						timer.cancel();
					}
					configTimerOut();
					break;
				}
			}
		};
	}

	/**
	 * Tick counter shared by the timer thread and the handler.
	 */
	private int i = 0;

	private LanSocketClient lanSocketClient;

	private void initConfigData() {
		if (smartConfig == null) {
			smartConfig = new SmartConfig(context, handler);
		}
	}

	/**
	 * The client is created only once and registered in GlobalData.tcps under the first MAC; later
	 * attempts reuse the same object. It connects on a worker thread to port 220 of the address
	 * SmartConfig found.
	 */
	private void configSuccessToConnectSocket() {
		if (lanSocketClient == null) {
			lanSocketClient = new LanSocketClient();
			GlobalData.tcps.put(mac, lanSocketClient);
		}
		lanSocketClient.setOnSocketListener(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				System.out.println("=====================connect:"+smartConfig.getIp());
				lanSocketClient.connect(smartConfig.getIp(), 220);
			}
		}).start();
	}

	// 是否已向server发送添加设备命令
	private boolean isAdd = false;

	private void sendServerIPAndPortToDevice() {
		// Sends the device the server host and port 221.
		lanSocketClient.sendConfigData(GlobalData.HOST, 221);
	}

	private void configDevice() {
		// With an empty SSID, only a toast is shown, and the timer started in checkconfig still
		// runs on to the timeout.
		if (et_routerName.getText().length() < 1) {
			Util.showToast(context, context.getResources().getString(R.string.please_connect_to_wifi));
		}else{
			if (lanSocketClient != null) {
				lanSocketClient.close();
			}
			// Stores the entered password for this router before broadcasting, so the next
			// onResume pre-fills it.
			router.routerPas = et_routerPwd.getText().toString();
			dbHelper.saveRouter(router);
			isconfig = true;
			closeAllSocket();
			smartConfig.startConfig(et_routerName.getText().toString(),et_routerPwd.getText().toString());
		}
	}

	private void configTimerOut() {
		// Called from the timer thread, so the UI work runs on the main thread. It stops
		// SmartConfig and the socket, shows a custom-layout toast and resets the button.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Util.cancelAllDialog();
				i = 0;
				isconfig = false;
				smartConfig.stopConfig();
				if (lanSocketClient != null) {
					lanSocketClient.close();
				}
				Toast result = new Toast(context);
	       	 	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	       	    View v = inflater.inflate(R.layout.my_toast, null);
	       	    TextView tv=(TextView) v.findViewById(R.id.chapterName);
	       	    tv.setText(context.getResources().getString(R.string.config_timeout));
	       	    result.setDuration(Toast.LENGTH_LONG);
	       	    result.setView(v);
	       	    result.show();
				initBtn();
			}
		});
	}

	@Override
	public void lanReceive00CMD() {
		super.lanReceive00CMD();
		sendServerIPAndPortToDevice();
	}
	@Override
	public void lanReceiveConfigResult(LanServerCmd serverCmd) {
		 // isAdd makes repeated config results send one add command per attempt. The device name
		 // is a fixed prefix plus the last three characters of the upper-cased MAC, so
		 // "a1b2c3d4e5f6" gives "5F6".
		 if(!isAdd){
	    	 isAdd = true;
	    	 PublicCmdHelper.getInstance().sendCmd(new CMD0C_AddMasterDevice("123",mac,"设备-" + mac.toUpperCase().substring(mac.length() - 3, mac.length()),roomName,roomId));
	     }
	}
}
