/*
 * Shows one switchable plug-type device, found by the device_id intent extra in GlobalData's
 * device list, and lets the user turn it on or off, start pairing, or open its timer or info
 * screen. The handler callback, receiveCMDFC, lanReceiveControlResult and onResume each reload the
 * device through initData and copy its power state into flag and into the selected state of
 * light_colse. Commands go through a LAN socket client taken from GlobalData.tcps when
 * checkIsNet(device) is true, and through PublicCmdHelper otherwise. The toggle and pairing clicks
 * do nothing until initData has found the device.
 */
package com.prirolia.activities.light;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.config.bean.LanServerCmd;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.Device_MsgActivity;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.newsmarthome_android.TimerActivity;
import com.prirolia.popwindow.SelectPicPopupWindowOfIsRemindVoice;
import com.prirolia.protocol.cmd.client.CMD08_ControlDevice;
import com.prirolia.protocol.cmd.client.CMD60_SetMatchStatus;
import com.prirolia.protocol.cmd.server.CMD61_ServerBeginMatchStatus;
import com.prirolia.protocol.cmd.server.CMDFC_ServerNotifiOnline;
import com.prirolia.protocol.object.Power;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述： 单插控制
 */
public class PlugcontrolActivity extends ParActivity implements View.OnClickListener {
    private ImageView light_colse, timer, device_info, titie_left, remote_control;
    private ImageButton tv_plugControl_voice;
    private TextView tv_room;
    private String device_id;
    private Device device;
    /**
     * Passed unchanged to TimerActivity as the "single" extra; nothing here changes it.
     */
    private int single = 1;
    /**
     * Local copy of the device power state; after each update light_colse is selected exactly when
     * this is true.
     */
    private boolean flag;
    private List<Power> powerlist = new ArrayList<Power>();
    /**
     * Set true in onResume when the device's power list is empty and never set back to false here,
     * so from then on the timer button only shows a toast.
     */
    private boolean isnull = false;
    /**
     * Created anew on each voice-button click; itemsOnClick reads its check box, so it must exist
     * before popup clicks arrive.
     */
    private SelectPicPopupWindowOfIsRemindVoice menuWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plug_control);
        context = this;
        // May be null; initData then matches nothing and device stays null.
        device_id = getIntent().getStringExtra("device_id");
        findView();
        setListener();
        setCallbackListerner(new OnHandlerCallbackListerner() {

            @Override
            public void viewOperator(Message msg) {
                // arg1 selects the kind of message, and msg.obj carries the payload for that kind.
                switch (msg.arg1) {
                    // device status notification
                    case 9:
                        // Reload from GlobalData so the power check below reads the current list
                        // entry.
                        initData();
                        if (device == null) {
                            break;
                        }
                        flag = device.isPower();
                        light_colse.setSelected(flag);
                        break;

                    // server entered pairing state
                    case 97:
                        // For arg1 97 msg.obj must be this command type, or the cast throws
                        // ClassCastException.
                        CMD61_ServerBeginMatchStatus cmd61_serverBeginMatchStatus = (CMD61_ServerBeginMatchStatus) msg.obj;

                        if (cmd61_serverBeginMatchStatus.success) {
                            Util.showToast(context, context.getResources().getString(R.string.entered_the_pairing_state));
                        }

                        break;
                    default:
                        break;
                }
            }
        });

    }

    private void findView() {
        light_colse = (ImageView) this.findViewById(R.id.light_colse);
        timer = (ImageView) this.findViewById(R.id.timer);
        device_info = (ImageView) this.findViewById(R.id.device_info);
        titie_left = (ImageView) this.findViewById(R.id.titie_left);
        remote_control = (ImageView) this.findViewById(R.id.remote_control);
        tv_plugControl_voice = (ImageButton) this.findViewById(R.id.tv_plugControl_voice);
        // The voice button starts hidden, and nothing in this class makes it visible again.
        tv_plugControl_voice.setVisibility(View.GONE);
        tv_room = (TextView) findViewById(R.id.titie_name);



    }

    private void setListener() {
        light_colse.setOnClickListener(this);
        timer.setOnClickListener(this);
        device_info.setOnClickListener(this);
        titie_left.setOnClickListener(this);
        remote_control.setOnClickListener(this);
        tv_plugControl_voice.setOnClickListener(this);

    }

    @Override
    public void receiveCMDFC(Message msg) {
        CMDFC_ServerNotifiOnline cmd = (CMDFC_ServerNotifiOnline) msg.obj;
        // Only the first entry whose id matches the shown device triggers a refresh; the device
        // null check skips every entry until initData has found the device.
        for (Device de : cmd.deviceList) {
            if (device != null && de.id.equals(device.id)) {
                initData();
                flag = device.isPower();
                light_colse.setSelected(flag);
                break;
            }
        }
        super.receiveCMDFC(msg);
    }


    /**
     * 获取设备信息
     */
    private void initData() {
        try {
            if (device_id != null) {
                // Locks on the shared list object, so the scan is not interleaved with other code
                // that synchronizes on the same list.
                synchronized (GlobalData.getInfos()) {
                    for (int i = 0; i < GlobalData.getInfos().size(); i++) {
                        // Linear search by id; if no entry matches, device keeps whatever it held
                        // before, including null.
                        if (GlobalData.getInfos().get(i).id.equals(device_id)) {
                            device = GlobalData.getInfos().get(i);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {  
            // Any exception, such as one from an entry with a null id, is only printed, and device
            // is left as it was.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
        if (device != null) {
            tv_room.setText(device.name);
            flag = device.isPower();
            light_colse.setSelected(flag);
            // powerlist refers to the device's own list; if that list is empty, isnull is set
            // below.
            powerlist = device.power;
            if (powerlist.size() == 0) {
                isnull = true;
            }
        } else {
            // With no matching device the screen stays open, and clicks that use device do nothing.
            Util.showToast(context, context.getResources().getString(R.string.er0));
        }
        MobclickAgent.onPageStart("C灯");
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("C灯页");
        MobclickAgent.onPause(context);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titie_left:
                onBackPressed();
                break;
            case R.id.tv_plugControl_voice:
                if (!sPreferenceUtil.getIs_remind_again_of_timer_voice()) {
                    menuWindow = new SelectPicPopupWindowOfIsRemindVoice(this, itemsOnClick);
                    menuWindow.showAtLocation((View) this.findViewById(R.id.selector_menu), Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                    menuWindow.tv_remind_content1.setText(context.getResources().getString(R.string.tip1));
                    menuWindow.tv_remind_content2.setText(context.getResources().getString(R.string.tip2));
                }
                break;
            case R.id.light_colse:
                if (device == null) {
                    break;
                }
                // The new state is written into device and into the view before anything is sent,
                // so the CMD08 built below already carries it.
                flag = !flag;
                device.setPower(flag);
                light_colse.setSelected(flag);
                if (checkIsNet(device)){
                    // The socket client is looked up by the parent id pid, not by this device's
                    // id.
                    lanSocketClient = GlobalData.tcps.get(device.pid);
                    final byte data0 = 0x02;
                    final byte data1 = ((byte) 0x80);
                    int on = 0;
                    if (flag) {
                        on = 1;
                    }
                    // Worked example: on = 1 gives 1 << 7 = 128, which the byte cast stores as
                    // 0x80 (-128), while off gives 0x00, so controlData is {0x02, 0x80, 0x80} or
                    // {0x02, 0x80, 0x00}.
                    final byte data2 = (byte) (on << 7);
                    final byte[] controlData = {data0, data1, data2};
                    // With no client stored for pid, the click only changes local state and
                    // nothing is sent.
                    if (lanSocketClient != null){
                        lanSocketClient.setOnSocketListener(this);
                        if (lanSocketClient.isConnected()){
                            lanSocketClient.sendControlData(device.id, controlData);
                        } else {
                            // When not connected, the bytes are kept in noSendDatas and a
                            // connection to the parent device's devip is opened on a new thread,
                            // because Android does not allow network I/O on the main thread.
                            noSendDatas = controlData;
                            for (int i = 0; i < GlobalData.infos.size(); i++) {
                                Device status = GlobalData.infos.get(i);
                                // The parent is found by matching pid against the ids in
                                // GlobalData.infos; if none matches, no connection is attempted.
                                if (status.id.equals(device.pid)) {
                                    final String ip = status.netinfo.devip;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lanSocketClient.connect(ip,220);
                                        }
                                    }).start();
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // Cloud path: CMD08 is built from the device object, which already holds the
                    // toggled power.
                    CMD08_ControlDevice cmd08 = new CMD08_ControlDevice(device);
                    PublicCmdHelper.getInstance().sendCmd(cmd08);
                }



                break;
            case R.id.remote_control:
                if (device == null) {
                    break;
                }
                if (checkIsNet(device)) {
                    lanSocketClient = GlobalData.tcps.get(device.pid);
                    // Pairing request: a single byte 0x80 on the LAN path, the same value passed
                    // to CMD60 on the cloud path.
                    final byte data0 = ((byte) 0x80);
                    if (lanSocketClient != null) {
                        lanSocketClient.setOnSocketListener(this);
                        if (lanSocketClient.isConnected()) {
                            // Uses device_id where the toggle branch uses device.id; once initData
                            // has matched the device, both name the same device.
                            lanSocketClient.sendMatchData(device_id, new byte[]{data0});
                        } else {
                            // Same deferred-connect handling as the toggle branch, but the
                            // one-byte pairing payload is stored instead.
                            noSendDatas = new byte[]{data0};
                            for (int i = 0; i < GlobalData.infos.size(); i++) {
                                Device status = GlobalData.infos.get(i);
                                if (status.id.equals(device.pid)) {
                                    final String ip = status.netinfo.devip;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lanSocketClient.connect(ip, 220);
                                        }
                                    }).start();
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    CMD60_SetMatchStatus cmd60_finish = new CMD60_SetMatchStatus(0x80, device_id);
                    PublicCmdHelper.getInstance().sendCmd(cmd60_finish);
                }
                break;
            case R.id.timer:
                // isnull is computed only in onResume, so while no device has been found it stays
                // false and the timer screen opens.
                if (isnull) {
                    Util.showToast(context, context.getResources().getString(R.string.del_common_device));
                } else {
                    Intent intent = new Intent(this, TimerActivity.class);
                    intent.putExtra("single", single);
                    intent.putExtra("device_id", device_id);
                    startActivity(intent);
                }
                break;
            case R.id.device_info:
                // Opens the info screen even when device is null, passing only the id.
                Intent intent = new Intent(this, Device_MsgActivity.class);
                intent.putExtra("device_id", device_id);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * In the voice-reminder popup, the check box toggles its own selected state, and continue
     * saves the do-not-remind preference only when the box is ticked and then closes the popup. If
     * the box is left unticked, the popup appears again on the next voice click.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_is_remind_check:
                    menuWindow.iv_is_remind_check.setSelected(!menuWindow.iv_is_remind_check.isSelected());
                    break;
                case R.id.tv_is_remind_continue:
                    if (menuWindow.iv_is_remind_check.isSelected()) {
                        sPreferenceUtil.setIs_remind_again_of_timer_voice(true);
                    }
                    menuWindow.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void lanReceiveControlResult(LanServerCmd serverCmd) {
        super.lanReceiveControlResult(serverCmd);
        // View updates are posted to the UI thread, whatever thread delivers this result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initData();
                if (device == null) {
                    return;
                }
                flag = device.isPower();
                light_colse.setSelected(flag);
            }
        });
    }
}
