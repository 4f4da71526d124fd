/*
 * Shows the scene list in a draggable list, handles server replies about scenes, and runs a scene
 * by sending one control command per device. In dealSelection a successful delete triggers a new
 * list query, the list reply is sorted and renumbered after a delete, and the scene-device reply
 * starts sendData. Control acknowledgements collect device ids and restart a two-second timer;
 * after the first round, devices that did not answer are sent once more, and after the second
 * round the progress dialog closes. The UI thread and the timer thread share has_receives, timer
 * and repeatCount.
 */
package com.prirolia.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brasavik.smart.R;
import com.prirolia.custom_view.draglistview.DragListAdapter;
import com.prirolia.custom_view.draglistview.DragListView;
import com.prirolia.custom_view.draglistview.PositionChangeListener;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.protocol.cmd.client.CMD08_ControlDevice;
import com.prirolia.protocol.cmd.client.CMD32_ModifyScene;
import com.prirolia.protocol.cmd.client.CMD34_QuerySceneList;
import com.prirolia.protocol.cmd.client.CMD44_SortSceneMode;
import com.prirolia.protocol.cmd.server.CMD09_ServerControlResult;
import com.prirolia.protocol.cmd.server.CMD31_ServerDelSceneResult;
import com.prirolia.protocol.cmd.server.CMD35_ServerQuerySceneListResult;
import com.prirolia.protocol.cmd.server.CMD3D_ServerQuerySceneModeDevicesResult;
import com.prirolia.protocol.object.SceneDeviceInfo;
import com.prirolia.protocol.object.SceneMode;
import com.prirolia.util.ComparatorScenceMode;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SceneFragment extends BaseFragment {
    private LinearLayout layout;
    private boolean sence_flag = false;
    /**
     * Replaced by GlobalData.sceneModes in initData and by the server's list on each list reply.
     */
    private List<SceneMode> list = new ArrayList<SceneMode>();
    private List<SceneDeviceInfo> device_list = new ArrayList<SceneDeviceInfo>();
    private List<SceneDeviceInfo> no_success_device_list = new ArrayList<SceneDeviceInfo>();
    /**
     * Ids of devices that acknowledged a control command in the current round; read from the timer
     * thread as well.
     */
    private List<String> has_receives = new ArrayList<String>();
    private DragListView sceneListView;
    private Context context;
    private DragListAdapter adapter;
    /**
     * Row index reported by the adapter's delete callback; -1 means no renumbering is pending.
     */
    private int delete_posttion = -1;
    private Timer timer;
    /**
     * Sending rounds started for the current scene: 0 before sending, 1 after the first round, 2
     * after the resend.
     */
    private int repeatCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The wrapper guards single calls only, so checkHasSendSuccess still locks the list while
        // iterating it.
        has_receives = Collections.synchronizedList(has_receives);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same reuse as in onCreateView of HomeFragment: a cached layout is detached from its old
        // parent before it is returned again.
        if (layout == null) {
            layout = (LinearLayout) inflater.inflate(R.layout.fragment_scene, null);
        } else {
            ViewGroup vg = (ViewGroup) layout.getParent();
            if (vg != null) {
                vg.removeAllViews();
            }
        }
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        if (sceneListView == null)
            findView();
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
        // A non-null sceneListView shows that findView has created the adapter.
        if (sceneListView != null)
            adapter.setList(list);
    }

    private void findView() {
        sceneListView = (DragListView) layout.findViewById(R.id.scene_listView1);
        adapter = new DragListAdapter(context, list, sence_flag);
        sceneListView.setAdapter(adapter);
        adapter.setUpdataListener(new DragListAdapter.UpdataListener() {

            @Override
            public void callback(int num) {
                // Stores the deleted row so the list reply that follows can shift later scenes'
                // order down.
                delete_posttion = num;
            }
        });
        setListener();
    }

    private void initData() {
        list = GlobalData.sceneModes;
    }

    public void dealSelection(Message msg) {
        switch (msg.arg1) {
            case 9:
                CMD09_ServerControlResult cmd09 = (CMD09_ServerControlResult) msg.obj;
                // Each acknowledgement records its device id and restarts the timer, so the check
                // runs two seconds after the last reply rather than after the first.
                has_receives.add(cmd09.status.id);
                cancelTimer();
                startTimer();
                break;
            case 49:
                CMD31_ServerDelSceneResult cmd31 = (CMD31_ServerDelSceneResult) msg.obj;
                if (cmd31.result) {
                    Util.showToast(context, context.getResources().getString(R.string.del_success));
                    PublicCmdHelper.getInstance().sendCmd(new CMD34_QuerySceneList());
                }
                break;
            case 53:
                CMD35_ServerQuerySceneListResult cmd35 = (CMD35_ServerQuerySceneListResult) msg.obj;
                list = cmd35.sceneList;
                ComparatorScenceMode comparator = new ComparatorScenceMode();
                Collections.sort(list, comparator);
                // After a delete at index d, each scene at index d or later has its order lowered
                // by one and is sent as a modify command, e.g. with d = 2 orders 3 and 4 at
                // indexes 2 and 3 become 2 and 3; a sort command with the whole list follows and
                // the pending index is cleared.
                if (delete_posttion != -1) {
                    for (int i = 0; i < list.size(); i++) {
                        if (i >= delete_posttion) {
                            list.get(i).order = list.get(i).order - 1;
                            CMD32_ModifyScene cmd32 = new CMD32_ModifyScene(list.get(i));
                            PublicCmdHelper.getInstance().sendCmd(cmd32);
                        }
                    }
                    CMD44_SortSceneMode cmd44 = new CMD44_SortSceneMode(list);
                    PublicCmdHelper.getInstance().sendCmd(cmd44);
                    delete_posttion = -1;
                }
                if (sceneListView != null && list != null) {

                    adapter.setList(list);
                }
                break;
            case 61:
                CMD3D_ServerQuerySceneModeDevicesResult cmd3d = (CMD3D_ServerQuerySceneModeDevicesResult) msg.obj;
                device_list = cmd3d.sceneDeviceList;
                // Starts a fresh send cycle; resetting the round counter makes sendData show the
                // dialog and allows one resend.
                repeatCount = 0;
                sendData(device_list);
                break;
            default:
                break;
        }
    }

    private synchronized void startTimer() {
        // At most one timer exists at a time; its task runs once after 2000 ms on the timer's own
        // thread.
        if (timer == null) {
            timer = new Timer();
            final Timer current = timer;
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    synchronized (SceneFragment.this) {
                        // Clears the field only if it still holds this task's timer, so a timer
                        // started in the meantime is not cancelled.
                        if (timer == current)
                            cancelTimer();
                    }
                    // After the first round it resends to devices that did not answer; after the
                    // resend round it only closes the dialog.
                    if (repeatCount == 1) {
                        checkHasSendSuccess();
                    } else {
                        cancelProcess();
                    }
                }
            };
            timer.schedule(task, 2000);
        }
    }

    private void cancelProcess() {
        // Timer callbacks run off the UI thread, so the dialog is dismissed through runOnUiThread
        // when an Activity is available.
        if (context != null)
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Util.cancelProgressDialog();
                }
            });
        else
            Util.cancelProgressDialog();
    }

    private synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 检測哪些重複發送
     */
    private void checkHasSendSuccess() {
        // A device counts as confirmed when its ctrlinfo id is in has_receives; every other device
        // goes into no_success_device_list.
        no_success_device_list.clear();
        for (SceneDeviceInfo sceneDeviceInfo : device_list) {
            boolean isIn = false;
            synchronized (has_receives) {
                for (String devid : has_receives) {
                    if (sceneDeviceInfo.ctrlinfo.id.equals(devid)) {
                        isIn = true;
                        break;
                    }
                }
            }
            if (!isIn) {
                no_success_device_list.add(sceneDeviceInfo);
            }
        }

        // With every device confirmed the dialog closes here, and sendData then gets an empty
        // list, which sends nothing and starts no timer.
        if (no_success_device_list.size() == 0) {
            Util.cancelProgressDialog();
        }
        sendData(no_success_device_list);
    }

    private void setListener() {
        sceneListView.setPositionChangeListener(new PositionChangeListener() {

            @Override
            public void OnPositionChangeListener(int strat, int end) {
                // When connected, the two rows swap their order values locally; this listener
                // sends nothing, and the new order reaches the server through setSave.
                boolean status = PublicCmdHelper.getInstance().isConnected();
                if (status) {
                    list.get(strat).order = end;
                    list.get(end).order = strat;
                } else {
                    Util.showToast(context, context.getResources().getString(R.string.er0));
                }
            }
        });
    }

    /**
     * 设置ListView状态
     */
    public void setEdit(boolean flag) {
        sence_flag = flag;
        // Leaving edit mode always locks dragging; entering edit mode unlocks it only when there
        // is at least one scene.
        if (!sence_flag) {
            if (sceneListView != null)
                sceneListView.setLock(sence_flag ? false : true);
        } else {
            if (list.size() > 0) {
                if (sceneListView != null)
                    sceneListView.setLock(sence_flag ? false : true);
            }
        }
        if (adapter != null)
            adapter.setflag(sence_flag);
    }

    /**
     * 保存修改
     */
    public void setSave(boolean flag) {
        // Only a false flag sends the sort command, carrying the list order as it stands now.
        if (!flag) {
            CMD44_SortSceneMode cmd44 = new CMD44_SortSceneMode(list);
            PublicCmdHelper.getInstance().sendCmd(cmd44);
        }
    }

    private void sendData(List<SceneDeviceInfo> scenelist) {
        // Clears acknowledgements from the previous round before sending, so the later check sees
        // only replies to this round.
        has_receives.clear();
        // The dialog opens only on the first round with at least one device, so a resend keeps the
        // dialog already shown.
        if (scenelist.size() >= 1 && repeatCount == 0) {
            Util.showProgressDialog(context, "", false);
        }
        for (int i = 0; i < scenelist.size(); i++) {
            if (PublicCmdHelper.getInstance().isConnected()) {
                CMD08_ControlDevice cmd08 = new CMD08_ControlDevice(scenelist.get(i).ctrlinfo);
                PublicCmdHelper.getInstance().sendCmd(cmd08);
                // The round counter and the timer advance only after the last command is sent
                // while connected; when the link is down, each remaining item closes the dialog
                // and shows the error toast instead.
                if (i == scenelist.size() - 1) {
                    repeatCount++;
                    startTimer();
                }
            } else {
                cancelProcess();
                Util.showToast(context, context.getResources().getString(R.string.er0));
            }

        }
    }

}
