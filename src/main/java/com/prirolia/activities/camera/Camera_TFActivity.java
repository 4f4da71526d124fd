/*
 * Lists the video recordings stored on a camera's TF card. onCreate reads the camera's did and
 * display name from the Intent and shows a progress dialog. It then registers the activity with
 * BridgeService as the playback-list receiver and asks NativeCaller for the file list.
 * BridgeService calls callBackRecordFileSearchResult once per file, and entries pile up in
 * array_list. The dialog is dismissed and the adapter refreshed only when a callback flags the end
 * of the list.
 */
package com.prirolia.activities.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.adapter.TFVideoAdapter;
import com.prirolia.bean.PlayBackBean;
import com.prirolia.service.BridgeService;
import com.prirolia.util.Util;

import java.util.ArrayList;

import vstc2.nativecaller.NativeCaller;

/**
 * 摄像头tf卡录像回放列表
 */
public class Camera_TFActivity extends Activity implements View.OnClickListener,
		BridgeService.PlayBackTFInterface {
	ImageView img_return;
	Context context = this;
	ListView listView;
	public ArrayList<PlayBackBean> array_list = new ArrayList<PlayBackBean>();
	TextView txt_title;// 名字
	ProgressDialog progressDialog;
	TFVideoAdapter adapter;
	String str_did;
	String str_name;
	int TIMEOUT = 2000;

	int fileTFCount = 0; // 总录像文件数
	int totalSize = 0;
	int currentPageIndex = 0; // 已经取到页索引
	int TotalPageSize = 0;
	final int PARAMS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_preview_tf_video);
		str_did = getIntent().getStringExtra("did").toString();
		str_name = getIntent().getStringExtra("name").toString();
		findView();
		showProgressDialog();
		initData();
	}

	public void findView() {
		listView = (ListView) this.findViewById(R.id.listview);
		txt_title = (TextView) this.findViewById(R.id.txt_title);
		img_return = (ImageView) this.findViewById(R.id.img_return);
		img_return.setOnClickListener(this);
	}

	public void initData() {
		txt_title.setText(str_name);
		adapter = new TFVideoAdapter(context, array_list);
		// The receiver is registered before the request is issued so that the callbacks the
		// request triggers have somewhere to go.
		BridgeService.setPlayBackTFInterface(this);
		NativeCaller.PPPPGetSDCardRecordFileList(str_did, 0, 500);// get file
		listView.setAdapter(adapter);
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

	public void showProgressDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Util.showProgressDialog(context,getResources().getString(R.string.isgetting));
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	public void callBackRecordFileSearchResult(String did, String filename,
			int size, int recordcount, int pagecount, int pageindex,
			int pagesize, int bEnd) {
		// Results for any other camera are ignored, so only this screen's did is listed.
		if (str_did.equals(did)) {
			// These counters are overwritten on every callback, so they reflect the last record
			// received.
			fileTFCount = recordcount;
			currentPageIndex = pageindex;
			totalSize = size;
			TotalPageSize = pagesize;
			PlayBackBean entity = new PlayBackBean();
			entity.setDid(did);
			entity.setPath(filename);
			array_list.add(entity);
			// bEnd == 1 marks the final record, and only then is the whole list handed over. The
			// handover is posted to the UI thread because the dialog and list view must be touched
			// there.
			if (bEnd == 1) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Util.cancelAllDialog();
						adapter.setDatas(array_list);
					}
				});
			}
		}
	}
}
