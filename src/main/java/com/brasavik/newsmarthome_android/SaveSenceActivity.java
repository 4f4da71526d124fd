/*
 * Shows the devices stored in one scene, which arrives as a SceneMode under the "sence_name"
 * intent extra, and lets the user edit or delete each one. Each resume sends a query for the
 * scene's devices. Server results come back through the handler callback, keyed by msg.arg1, and
 * update the shared list that backs the adapter. A tap opens the SenceDialogUtil dialog that
 * matches the device's type and power count. A long press asks for confirmation and sends a delete
 * command, and the row is removed only when the server's delete result arrives.
 */
package com.brasavik.newsmarthome_android;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavik.adapter.SceneDeviceAdapter;
import com.brasavik.network.PublicCmdHelper;
import com.brasavik.smart.R;
import com.brasavik.util.SenceDialogUtil;
import com.brasavik.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.protocol.cmd.client.CMD38_DelSceneDevice;
import com.prirolia.protocol.cmd.client.CMD3C_QuerySceneModeDevices;
import com.prirolia.protocol.cmd.server.CMD39_ServerDelSceneDeviceResult;
import com.prirolia.protocol.cmd.server.CMD3B_ServerModifySceneDeviceResult;
import com.prirolia.protocol.cmd.server.CMD3D_ServerQuerySceneModeDevicesResult;
import com.prirolia.protocol.object.SceneDeviceInfo;
import com.prirolia.protocol.object.SceneMode;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.SceneDevice;

import java.util.ArrayList;
import java.util.List;

