/*
 * Configures a camera's Wi-Fi by playing the router's BSSID tail and the Wi-Fi password as sound,
 * then searches the local network for the camera and registers it with the server in a chosen
 * room. onResume prefills the saved password for the current SSID, and getWifi works out the BSSID
 * fragment. The config button saves the password, starts a 40-second timeout, plays the sound and
 * starts the native search. A search hit arrives in callBackSearchResultData, which cancels the
 * timeout and sends an add command. The add result is turned into a modify command carrying the
 * camera UID, and the modify result (arg1 19) stores the camera and returns to MainActivity;
 * str_Mac and isadd hold the state of each attempt.
 */
package com.prirolia.activities.camera;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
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
import com.prirolia.entity.Room;
import com.prirolia.global.GlobalData;
import com.prirolia.netinfo.UdpServer;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.MainActivity;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.protocol.cmd.client.CMD0C_AddMasterDevice;
import com.prirolia.protocol.cmd.client.CMD12_ModifyDevice;
import com.prirolia.protocol.cmd.server.CMD0D_ServerAddMasterDeviceResult;
import com.prirolia.protocol.cmd.server.CMD13_ServerModifyDeviceResult;
import com.prirolia.protocol.cmd.server.CMDFF_ServerException;
import com.prirolia.protocol.object.GroupInfo;
import com.prirolia.protocol.object.device.CameraDevice;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.service.BridgeService;
import com.prirolia.util.Util;
import com.prirolia.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import voice.encoder.NumberEncoder;
import voice.encoder.VoicePlayer;

import vstc2.nativecaller.NativeCaller;

public class Camera_ConfigActivity extends ParActivity implements BridgeService.AddCameraInterface {

    private ImageView iv_display_pwd;
    private ImageView img_return3;
    private Button btn_config;
    private EditText et_routerName;
    private EditText et_routerPwd;
    private ImageView img_config_wifi_icon;
    private LinearLayout iv_device_control_right_arrow;
    private TextView tv_device_control_center_control_name;
    private LinearLayout lin_device_control_center;
    private ListView lv_device_control_center;
    /**
     * Static, and rebuilt each time the room picker opens, around the same isChoosed array that
     * this activity reads when the picker closes.
     */
    public static RoomChooseAdapter deviceControlAdapter;

    private boolean isPlayPwd = true;
    /**
     * keyList, roomNameList and isChoosed are parallel: index i in each refers to the same room,
     * in the iteration order of GlobalData.roomInfoMap.
     */
    private List<String> keyList = new ArrayList<String>();
    private List<String> roomNameList = new ArrayList<String>();
    private String[] resIdByName;
    String wifi;

    String wifiPwd;
    private String wifiName;
    private VoicePlayer player = new VoicePlayer();
    /**
     * Hex digits of the router BSSID tail chosen by getWifi, e.g. "eeff"; it stays null until
     * getWifi finds one.
     */
    private String sendMac = null;
    private Router router;

    private String roomId;
    private String roomName;
    private String currentBssid;

    /**
     * One flag per room, passed to RoomChooseAdapter; when the picker is dismissed, the last index
     * that is true becomes the selected room.
     */
    private boolean[] isChoosed;
    public static boolean isconfigcon = false;
    public boolean ispause;
    private Dialog timerDialog;
    /**
     * Seconds counted since the last overtimeListener call; reaching 40 triggers configTimerOut.
     */
    private int second = 0;
    public Timer timer;
    public Handler handler;
    private LinkedHashMap<String, Room> roomHashMap;
    List<Room> roomList;

    /**
     * Appends each room's key and name from GlobalData.roomInfoMap; the lists are never cleared
     * here, so a second call would add duplicates.
     */
    private void initRoomMap() {
        Iterator<Map.Entry<String, GroupInfo>> iter = GlobalData.roomInfoMap.entrySet().iterator();
        if (iter == null) return;
        while (iter.hasNext()) {
            Map.Entry<String, GroupInfo> entry = iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            keyList.add((String) key);
            GroupInfo info = (GroupInfo) val;
            roomNameList.add(info.name);
        }

    }

