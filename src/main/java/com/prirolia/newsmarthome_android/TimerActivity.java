/*
 * Lists, edits and deletes the timers of one device, identified by the device_id extra. The list
 * is kept in GlobalData.timerMap under that id. initData reads it and, when connected, sends a
 * CMD24 query on create and on every resume; receiveCMD25 then rebuilds the adapter from the
 * refreshed map entry. Modify replies (arg1 33) and delete replies (arg1 35) change the list in
 * place and write it back to the map.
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
import com.prirolia.adapter.TimerListAdapter;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.protocol.cmd.client.CMD24_QueryTimer;
import com.prirolia.protocol.cmd.server.CMD21_ServerModifyTimerResult;
import com.prirolia.protocol.cmd.server.CMD23_ServerDelTimerResult;
import com.prirolia.protocol.object.TimerInfo;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.List;

public class TimerActivity extends ParActivity implements View.OnClickListener {

	private TextView title_edit;
	private ListView mlistView;
	private List<TimerInfo> timerList = new ArrayList<TimerInfo>();
	private TimerListAdapter adapter;
	/**
	 * Edit mode passed to every TimerListAdapter; the title button toggles it and onResume resets
	 * it to false.
	 */
	private boolean flag = false;
	private ImageView titie_left;
	private int single;
	private String device_id;

	private void findView() {
		title_edit = (TextView) findViewById(R.id.title_edit);
		titie_left = (ImageView) findViewById(R.id.titie_left);
		title_edit.setText(context.getResources().getString(R.string.timing));
		setListener();
	}

	private void setListener() {
		title_edit.setOnClickListener(this);
		titie_left.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer);
		context = this;
		try {
			// If the intent has no extras, the exception is swallowed, leaving single at 0 and
			// device_id null.
			single = getIntent().getExtras().getInt("single");
			device_id = getIntent().getStringExtra("device_id");
		} catch (Exception e) {
		}
		// Runs before the views are looked up; it only fills timerList and either sends the query
		// or shows a toast.
		initData();
		mlistView = (ListView) findViewById(R.id.timer_listView);
		findView();
		adapter = new TimerListAdapter(context, timerList, flag, single,
				device_id);
		mlistView.setAdapter(adapter);
		setCallbackListerner(new OnHandlerCallbackListerner() {

			@Override
			public void viewOperator(Message msg) {
				switch (msg.arg1) {
				case 33:// 账户修改定时
					CMD21_ServerModifyTimerResult cmd21Rt = (CMD21_ServerModifyTimerResult) msg.obj;
					if (cmd21Rt.result) {
						for (int i = 0; i < timerList.size(); i++) {
							TimerInfo timerInfo = timerList.get(i);
							if (timerInfo.schedinfo.id
									.equals(cmd21Rt.schedinfo.id)) {
								// Removing and then inserting at i puts the updated entry back in
								// the same position; break stops after the first matching id.
								timerList.remove(timerInfo);

								timerInfo.schedinfo = cmd21Rt.schedinfo;
								timerList.add(i, timerInfo);
								GlobalData.timerMap.put(device_id,
										timerList);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					} else {
						Util.showToast(
								context,
								context.getResources()
										.getString(
												R.string.modify_failed_please_modify));
					}
					break;
				case 35:// 账户删除定时
					CMD23_ServerDelTimerResult cmd23Rt = (CMD23_ServerDelTimerResult) msg.obj;
					if (cmd23Rt.result) {
						// A delete reply changes the list only when GlobalData.device is set.
						if (GlobalData.device != null) {
							for (TimerInfo timerInfo : timerList) {
								if (timerInfo.schedinfo.id
										.equals(cmd23Rt.schedinfo.id)) {
									// The break right after remove leaves the for-each before its
									// iterator advances again, which would otherwise throw
									// ConcurrentModificationException.
									timerList.remove(timerInfo);
									GlobalData.timerMap.put(device_id,
											timerList);
									break;
								}
							}
							adapter.notifyDataSetChanged();
						}
					} else {
						Util.showToast(
								context,
								context.getResources()
										.getString(
												R.string.delete_failed_please_delete));
					}
					break;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// Listens before querying, so the answer is not missed.
		super.onResume();
		flag = false;
		title_edit.setText(context.getResources().getString(R.string.edit));
		initData();
		MobclickAgent.onPageStart("定时"); // 统计页面
		MobclickAgent.onResume(context); // 统计时长

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("定时");
		MobclickAgent.onPause(context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titie_left:
			onBackPressed();
			break;

		case R.id.title_edit:
			// Each toggle flips the label between save and edit and builds a new adapter in the
			// new mode over the same timerList, rather than updating the old one.
			if (!flag) {
				title_edit
						.setText(context.getResources().getString(R.string.save));
				flag = true;
				adapter = new TimerListAdapter(this, timerList, flag, single, device_id);
				mlistView
						.setAdapter(adapter);
			} else {
				title_edit
						.setText(context.getResources().getString(R.string.edit));
				flag = false;
				adapter = new TimerListAdapter(this, timerList, flag, single, device_id);
				mlistView
						.setAdapter(adapter);
			}
			break;
		}

	}

	@Override
	protected void receiveCMD25() {
		// Runs after a timer query and rebuilds the adapter from the map. A missing entry becomes
		// an empty list.
		timerList = GlobalData.timerMap.get(device_id);
		if (timerList == null) {
			timerList = new ArrayList<TimerInfo>();
		}
		adapter = new TimerListAdapter(context, timerList, flag, single, device_id);
		adapter.setList(timerList);
		mlistView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		super.receiveCMD25();
	}

	private void initData() {
		// With no map, the list is emptied and nothing is queried; when offline, the cached entry
		// is kept and the er0 string is shown instead of querying.
		if (GlobalData.timerMap != null) {
			timerList = GlobalData.timerMap.get(device_id);
			if (timerList == null) {
				timerList = new ArrayList<TimerInfo>();
			}
			if (PublicCmdHelper.getInstance().isConnected()) {
				CMD24_QueryTimer cmd24 = new CMD24_QueryTimer(device_id);
				PublicCmdHelper.getInstance().sendCmd(cmd24);
			} else {
				Util.showToast(context, context.getResources().getString(R.string.er0));
				return;
			}
		} else {
			timerList = new ArrayList<TimerInfo>();
		}
	}
}
