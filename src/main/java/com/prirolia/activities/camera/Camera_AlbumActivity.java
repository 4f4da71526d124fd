/*
 * Shows a grid of the photos and videos saved for one camera, newest first. onCreate reads the
 * camera name and id from the intent and builds an empty adapter. An AsyncTask then scans the
 * takepic and video folders under GlobalData.path_name and turns each file path into an AlbumBean,
 * cutting its id and timestamp out of the file name. It keeps only beans whose id equals the
 * intent's id and sorts them with SortComparator. When the task ends, the handler closes dialogs
 * on the main thread and gives array_album to the adapter.
 */
package com.prirolia.activities.camera;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.adapter.AlbumAdapter;
import com.prirolia.global.GlobalData;
import com.prirolia.util.Tool_SpecifyFile;
import com.prirolia.util.Util;
import com.prirolia.util.Utils;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

@SuppressWarnings("unused")
public class Camera_AlbumActivity extends Activity implements View.OnClickListener {

	Context context = this;
	GridView	gridView;
	AlbumAdapter adapter;
	int width;
	ArrayList<String> array_list = new ArrayList<String>();
	Vector<String> array_video = new Vector<String>();
	ArrayList<AlbumBean> array_album = new ArrayList<AlbumBean>();
	String str_name;
	String str_UID;
	TextView tv_name;
	
	/**
	 * Message 0 is the only case handled. It is sent from onPostExecute, so the adapter gets the
	 * finished, sorted list on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Util.cancelAllDialog();
				adapter.setDatas(array_album);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_album);
		// Both the "name" and "did" extras must be present; a missing one makes getStringExtra
		// return null, and toString then throws inside onCreate.
		str_name = getIntent().getStringExtra("name").toString();
		str_UID	= getIntent().getStringExtra("did").toString();
		// A quarter of the screen width is handed to the adapter, e.g. a 1080 px screen gives 270.
		width = Utils.getScreenWidth((Activity)context) / 4;
		findView();
		initData();
	}
	
	public void findView() {
		tv_name = (TextView) this.findViewById(R.id.tv_name);
		gridView = (GridView) this.findViewById(R.id.gridView);
		
		tv_name.setText(str_name);
	}
	
	public void initData() {
		// The adapter starts with its own empty list so the grid can appear before the scan ends;
		// array_album is handed over later by the handler.
		adapter = new AlbumAdapter(context, new ArrayList<AlbumBean>(), width);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		adapter.setUpdatalistener(new AlbumAdapter.UpdataListener() {
			public void callback(int position) {
				// The adapter reports a position to drop, so array_album must stay in the same
				// order as the items the adapter shows.
				array_album.remove(position);
				adapter.notifyDataSetChanged();
			}
		});
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			protected void onPreExecute() {}
			
			protected Boolean doInBackground(Void... params) {
				
				// The scan results replace both lists. array_album is filled only on this
				// background thread and is read on the UI thread only after onPostExecute posts
				// message 0.
				array_list = Tool_SpecifyFile.getImagePathFromSD("/"+GlobalData.path_name+"/takepic");
				array_video = Tool_SpecifyFile.getVideoPathFromSD("/"+GlobalData.path_name+"/video");
				
				for(String str : array_list) {
					AlbumBean bean = new AlbumBean();
					bean.path = str;
					bean.uid = nameIntercept(str,"/"+GlobalData.path_name+"/takepic/");
					bean.time = timeIntercept(str,"/"+GlobalData.path_name+"/takepic/");
					bean.type = "image";
					// Files whose id is null or differs from the camera id in the intent are left
					// out of the album.
					if (null != bean.uid) {
						if (bean.uid.equals(str_UID)) {
							array_album.add(bean);
						}
					}
				}
				for(String str : array_video)  {
					AlbumBean bean = new AlbumBean();
					bean.path = str;
					bean.uid = nameIntercept(str,"/"+GlobalData.path_name+"/video/");
					bean.time = timeIntercept(str,"/"+GlobalData.path_name+"/video/");
					bean.type = "video";
					if (null != bean.uid) {
						if (bean.uid.equals(str_UID)) {
							array_album.add(bean);
						}
					}
				}
				
				Comparator<? super AlbumBean> comp = new SortComparator();
				Collections.sort(array_album, comp);
				return true;
			}
			
			protected void onPostExecute(Boolean result) {
				handler.sendEmptyMessage(0);
			}
		};
		task.execute();
	}
	
	/**
	 * The ParsePosition overload returns null instead of throwing when the text does not match
	 * yyyy-MM-dd HH:mm:ss.
	 */
	public static Date stringToDate(String dateString) {
        ParsePosition position = new ParsePosition(0);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateValue = dateFormat.parse(dateString, position);
        return dateValue;
	}
	
	public class SortComparator implements Comparator<AlbumBean> {
		@Override
		public int compare(AlbumBean lhs, AlbumBean rhs) {
			Date one = stringToDate(lhs.getTime());
			Date two = stringToDate(rhs.getTime());
			// Unparsable times sort after every parsed one: if only lhs is null the result is 1,
			// if only rhs is null it is -1, and two nulls compare equal.
			if (one == null || two == null) {
				return one == two ? 0 : (one == null ? 1 : -1);
			}
			// The arguments are swapped so the later date comes first, giving newest-first order.
			return two.compareTo(one);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * Removing the storage root plus folder leaves the bare file name, and characters 20 to 34 of
	 * it are taken as the id. A name shorter than 35 characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public String nameIntercept(String str,String path) {
		String str_rep = new StringBuilder().append(Environment.getExternalStorageDirectory().toString()).append(path).toString();
		String string = str.replace(str_rep, "").substring(20, 35);
		return string;
	}
	
	/**
	 * The first 19 characters match the length of a yyyy-MM-dd HH:mm:ss stamp, which is the format
	 * stringToDate parses during sorting.
	 */
	public String timeIntercept(String str,String path) {
		String str_rep = new StringBuilder().append(Environment.getExternalStorageDirectory().toString()).append(path).toString();
		String string = str.replace(str_rep, "").substring(0, 19);
		return string;
	}

	/**
	 * time, uid and path are filled from the file path during the scan; type is "image" or "video"
	 * depending on which folder the file came from.
	 */
	public class AlbumBean implements Serializable {
		String time;
		String uid;
		String path;
		String type;

		public String getUid() {
			return uid;
		}
		public void setUid(String uid) {
			this.uid = uid;
		}
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
	}
}