    /**
     * Preselects the first room when any exist. With none it shows a toast, returns to
     * MainActivity with the stack above it cleared, and finishes; onCreate detects this through
     * isFinishing.
     */
    public void initData() {
        initRoomMap();

        if (roomNameList != null && roomNameList.size() > 0) {
            isChoosed = new boolean[roomNameList.size()];
            isChoosed[0] = true;
        } else {
            Util.showToast(context, context.getResources().getString(R.string.not_room_please_add));
            startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return;
        }
    }

    public void findView() {
        img_return3 = (ImageView) findViewById(R.id.img_return3);
        img_config_wifi_icon = (ImageView) findViewById(R.id.img_config_wifi_icon);
        iv_display_pwd = (ImageView) findViewById(R.id.iv_display_pwd);
        et_routerPwd = (EditText) findViewById(R.id.et_my_edittext);
        et_routerName = (EditText) findViewById(R.id.et_routerName);
        btn_config = (Button) findViewById(R.id.btn_config);
        iv_display_pwd.setBackgroundResource(R.drawable.config_pwd_selected);

        iv_device_control_right_arrow = (LinearLayout) findViewById(R.id.iv_device_control_right_arrow);
        tv_device_control_center_control_name = (TextView) findViewById(R.id.tv_device_control_center_control_name);
        lin_device_control_center = (LinearLayout) findViewById(R.id.lin_device_control_center);
    }

    /**
     * True once an add command has been sent in the current attempt, so later search results are
     * ignored; each start of configuring resets it to false.
     */
    boolean isadd = false;
    /**
     * Camera MAC as upper-case hex without colons, filled by callBackSearchResultData; the
     * server's device id for it is "00" followed by this value.
     */
    String str_Mac;
    String str_Name;
    String str_DeviceID;
    String str_IpAddr;
    int int_port;
    int int_cameraType;

