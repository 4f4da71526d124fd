/*
 * Lists the devices stored in one scene mode, which arrives in the intent extra "sence_name".
 * Every onResume sends a device query for that scene's id, and the handler callback applies the
 * server's replies to the shared `list`. A query reply replaces the list, a successful modify
 * reply patches the matching entry, and a successful delete reply removes it, with entries matched
 * by ctrlinfo.id. The adapter is built once over the same list and is refreshed with setList after
 * each change.
 */
package com.prirolia.newsmarthome_android;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.adapter.SceneDeviceAdapter;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.protocol.cmd.client.CMD3C_QuerySceneModeDevices;
import com.prirolia.protocol.cmd.server.CMD39_ServerDelSceneDeviceResult;
import com.prirolia.protocol.cmd.server.CMD3B_ServerModifySceneDeviceResult;
import com.prirolia.protocol.cmd.server.CMD3D_ServerQuerySceneModeDevicesResult;
import com.prirolia.protocol.object.SceneDeviceInfo;
import com.prirolia.protocol.object.SceneMode;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SaveSenceActivity extends ParActivity implements View.OnClickListener {

	/**
	 * Shared with the adapter. A query reply replaces this reference, so changes reach the adapter
	 * only through setList.
	 */
	private  List<SceneDeviceInfo> list=new ArrayList<SceneDeviceInfo>();
	private SceneDeviceAdapter adapter;
	//顶部
	private SceneMode sence_name;
	private ImageView img_return;
	private TextView tv_sence_model;
	private ListView choose_device_lv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_sence);
		// Must be read before findView and onResume, which use its name and id; the activity
		// requires this extra to be present.
		sence_name=(SceneMode) getIntent().getExtras().get("sence_name");
		findView();
		initData();
		
		setCallbackListerner(new OnHandlerCallbackListerner() {

			@Override
			public void viewOperator(Message msg) {
				// arg1 says which server reply msg.obj carries, and the cast in each case depends
				// on it.
				switch (msg.arg1) {
				case 61:
					CMD3D_ServerQuerySceneModeDevicesResult cmd3d = (CMD3D_ServerQuerySceneModeDevicesResult) msg.obj;
					list = cmd3d.sceneDeviceList;
					adapter.setList(list);
					break;
				case 59:
					CMD3B_ServerModifySceneDeviceResult cmd3b = (CMD3B_ServerModifySceneDeviceResult) msg.obj;
					if (cmd3b.result) {
						//查找设备列表
						for (int i = 0; i < list.size(); i++) {
							// Only the first entry with the same id is updated. If no entry
							// matches, nothing changes and no toast is shown.
							if (list.get(i).ctrlinfo.id.equals(cmd3b.ctrlinfo.id)) {
								list.get(i).ctrlinfo=cmd3b.ctrlinfo;
								adapter.setList(list);
								Util.showToast(context, context.getResources().getString(R.string.save_success));
								break;
							}
						}
						
					}

					break;
				case 57:
					CMD39_ServerDelSceneDeviceResult cmd39 = (CMD39_ServerDelSceneDeviceResult) msg.obj;
					if (cmd39.result) {
						//从设备列表中移除
						for (int i= 0; i <list.size(); i++) {
							if (list.get(i).ctrlinfo.id.equals(cmd39.ctrlinfo.id)) {
								// Breaking right after the removal keeps the loop from running on
								// indices that have shifted down.
								list.remove(i);
								adapter.setList(list);
								Util.showToast(context, context.getResources().getString(R.string.del_success));
								break;
							}
						}
					}
					break;
				default:
					break;
				}
			}
		});
	}
	
	
		@Override
		protected void onResume() {
			// The query is sent on every resume, so coming back to this page reloads the scene's
			// devices from the server.
			PublicCmdHelper.getInstance().sendCmd(new CMD3C_QuerySceneModeDevices(sence_name.id));
			super.onResume();
			// The page name has to match the one passed to onPageEnd in onPause so the analytics
			// can pair them.
			MobclickAgent.onPageStart("回家模式"); // 统计页面
			MobclickAgent.onResume(context);
		}
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("回家模式");
			MobclickAgent.onPause(context);
		}
	
	/**
	 * Runs before initData, which needs choose_device_lv to be found first.
	 */
	private void findView() {
		img_return=(ImageView) findViewById(R.id.img_return);
		tv_sence_model=(TextView) findViewById(R.id.tv_sence_model);
		choose_device_lv=(ListView) findViewById(R.id.choose_device_lv);
		tv_sence_model.setText(sence_name.name);
		img_return.setOnClickListener(this);
	}
	
	private void initData(){
		adapter=new SceneDeviceAdapter(context, list, sence_name);
		choose_device_lv.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return:
			onBackPressed();
			break;

		default:
			break;
		}
	}



}