public class SaveSenceActivity extends ParActivity implements View.OnClickListener {
	private ListView choose_device_lv;
	private TextView tv_sence_model;
	private SceneDeviceAdapter adapter;
	private ImageView img_return;
	/**
	 * Scene whose devices are listed; its id goes into the query in onResume and its name is shown
	 * in the title.
	 */
	private SceneMode sence_name;
	/**
	 * Backing list for the adapter and for every position lookup. The query reply replaces it as a
	 * whole, and the modify and delete results change it in place.
	 */
	private List<SceneDeviceInfo> list = new ArrayList<SceneDeviceInfo>();
	private SenceDialogUtil dialogUtil;
	private Dialog timerDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_sence);
		// Throws if the intent has no extras, so callers must always supply the scene.
		sence_name = (SceneMode) getIntent().getExtras().get("sence_name");
		findView();
		initData();
		setlistener();
		setCallbackListerner(new OnHandlerCallbackListerner() {
			@Override
			public void viewOperator(Message msg) {
				// The case value picks which server result msg.obj holds, and it is cast to match.
				switch (msg.arg1) {
				case 61:
					CMD3D_ServerQuerySceneModeDevicesResult cmd3d = (CMD3D_ServerQuerySceneModeDevicesResult) msg.obj;
					// Replaces the list reference, so later clicks and result handlers work on the
					// server's list rather than the one first given to the adapter.
					list = cmd3d.sceneDeviceList;
					adapter.setList(list);
					break;
				case 59:
					CMD3B_ServerModifySceneDeviceResult cmd3b = (CMD3B_ServerModifySceneDeviceResult) msg.obj;
					if (cmd3b.result) {
						// Only the first entry whose device id matches gets the returned ctrlinfo;
						// any later duplicates stay as they were.
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).ctrlinfo.id
									.equals(cmd3b.ctrlinfo.id)) {
								list.get(i).ctrlinfo = cmd3b.ctrlinfo;
								adapter.setList(list);
								Util.showToast(
										context,
										context.getResources().getString(
												R.string.del_success));
								break;
							}
						}
					}
					break;
				case 57:
					CMD39_ServerDelSceneDeviceResult cmd39 = (CMD39_ServerDelSceneDeviceResult) msg.obj;
					if (cmd39.result) {
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).ctrlinfo.id
									.equals(cmd39.ctrlinfo.id)) {
								// The break right after remove is needed because removal shifts
								// every later index down by one.
								list.remove(i);
								adapter.setList(list);
								Util.showToast(
										context,
										context.getResources().getString(
												R.string.del_success));
								break;
							}
						}
					}
					break;
				}
			}
		});

	}

	@Override
	protected void onResume() {
		// The query is re-sent on every resume, so the list reloads from the server each time the
		// screen comes back into view.
		PublicCmdHelper.getInstance().sendCmd(
				new CMD3C_QuerySceneModeDevices(sence_name.id));
		super.onResume();
		// Page analytics start here and end in onPause, so each visible period is recorded as one
		// page view.
		MobclickAgent.onPageStart("回家模式");
		MobclickAgent.onResume(context);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("回家模式");
		MobclickAgent.onPause(context);
	}

	private void findView() {
		img_return = (ImageView) findViewById(R.id.img_return);
		tv_sence_model = (TextView) findViewById(R.id.tv_sence_model);
		choose_device_lv = (ListView) findViewById(R.id.choose_device_lv);
		tv_sence_model.setText(sence_name.name);
	}

	private void initData() {
		// The adapter gets the empty initial list here; real rows arrive later through setList
		// once the query reply comes in.
		adapter = new SceneDeviceAdapter(context, list, sence_name);
		choose_device_lv.setAdapter(adapter);
		dialogUtil = new SenceDialogUtil(context);
	}

	private void setlistener() {
		choose_device_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks at position list.size() are ignored, so only rows that map to a list
				// entry open a dialog.
				if (position != list.size()) {
					Device device = list.get(position).ctrlinfo;
					int device_type = device.type;
					// A fresh SceneDevice is built from the entry's scene id on every tap and
					// handed to the dialog helper together with the device.
					SceneDevice sceneDevice = new SceneDevice(list
							.get(position).scenedev.sceneid, true);
					// Each branch sets the same three helper fields before opening its dialog,
					// with isNew false to mark an edit of an existing entry. A type 1 device opens
					// a dialog only when its power list has 1 or 4 elements, and types not listed
					// here open nothing.
					if (device_type == 3
							|| (device_type == 1 && device.power.size() == 1)) {
						dialogUtil.device = device;
						dialogUtil.sceneDevice = sceneDevice;
						dialogUtil.isNew = false;
						dialogUtil.NormalDialog();
					} else if (device_type == 1 && device.power.size() == 4) {
						dialogUtil.device = device;
						dialogUtil.sceneDevice = sceneDevice;
						dialogUtil.isNew = false;
						dialogUtil.outLetSDialog();
					} else if (device_type == 13) {

						dialogUtil.device = device;
						dialogUtil.sceneDevice = sceneDevice;
						dialogUtil.isNew = false;
						dialogUtil.CwDialog();
					} else if (device_type == 15) {
						dialogUtil.device = device;
						dialogUtil.sceneDevice = sceneDevice;
						dialogUtil.isNew = false;
						dialogUtil.RGBDialog();
					} else if (device_type == 12 || device_type == 6
							|| device_type == 11) {
						dialogUtil.device = device;
						dialogUtil.sceneDevice = sceneDevice;
						dialogUtil.isNew = false;
						dialogUtil.RGB_CWDialog();
					} else if (device_type == 254 || device_type == 10
							|| device_type == 5) {
						dialogUtil.device = device;
						dialogUtil.sceneDevice = sceneDevice;
						dialogUtil.isNew = false;
						dialogUtil.airDialog();
					} else if (device_type == 16) {
						dialogUtil.device = device;
						dialogUtil.sceneDevice = sceneDevice;
						dialogUtil.isNew = false;
						dialogUtil.curtainDialog();
					}
				}

			}
		});
		img_return.setOnClickListener(this);
		choose_device_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is copied into a final local so the confirm listener can use it
				// after this method returns.
				final int pos = position;
				timerDialog = new Dialog(context, R.style.dialog);
				timerDialog.setContentView(R.layout.timer_delete_dialog);
				TextView tv_msg = (TextView) timerDialog
						.findViewById(R.id.tv_prompt);
				TextView txt_cancel = (TextView) timerDialog
						.findViewById(R.id.timer_delete_cancle);
				TextView txt_ok = (TextView) timerDialog
						.findViewById(R.id.timer_delete_confirm);
				tv_msg.setText(context.getResources().getString(
						R.string.is_del_device));
				txt_cancel.setText(context.getResources().getString(
						R.string.str_cancel));
				txt_ok.setText(context.getResources().getString(R.string.str_ok));
				txt_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						timerDialog.dismiss();
					}
				});
				txt_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// While disconnected no command is sent and only a toast appears. When
						// connected, the list is left as it is here, because case 57 removes the
						// row once the server confirms.
						if (PublicCmdHelper.getInstance().isConnected()) {
							CMD38_DelSceneDevice cmd38_DelSceneDevice = new CMD38_DelSceneDevice(
									list.get(pos).scenedev.sceneid,
									list.get(pos).ctrlinfo.id);
							PublicCmdHelper.getInstance().sendCmd(
									cmd38_DelSceneDevice);
						} else {
							Util.showToast(context, context.getResources()
									.getString(R.string.er0));
						}
						// The dialog closes whether or not the command was sent.
						timerDialog.dismiss();

					}
				});
				timerDialog.setCanceledOnTouchOutside(false);
				timerDialog.show();
				// Returning true consumes the long press, so it does not also trigger the normal
				// item click.
				return true;
			}
		});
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
