/*
 * Shows the scene list and runs scenes by sending a control command to each device of a scene,
 * then checking which devices answered. dealSelection receives server replies. A scene-list reply
 * re-sorts the list and, after a delete, renumbers scene orders. A scene-device reply starts
 * sendData, which sends the commands and arms a two-second timer. Each control reply records its
 * device id in has_receives and restarts that timer. The first expiry resends to devices with no
 * reply, and the next expiry closes the progress dialog.
 */
package com.brasavik.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brasavik.custom_view.draglistview.DragListAdapter;
import com.brasavik.custom_view.draglistview.DragListView;
import com.brasavik.custom_view.draglistview.PositionChangeListener;
import com.brasavik.global.GlobalData;
import com.brasavik.network.PublicCmdHelper;
import com.brasavik.smart.R;
import com.brasavik.util.ComparatorScenceMode;
import com.brasavik.util.Util;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SceneFragment extends BaseFragment {
	private Context context;
	private LinearLayout layout;
	/**
	 * Edit mode flag, passed to the adapter; setEdit also uses it to decide whether dragging is
	 * locked.
	 */
	private boolean sence_flag = false;
	/**
	 * ListView的适配器
	 */
	private DragListAdapter adapter1;
	/**
	 * 场景列表
	 */
	private DragListView scene_listView1;
	/**
	 * 场景集合
	 */
	
	private List<SceneMode> list = new ArrayList<SceneMode>();
	/**
	 * Devices of the scene from the last scene-device reply; the timer check compares them against
	 * has_receives.
	 */
	private List<SceneDeviceInfo> device_list = new ArrayList<SceneDeviceInfo>();
	/**
	 * Reused buffer for devices still without a reply; it is cleared at the start of each check.
	 */
	private List<SceneDeviceInfo> no_success_device_list = new ArrayList<SceneDeviceInfo>();
	/**
	 * Device ids taken from control replies since the last sendData call, which clears it.
	 */
	private List<String> has_receives = new ArrayList<String>();
	/**
	 * 定时器
	 */
	private Timer timer;
	/**
	 * 删除场景的位置
	 */
	private int delete_posttion = -1;
	/**
	 * Counts send rounds for the current scene: 0 after a device reply, 1 after the first round, 2
	 * after the resend. The timer task uses it to choose between one retry and closing the dialog.
	 */
	private int repeatCount = 0;

	/*********************************************** 生命周期方法 START *******************************************/
	/*******************************************************************************
	 * 创建时调用
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		
		// The iteration in checkHasSendSuccess holds this list's lock, and the wrapper guards
		// single add and clear calls.
		has_receives= Collections.synchronizedList(has_receives);
	}

	/**
	 * 显示布局文件时调用
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 通过LayoutInflater对象将fragment_scene.xml转成View对象
		if (layout == null) {
			// Inflated once and kept, so its children and the adapter survive the fragment's view
			// being recreated.
			layout = (LinearLayout) inflater.inflate(R.layout.fragment_scene,
					null);
		} else {
			// On reuse, the cached view may still be attached to the previous container; detaching
			// it avoids adding a view that already has a parent.
			ViewGroup vg = (ViewGroup) layout.getParent();
			if (vg != null) {
				vg.removeAllViews();
			}
		}
		return layout;
	}

	/**
	 * 在onCreateView()方法执行完毕之后再被执行,一定要在OnCreate()和OnCreateView() 之后
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 初始化数据
		initData();
		// findView runs only once; later passes keep the adapter and listeners built the first
		// time.
		if(scene_listView1==null)
		  findView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the shared scene list so changes made elsewhere show when the fragment returns;
		// the adapter exists only after findView, hence the null check.
		initData();
		if(scene_listView1!=null)
		  adapter1.setList(list);

	}

	/**
	 * findview
	 */
	private void findView() {
		scene_listView1 = (DragListView) layout.findViewById(R.id.scene_listView1);
		
		adapter1 = new DragListAdapter(context,list,sence_flag);
		scene_listView1.setAdapter(adapter1);
		adapter1.setUpdataListener(new DragListAdapter.UpdataListener() {			
			@Override
			public void callback(int num) {	
				// Remembers the index of the scene being deleted; the next scene-list reply uses
				// it to shift orders and then resets it to -1.
				delete_posttion=num;
			}
		});
		setListener();
	}
	
	private void initData(){
		// Points list at the shared collection itself, so drag order changes act on that
		// collection until a scene-list reply replaces the reference.
		list=GlobalData.sceneModes;
	}
	/*******************************************************************************
	 * 处理消息队列
	 */
	public void dealSelection(Message msg) {
		switch (msg.arg1) {
		/**
		 * 状态回复
		 */
		case 9:
			// Each control reply lengthens the wait: the pending check is dropped and a fresh
			// two-second timer starts.
			CMD09_ServerControlResult cmd09 = (CMD09_ServerControlResult) msg.obj;
			has_receives.add(cmd09.status.id);
			cancelTimer();
			startTimer();
			break;
			//删除场景结果
		case 49:
			CMD31_ServerDelSceneResult cmd31 = (CMD31_ServerDelSceneResult) msg.obj;
			if (cmd31.result) {
				//重新发送查询场景接口
				Util.showToast(context, context.getResources()
						.getString(R.string.del_success));
				// A successful delete is followed by a new list query; its reply arrives as case
				// 53 and finishes the renumbering.
				PublicCmdHelper.getInstance().sendCmd(new CMD34_QuerySceneList());
			}
			break;
			//场景查询
		case 53:
			CMD35_ServerQuerySceneListResult cmd35 = (CMD35_ServerQuerySceneListResult) msg.obj;
			list = cmd35.sceneList;
			/*
			 * 场景按order大小进行排序
			 */
			ComparatorScenceMode comparator = new ComparatorScenceMode();
			// Sorting first makes the indices follow the stored order before the post-delete shift
			// below.
			Collections.sort(list, comparator);
			
			if (delete_posttion != -1) {
				for (int i = 0; i < list.size(); i++) {
					// Example: with delete_posttion 2 and remaining orders 0, 1, 3, 4, the scenes
					// at indices 2 and 3 drop to orders 2 and 3. Each shifted scene is saved with
					// its own modify command.
					if (i >= delete_posttion) {
						// list中的场景order值要重新设置
						list.get(i).order--;
						// 将新的order重新存入数据库
						CMD32_ModifyScene cmd32 = new CMD32_ModifyScene(
								list.get(i));
						PublicCmdHelper.getInstance().sendCmd(cmd32);
					}
				}
				// 删除场景后，对list进行重新排序
				CMD44_SortSceneMode cmd44 = new CMD44_SortSceneMode(list);
				PublicCmdHelper.getInstance().sendCmd(cmd44);
				delete_posttion = -1;
				
			}
			if (scene_listView1 != null && list != null)
				adapter1.setList(list);
			break;
			//场景内设备查询
		case 61:
			CMD3D_ServerQuerySceneModeDevicesResult cmd3d = (CMD3D_ServerQuerySceneModeDevicesResult) msg.obj;
			device_list = cmd3d.sceneDeviceList;
			// Resetting the round counter makes sendData show the progress dialog, and it makes
			// the coming timer expiry a retry round.
			repeatCount = 0;
			sendData(device_list);
			break;
		}
	}
	/**
	 * 启动定时器  规定时间后判断当前场景下的设备 是不是都已经控制成功
	 */
	private synchronized void startTimer() {
		// A timer that is already pending is left alone; callers that want a fresh delay call
		// cancelTimer first.
		if (timer == null) {
			timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// Clears the field so that a later sendData call can arm a new timer.
					cancelTimer();
					// A count of 1 means only the first round was sent, so one retry follows; any
					// other count closes the dialog.
					if (repeatCount == 1)
						checkHasSendSuccess();
					else
						cancelProcess();
				}
			};
			timer.schedule(task, 2000);
		}
	}

	/**
	 * 取消加载进度条
	 */
	private void cancelProcess() {
		// The task runs on the Timer thread, so when a context is held, the dialog is closed
		// through the activity's UI thread.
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
	/**
	 * 取消计时器
	 */
	private synchronized void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	/**
	 * 找出未收到回复的设备，并将其控制命令再次发送
	 */
	private void checkHasSendSuccess() {
		no_success_device_list.clear();
		for(SceneDeviceInfo sceneDeviceInfo:device_list){
			boolean isIn=false;
			// The reply ids are scanned under the list's lock, so no add can interleave with the
			// iteration. Example: 3 devices and 2 replies leave 1 device to resend.
			synchronized (has_receives) {
			for(String devid:has_receives){
				    if(sceneDeviceInfo.ctrlinfo.id.equals(devid)){
				    	isIn=true;
				    	break;
				    }
			}
			}
			if(!isIn){
				no_success_device_list.add(sceneDeviceInfo);
			}							
		}
		// With nothing missing, sendData gets an empty list, sends nothing and starts no timer, so
		// the dialog is closed here.
		if (no_success_device_list.size() == 0)
			Util.cancelProgressDialog();
		// A non-empty resend raises repeatCount to 2, so the next expiry closes the dialog instead
		// of retrying again.
		sendData(no_success_device_list);
	}
	/**
	 * listView内部拖动改变场景位置监听
	 */
	private void setListener() {
		scene_listView1.setPositionChangeListener(new PositionChangeListener() {			
			@Override
			public void OnPositionChangeListener(int strat, int end) {
				// Swaps only the order values of the two rows; nothing is sent until
				// setSave(false) sends the whole list.
				if (PublicCmdHelper.getInstance().isConnected()) {
					list.get(strat).order = end;
					list.get(end).order = strat;
				} else {
					Util.showToast(context,
							context.getResources().getString(R.string.er0));
				}
			}
		});
	}
	/**
	 * 切换编辑状态调用的方法
	 * @param flag
	 */
	public void setEdit(boolean flag) {
		sence_flag = flag;
		// Requires findView to have run, since scene_listView1 is used without a null check;
		// dragging is locked outside edit mode.
		scene_listView1.setLock(!sence_flag);
		if (adapter1 != null)
			adapter1.setflag(sence_flag);
	}
	/**
	 * 处理listView保存按钮  
	 * @param flag
	 */
	public void setSave(boolean flag) {
		// Only false sends the list; the order then comes from the order fields set during drags.
		if (!flag) {
			CMD44_SortSceneMode cmd44 = new CMD44_SortSceneMode(list);
			PublicCmdHelper.getInstance().sendCmd(cmd44);
		}
	}
	/**
	 * 发送列表中包含的控制命令
	 * @param scenelist 发送的集合列表
	 */
	private void sendData(List<SceneDeviceInfo> scenelist) {
		// Clearing first means that a reply to an earlier round no longer counts for this one.
		has_receives.clear();					
		// The dialog appears only on the first round, and only when there is something to send.
		if(scenelist.size()>=1&&repeatCount==0)		
		  Util.showProgressDialog(context, "", false);
		for (int i = 0; i < scenelist.size(); i++) {
			if (PublicCmdHelper.getInstance().isConnected()) {
				CMD08_ControlDevice cmd08 = new CMD08_ControlDevice(scenelist.get(i).ctrlinfo);
				PublicCmdHelper.getInstance().sendCmd(cmd08);
				// The counter and the timer advance only after the last device is sent. If the
				// connection is down when the last device comes up, no timer is armed, and each
				// unsent device closes the dialog and shows an error toast.
				if (i == scenelist.size() - 1) {
					repeatCount++;
					startTimer();
				}
			} else {
				Util.cancelProgressDialog();
				Util.showToast(context, context.getResources().getString(R.string.er0));
			}
		}
	}
}