    public void initListener() {

        img_return3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Switches between two input types and icons; after each change the cursor is put back at
        // the end of the text.
        iv_display_pwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPlayPwd) {
                    et_routerPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    iv_display_pwd.setBackgroundResource(R.drawable.display_pwd_selected);
                    Editable etable = et_routerPwd.getText();
                    Selection.setSelection(etable, etable.length());
                    isPlayPwd = false;
                } else {
                    et_routerPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    iv_display_pwd.setBackgroundResource(R.drawable.display_pwd);
                    Editable etable = et_routerPwd.getText();
                    Selection.setSelection(etable, etable.length());
                    isPlayPwd = true;
                }
            }
        });

        // Hides the keyboard, then configures at once when a password was typed, or asks for
        // confirmation first when it is empty; both paths run the same steps.
        btn_config.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                et_routerName.clearFocus();
                et_routerPwd.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_routerName.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(et_routerPwd.getWindowToken(), 0);
                String pwd = et_routerPwd.getText().toString();

                if (pwd.length() > 0) {
                    btn_config.setText(context.getResources().getString(R.string.configing));
                    // Rotates around the icon's horizontal centre and bottom edge; a repeat count
                    // of -1 keeps it spinning until initBtn clears it.
                    RotateAnimation rotate = new RotateAnimation(0, 359, img_config_wifi_icon.getWidth() / 2,
                            img_config_wifi_icon.getHeight());

                    rotate.setDuration(2000);
                    rotate.setInterpolator(new AccelerateDecelerateInterpolator());

                    rotate.setRepeatCount(-1);
                    img_config_wifi_icon.startAnimation(rotate);
                    // The timer starts before the sound and the search, so a camera that never
                    // answers ends in configTimerOut after about 40 seconds.
                    overtimeListener();
                    isadd = false;
                    // The typed password is stored for this router so that onResume can prefill it
                    // the next time this SSID is in use.
                    router.routerPas = et_routerPwd.getText().toString();
                    dbHelper.saveRouter(router);
                    // sendMac comes from getWifi in onResume; if Wi-Fi was off there, it is still
                    // null at this point.
                    sendSonic(sendMac, et_routerPwd.getText().toString());
                    NativeCaller.StartSearch();
                } else {
                    // Empty password: ask the user to confirm before configuring
                    timerDialog = new Dialog(context, R.style.dialog);

                    timerDialog.setContentView(R.layout.timer_delete_dialog);
                    TextView timer_delete_cancle = (TextView) timerDialog.findViewById(R.id.timer_delete_cancle);
                    TextView timer_delete_confirm = (TextView) timerDialog.findViewById(R.id.timer_delete_confirm);
                    TextView tv_prompt = (TextView) timerDialog.findViewById(R.id.tv_prompt);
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
                            // Only this confirmed empty-password path disables the button; initBtn
                            // enables it again.
                            btn_config.setEnabled(false);
                            btn_config.setText(context.getResources().getString(R.string.configing));
                            RotateAnimation rotate = new RotateAnimation(0, 359, img_config_wifi_icon.getWidth() / 2,
                                    img_config_wifi_icon.getHeight());

                            rotate.setDuration(2000);
                            rotate.setInterpolator(new AccelerateDecelerateInterpolator());

                            rotate.setRepeatCount(-1);
                            img_config_wifi_icon.startAnimation(rotate);
                            overtimeListener();
                            isadd = false;
                            router.routerPas = et_routerPwd.getText().toString();
                            dbHelper.saveRouter(router);
                            sendSonic(sendMac, et_routerPwd.getText().toString());
                            NativeCaller.StartSearch();
                            timerDialog.dismiss();
                        }
                    });
                    timerDialog.setCanceledOnTouchOutside(false);
                    timerDialog.show();
                }
            }
        });
        iv_device_control_right_arrow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (roomNameList.size() > 0) {
                    timerDialog = new Dialog(context, R.style.dialog);

                    timerDialog.setContentView(R.layout.device_control_center_dialog);
                    TextView title = (TextView) timerDialog.findViewById(R.id.title);
                    title.setText(context.getResources().getString(R.string.check_in_room));
                    timerDialog.setOnDismissListener(new OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Every flag is checked, so if several are true the last one wins;
                            // with none true, the earlier selection is kept.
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
                    deviceControlAdapter = new RoomChooseAdapter(context, roomNameList, isChoosed);
                    lv_device_control_center.setAdapter(deviceControlAdapter);
                    // With up to five rooms the list is sized to fit at count*48+10 dp, e.g. 3
                    // rooms gives 154 dp; with more than five, a fixed 250 dp with a scrollbar is
                    // used.
                    if (lv_device_control_center.getCount() > 5) {
                        ViewGroup.LayoutParams layp = lin_device_control_center.getLayoutParams();
                        layp.height = dp2px(250);
                        lin_device_control_center.setLayoutParams(layp);
                        lv_device_control_center.setVerticalScrollBarEnabled(true);
                    } else {
                        ViewGroup.LayoutParams layp = lin_device_control_center.getLayoutParams();
                        layp.height = dp2px(lv_device_control_center.getCount() * 48 + 10);
                        lin_device_control_center.setLayoutParams(layp);
                        lv_device_control_center.setVerticalScrollBarEnabled(false);
                    }
                    timerDialog.setCanceledOnTouchOutside(true);
                    timerDialog.show();
                } else {
                    Util.showToast(context, context.getResources().getString(R.string.not_room_please_add));
                }
            }
        });
    }

    @Override
    public void receiveCMDFF(Message msg) {
        CMDFF_ServerException ff = (CMDFF_ServerException) msg.obj;
        // Code 110 gets its own message plus the found MAC, and other codes go to the base
        // handler; both then close dialogs and restore the button so the user can try again.
        if (ff.code == 110) {
            Toast.makeText(context, getRes(R.string.er110) + "\n" + "MAC/SN:" + str_Mac, Toast.LENGTH_LONG).show();
            Util.cancelAllDialog();
            initBtn();
        } else {
            super.receiveCMDFF(msg);
            Util.cancelAllDialog();
            initBtn();
        }
    }

    public void distributeDeviceToRoom() {
        List<Device> deviceList = GlobalData.infos;
        roomList = GlobalData.rooms;
        roomHashMap = GlobalData.roomHashMap;
        // Devices whose groupid has no room in the map are skipped.
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            if (roomHashMap.get(device.groupid) != null) {
                roomHashMap.get(device.groupid).getDeviceList().add(device);
            }
        }
        Iterator<Map.Entry<String, Room>> iter = roomHashMap.entrySet().iterator();
        // roomList is the same list object as GlobalData.rooms, so clearing it empties the global
        // list until the loop below refills it in map order.
        roomList.clear();
        while (iter.hasNext()) {
            Map.Entry<String, Room> entry = iter.next();
            Object key = entry.getKey();
            Room room = roomHashMap.get(key);
            // Each room's name is reset to its map key and given the bedroom icon.
            room.setRoomName(String.valueOf(key));
            room.setResId(R.drawable.img_room_bedroom);
            roomList.add(room);
            roomHashMap.put((String) key, room);
        }

        // Rooms are written to the database on a background thread; the UI thread does not wait
        // for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Room room : roomList) {
                    dbHelper.saveRoom(room, sPreferenceUtil.getPhone());
                }
            }
        }).start();
        GlobalData.rooms = this.roomList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera_config_device);
        context = this;
        str_Mac = null;
        // Optional camera UID; when present, only a search result with this id is accepted.
        str_DeviceID = getIntent().getStringExtra("camera_uid");
        findView();
        // initData fills keyList and may finish the activity when there are no rooms; then the
        // rest is skipped. It has to run before keyList.get(0) below.
        initData();
        if (isFinishing()) {
            return;
        }
        resIdByName = context.getResources().getStringArray(R.array.devicetype);
        roomId = getIntent().getStringExtra("roomId");
        // With roomInfoMap null, roomId and roomName stay as passed in, and the label may show
        // nothing.
        if (GlobalData.roomInfoMap != null) {
            // With no room passed in, or one not in the map, the first room is selected, which
            // matches isChoosed[0] set in initData.
            if (roomId == null || GlobalData.roomInfoMap.get(roomId) == null) {
                roomId = keyList.get(0);
                roomName = GlobalData.roomInfoMap.get(roomId).name;
            } else {
                roomName = GlobalData.roomInfoMap.get(roomId).name;
            }
        }

        tv_device_control_center_control_name.setText(roomName);
        initListener();
        // BridgeService delivers native search results to this activity; it is started here and
        // stopped in onDestroy.
        Intent s = new Intent();
        s.setClass(context, BridgeService.class);
        startService(s);

        // The native layer is set up once here, before any StartSearch from the config button;
        // onDestroy frees it.
        NativeCaller.PPPPInitialOther("ADCBBFAOPPJAHGJGBBGLFLAGDBJJHNJGGMBFBKHIBBNKOKLDHOBHCBOEHOKJJJKJBPMFLGCPPJMJAPDOIPNL");
        NativeCaller.Init();
        // Registers this activity so that search hits reach callBackSearchResultData.
        BridgeService.setAddCameraInterface(this);
        setCallbackListerner(new OnHandlerCallbackListerner() {
            @Override
            public void viewOperator(Message msg) {
                // arg1 19 carries a modify-device result; other values are ignored here.
                switch (msg.arg1) {
                    case 19:
                        CMD13_ServerModifyDeviceResult cmd13 = (CMD13_ServerModifyDeviceResult) msg.obj;
                        // Only a result whose status id is "00" plus the found MAC ends the flow:
                        // the camera is saved, added to GlobalData and the user goes back to
                        // MainActivity.
                        if (str_Mac != null && str_Mac.length() > 0 && cmd13.status.id.equals("00" + str_Mac)) {
                            CameraDevice cameraDevice = (CameraDevice) cmd13.status;
                            dbHelper.saveCamera(cameraDevice, sPreferenceUtil.getPhone() + "%20000");

                            GlobalData.addInfo(cmd13.status);
                            Toast.makeText(context, R.string.add_success, Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                            return;
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        wifi = getSSid();
        router = dbHelper.getRouterPas(getSSid());
        // With no saved router for this SSID, a new one with Id -1 and an empty password is used,
        // so the config button always has a router to save.
        if (null == router) {
            router = new Router();
            router.Id = -1;
            router.routerName = getSSid();
            router.routerPas = "";
        }
        wifiPwd = router.routerPas;
        et_routerName.setText(router.routerName);
        et_routerPwd.setText(wifiPwd);
        // With Wi-Fi off, getWifi is skipped and sendMac keeps its previous value.
        if (Utils.isWifiEnabled(context)) {
            getWifi();
        }
        isconfigcon = false;
        ispause = false;
        // A non-null str_Mac means an earlier attempt found a camera, so the button is put back to
        // its idle state on return.
        if (str_Mac != null) {
            initBtn();
        }
        super.onResume();
        MobclickAgent.onPageStart("配置摄像头");
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sound, then the search and native layer, and finally BridgeService are shut down.
        if (player != null) {
            player.stop();
        }

        NativeCaller.StopSearch();
        NativeCaller.Free();
        Intent s = new Intent();
        s.setClass(this, BridgeService.class);
        stopService(s);
    }

    @Override
    public void receiveE1_connectFail() {
        super.receiveE1_connectFail();
        Util.cancelAllDialog();
    }

    @Override
    protected void onStop() {
        isconfigcon = false;
        super.onStop();
    }

    @Override
    public void receiveCMD69(Message msg) {
        super.receiveCMD69(msg);
        // After the base handling, a found MAC counts as success and the user goes back to
        // MainActivity.
        if (str_Mac != null && str_Mac.length() > 0) {
            Toast.makeText(context, context.getResources().getString(R.string.add_success), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    }

    @Override
    public void receive0D_Send04_GetAllDevice(Message message) {
        // Server answer to the add command: the returned device gets the camera UID as sn and is
        // sent straight back as a modify command, whose result arrives as arg1 19 in viewOperator.
        CMD0D_ServerAddMasterDeviceResult cmd13 = (CMD0D_ServerAddMasterDeviceResult) message.obj;
        CameraDevice cameraDevice = (CameraDevice) cmd13.status;
        cameraDevice.sn = str_DeviceID;
        CMD12_ModifyDevice cmd12 = new CMD12_ModifyDevice(cameraDevice);
        PublicCmdHelper.getInstance().sendCmd(cmd12);
    }

    @Override
    public void onBackPressed() {
        isconfigcon = false;
        finish();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // When state is restored after the process was recreated, the socket is closed, the UDP
        // server is stopped and the activity finishes instead of resuming mid-configuration.
        PublicCmdHelper.getInstance().setCloseSocketTag(0);
        PublicCmdHelper.getInstance().closeSocket();
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        UdpServer udpServer = UdpServer.getInstance(wifiManager);
        udpServer.stopUpd();
        finish();
        super.onRestoreInstanceState(savedInstanceState);
    }

    // Finds the shortest trailing part of the current BSSID that no other scanned network shares
    private void getWifi() {

        WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        // The text field gets the SSID with its first and last characters cut off unconditionally,
        // while wifiName below is unquoted only when it really is wrapped in quotes.
        String wifiname = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1);
        et_routerName.setText(wifiname);
        wifiName = wifiInfo.getSSID().toString();
        if (wifiName.length() > 2 && wifiName.charAt(0) == '"' && wifiName.charAt(wifiName.length() - 1) == '"') {
            wifiName = wifiName.substring(1, wifiName.length() - 1);
        }

        List<ScanResult> wifiList;
        wifiList = wifiMan.getScanResults();
        // BSSIDs of all scanned networks; the loop further down narrows this list in place.
        ArrayList<String> mList = new ArrayList<String>();
        mList.clear();
        for (int i = 0; i < wifiList.size(); i++) {
            mList.add(wifiList.get(i).BSSID.toString());
        }

        currentBssid = wifiInfo.getBSSID();

        // When the connection reports no BSSID, or one of the two placeholder values checked
        // below, the first scan result with the same SSID supplies it.
        if (currentBssid == null) {
            for (int i = 0; i < wifiList.size(); i++) {
                if (wifiList.get(i).SSID.toString().equals(wifiName)) {
                    currentBssid = wifiList.get(i).BSSID.toString();
                    break;
                }
            }
        } else if (currentBssid.equals("00:00:00:00:00:00") || currentBssid.equals("")) {
            for (int i = 0; i < wifiList.size(); i++) {
                if (wifiList.get(i).SSID.toString().equals(wifiName)) {
                    currentBssid = wifiList.get(i).BSSID.toString();
                    break;
                }
            }
        }
        if (currentBssid != null) {
            // Octets are compared from last to first, and every other BSSID that differs in the
            // current octet is removed, so the survivors share every octet checked so far. For
            // aa:bb:cc:dd:ee:ff, if no other network ends in ff, sendMac is "ff"; if another also
            // ends in ff but not in ee:ff, it is "eeff".
            String tomacaddress[] = currentBssid.split(":");
            int currentLen = currentBssid.split(":").length;
            for (int m = currentLen - 1; m > -1; m--) {
                for (int j = mList.size() - 1; j > -1; j--) {
                    if (!currentBssid.equals(mList.get(j))) {
                        String array[] = mList.get(j).split(":");
                        if (!tomacaddress[m].equals(array[m])) {
                            mList.remove(j);
                        }
                    }
                }
                // One survivor is the current BSSID alone, and none means it was missing from the
                // scan. From m 3 down, the result is octets 5, 4, 3 in that order, e.g. "ffeedd".
                // If no pass gets down to one entry, sendMac keeps its earlier value.
                if (mList.size() == 1 || mList.size() == 0) {
                    if (m == 5) {
                        sendMac = tomacaddress[m].toString();
                        return;
                    } else if (m == 4) {
                        sendMac = tomacaddress[m].toString() + tomacaddress[m + 1].toString();
                        return;
                    } else {
                        sendMac = tomacaddress[5].toString() + tomacaddress[4].toString() + tomacaddress[3].toString();
                        return;
                    }
                }
            }
        }
    }

    // Plays the router MAC part and Wi-Fi password as sound for the camera to pick up
    private void sendSonic(String mac, String wifiPWD) {
        byte[] midbytes = null;
        try {
            // Each pair of hex characters becomes one byte, so "eeff" gives two bytes; a null mac
            // throws here and is caught, leaving midbytes null.
            midbytes = HexString2Bytes(mac);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Results of one to six bytes are copied into macBytes; a null or empty result leaves
        // macBytes null, and more than six bytes only shows a toast.
        if (midbytes == null || midbytes.length <= 6) {
            byte[] macBytes = null;
            if (midbytes != null && midbytes.length == 2) {
                macBytes = new byte[] {
                        midbytes[0], midbytes[1]
                };
            } else if (midbytes != null && midbytes.length == 3) {
                macBytes = new byte[] {
                        midbytes[0], midbytes[1], midbytes[2]
                };
            } else if (midbytes != null && midbytes.length == 4) {
                macBytes = new byte[] {
                        midbytes[0], midbytes[1], midbytes[2], midbytes[3]
                };
            } else if (midbytes != null && midbytes.length == 5) {
                macBytes = new byte[] {
                        midbytes[0], midbytes[1], midbytes[2], midbytes[3], midbytes[4]
                };
            } else if (midbytes != null && midbytes.length == 6) {
                macBytes = new byte[] {
                        midbytes[0], midbytes[1], midbytes[2], midbytes[3], midbytes[4], midbytes[5]
                };
            } else if (midbytes != null && midbytes.length == 1) {
                macBytes = new byte[] {
                    midbytes[0]
                };
            }
            // Nineteen frequencies, from 6500 up to 10100 in steps of 200, are given to the player
            // before the data is encoded.
            int[] freqs = new int[19];
            freqs[0] = 6500;
            for (int i = 0; i < 18; i++) {
                freqs[i + 1] = freqs[i] + 200;
            }
            player.setFreqs(freqs);
            // The password is trimmed here, so leading or trailing spaces are not sent even though
            // the untrimmed text was saved.
            player.play(NumberEncoder.encodeMacWiFi(macBytes, wifiPWD.trim()), 5, 1000);
        } else {
            Toast.makeText(context, "no support", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Each byte is an ASCII hex digit parsed by Byte.decode, and the first one is shifted into the
     * high nibble; for 'e' and 'f', 0x0e << 4 gives 0xe0, and XOR with 0x0f gives 0xef. A
     * character that is not a hex digit makes Byte.decode throw NumberFormatException.
     */
    private static byte uniteBytes(byte src0, byte src1) {
        byte _b0 = Byte.decode("0x" + new String(new byte[] {
                src0
        }));
        _b0 = (byte) (_b0 << 4);
        byte _b1 = Byte.decode("0x" + new String(new byte[] {
                src1
        }));
        byte ret = (byte) (_b0 ^ _b1);
        return ret;
    }

    private static byte[] HexString2Bytes(String src) {
        // Length divided by two rounds down, so an odd-length string loses its last character;
        // "abc" yields one byte.
        byte[] ret = new byte[src.length() / 2];
        byte[] tmp = src.getBytes();
        for (int i = 0; i < src.length() / 2; i++) {
            ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
        }
        return ret;
    }

    /**
     * Returns the button to its idle state: enabled, icon no longer spinning, original label.
     */
    private void initBtn() {
        btn_config.setEnabled(true);
        img_config_wifi_icon.clearAnimation();
        btn_config.setText(context.getResources().getString(R.string.config));
    }

    /**
     * Converts dp using the screen density and truncates toward zero; at density 2.0, 250 dp gives
     * 500 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onPause() {
        ispause = true;
        super.onPause();
        MobclickAgent.onPageEnd("配置摄像头");
        MobclickAgent.onPause(context);
    }

    public String getResIdByName(int type) {
        String s = "";
        try {
            // Any type outside the devicetype array, negatives included, falls back to entry 0.
            s = resIdByName[type];
        } catch (Exception e) {
            e.printStackTrace();
            s = resIdByName[0];
        }
        return s;
    }

    /**
     * Native search is stopped and freed on timeout, then set up again so that config can be
     * tapped once more. onDestroy calls StopSearch and Free again.
     */
    private void configTimerOut() {

        // Runs on the UI thread because the call comes from the Timer thread in overtimeListener,
        // and toasts and views must be touched there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Util.cancelAllDialog();
                Toast result = new Toast(context);
                NativeCaller.StopSearch();
                NativeCaller.Free();
                NativeCaller.Init();
                // The timeout message is shown in the my_toast layout instead of a plain text
                // toast.
                View v = ((LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_toast, null);
                TextView tv = (TextView) v.findViewById(R.id.chapterName);
                tv.setText(context.getResources().getString(R.string.config_timeout));
                result.setDuration(Toast.LENGTH_LONG);
                result.setView(v);
                result.show();
                initBtn();
            }
        });

    }

    // Counts seconds and reports a timeout after 40
    public void overtimeListener() {
        // An earlier timer is cancelled and the count restarts; on the first call, second is
        // already 0 from its declaration.
        if (timer != null) {
            timer.cancel();
            second = 0;
        }
        timer = new Timer();
        TimerTask task2 = new TimerTask() {
            @Override
            public void run() {
                second++;
                if (second >= 40) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    configTimerOut();
                }
            }
        };
        // There is no initial delay, so the first tick runs at once and second reaches 40 on the
        // tick about 39 seconds after the start.
        timer.schedule(task2, 0, 1000);
    }

    @Override
    public void callBackSearchResultData(int cameraType, String strMac, String strName, String strDeviceID, String strIpAddr, int port) {
        // Only the first accepted result in an attempt is used: once addDevice sends a command,
        // isadd is true and later results are dropped.
        if (!isadd) {
            if (str_DeviceID == null || "".equals(str_DeviceID) || str_DeviceID.equals(strDeviceID)) {
                // Each colon part is padded to two digits, then the parts are joined and
                // upper-cased, e.g. "0:1a:b:2c:3d:4e" gives "001A0B2C3D4E".
                String[] macs = strMac.split(":");
                String mac = "";
                for (int i = 0; i < macs.length; i++) {
                    if (macs[i].length() == 1) {
                        macs[i] = "0" + macs[i];
                    }
                    mac += macs[i];
                }
                str_Mac = mac.toUpperCase();
                str_Name = strName;
                // str_DeviceID takes the found UID, which receive0D_Send04_GetAllDevice later
                // writes into the device's sn.
                str_DeviceID = strDeviceID;
                str_IpAddr = strIpAddr;
                int_port = port;
                addDevice();
            }
        }
    }

    private void addDevice() {
        // Cancelling the timer first keeps configTimerOut from firing once a camera has answered,
        // even if that camera is already registered.
        if (timer != null) {
            timer.cancel();
            second = 0;
        }
        boolean isIN = false;
        // GlobalData.infos is locked while it is scanned; a match on "00" plus the MAC means the
        // camera is already registered, so no command is sent and isadd stays false.
        synchronized (GlobalData.infos) {
            for (int i = 0; i < GlobalData.infos.size(); i++) {
                Device device = GlobalData.infos.get(i);
                if (device.id.equals("00" + str_Mac)) {
                    isIN = true;
                    break;
                }
            }
        }

        if (!isadd && !isIN) {
            isadd = true;
            // The device name is a fixed prefix plus the last three MAC characters; for
            // 001A0B2C3D4E that is "D4E". Room name and id are the current selection from onCreate
            // or the picker.
            PublicCmdHelper.getInstance().sendCmd(new CMD0C_AddMasterDevice("123", str_Mac, "摄像头-" + str_Mac.toUpperCase().substring(str_Mac.length() - 3, str_Mac.length()), roomName, roomId));
        }
    }
}
