/*
 * Builds a settings screen whose rows open device configuration (through a popup), password and
 * profile editing, help, an about screen, an update check and logout. On creation it starts a
 * background HTTP request that stores the server's version number in a field. The update row later
 * compares that field with 10003 to choose between a download prompt and a "latest version"
 * dialog. The layout is inflated once and reused, and listeners are bound only when lazyLoad finds
 * the fragment both prepared and visible. Logout clears stored login state, drops disconnected LAN
 * clients from the shared map, closes the socket, clears global data and opens a login activity
 * found by a built class name.
 */
package com.prirolia.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.config.socket.LanSocketClient;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.Add_Device2Activity;
import com.prirolia.newsmarthome_android.Device_ConfigActivity;
import com.prirolia.newsmarthome_android.HelpActivity;
import com.prirolia.newsmarthome_android.Modify_MsgActivity;
import com.prirolia.newsmarthome_android.Modify_PwdActivity;
import com.prirolia.popwindow.SelectPicPopupWindow;
import com.prirolia.util.DialogWithCancel;
import com.prirolia.util.DialogWithOkAndCancel;
import com.prirolia.util.MyApplication;
import com.prirolia.util.SharePreferenceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SettingFragment extends LazyFragment implements View.OnClickListener {

	private View layout;
	private Context context;
	private boolean isPrepared;
	private MyApplication myApplication;
	private SharePreferenceUtil sPreferenceUtil;

	private Button log_out;
	private RelativeLayout update,modifyPwd, modifyMsg, nor_problem, about,config;
	private TextView tv_getVersion;

	private SelectPicPopupWindow menuWindow;
	GlobalData.ChoosePicOrCon choosePicOrCon = GlobalData.ChoosePicOrCon.CONIFGF;
	
	/**
	 * 服务器版本号
	 */
	private int version;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences are fetched only on first creation; sPreferenceUtil must be set before
		// getCurrentVersion, whose thread reads getHost from it.
		if (myApplication == null) {
			myApplication = (MyApplication) getActivity().getApplication();
			sPreferenceUtil = myApplication.sPreferenceUtil;
		}
		context = getActivity();
		// The returned value is ignored; the version field is filled later by the background
		// thread.
		getCurrentVersion();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated once; on later calls its old parent drops its children so the
		// same view can be returned without being added to two parents.
		if (layout == null) {
			layout = inflater.inflate(R.layout.fragment_setting, null);
		} else {
			ViewGroup vg = (ViewGroup) layout.getParent();
			if (vg != null) {
				vg.removeAllViews();
			}
		}
		// isPrepared is set before lazyLoad so the view lookups only run once the layout exists.
		isPrepared = true;
		lazyLoad();
		return layout;
	}

	@Override
	protected void lazyLoad() {

		// If either flag is false nothing is bound, and rows stay unhandled until lazyLoad runs
		// again with both flags true.
		if (!isPrepared || !isVisible) {

			return;
		}
		findView();
	}

	private void findView() {

		config = (RelativeLayout) layout.findViewById(R.id.config);
		modifyPwd = (RelativeLayout) layout.findViewById(R.id.modifyPwd);
		modifyMsg = (RelativeLayout) layout.findViewById(R.id.modifyMsg);
		nor_problem = (RelativeLayout) layout.findViewById(R.id.nor_problem);
		update = (RelativeLayout) layout.findViewById(R.id.update);
		about = (RelativeLayout) layout.findViewById(R.id.about);
		log_out = (Button) layout.findViewById(R.id.log_out);
		tv_getVersion = (TextView) layout.findViewById(R.id.tv_getVersion);
		// Shows the installed version name, or an empty string if the lookup fails.
		tv_getVersion.setText(getVersion());

		// Both popup options pass the first room's id, so GlobalData.rooms must hold at least one
		// room when either is tapped.
		menuWindow =  new SelectPicPopupWindow(getActivity(), choosePicOrCon, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_photo:
					Intent intent2 = new Intent(getActivity(),Add_Device2Activity.class);
					intent2.putExtra("roomId", GlobalData.rooms.get(0).getId());
					startActivity(intent2);
					break;
				case R.id.tv_camera:
					Intent intent = new Intent(getActivity(),Device_ConfigActivity.class);
					intent.putExtra("roomId", GlobalData.rooms.get(0).getId());
					
					startActivity(intent);
					break;
				default:
					break;
				}
				// 销毁弹出框
				menuWindow.dismiss();
			}
		});

		setListener();
		
	}

	private void setListener() {

		config.setOnClickListener(this);
		modifyPwd.setOnClickListener(this);
		modifyMsg.setOnClickListener(this);
		nor_problem.setOnClickListener(this);
		about.setOnClickListener(this);
		log_out.setOnClickListener(this);
		update.setOnClickListener(this);


	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		String clzName = null;
		switch (v.getId()) {
		case R.id.config:
			
			// tv_getVersion only serves as the anchor view showAtLocation needs; the gravity
			// places the popup at the bottom centre of the window.
			menuWindow.showAtLocation(tv_getVersion, Gravity.BOTTOM | Gravity.CENTER, 0, 0);
			
			break;
		case R.id.modifyPwd:
			startActivity(new Intent(getActivity(), Modify_PwdActivity.class));
			break;
		case R.id.modifyMsg:
			startActivity(new Intent(getActivity(), Modify_MsgActivity.class));
			break;
		case R.id.nor_problem:

			startActivity(new Intent(getActivity(), HelpActivity.class));

			break;
		case R.id.about:
			// With a path_name of "X" this becomes
			// com.prirolia.newsmarthome_android.X_AboutActivity; if no such class exists the
			// exception is printed and nothing opens.
			clzName = "com.prirolia.newsmarthome_android."+GlobalData.path_name+"_AboutActivity";
			try {
				startActivity(new Intent(getActivity(), Class.forName(clzName)));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case R.id.update:

			// version is 0 until the fetch finishes, 10003 after a failure, or the server's
			// number; only a value above 10003, such as 10004, offers the download link.
			if (version > 10003) {
				
				new DialogWithOkAndCancel(getActivity(), context
						.getResources().getString(
								R.string.tip), context
						.getResources().getString(
								R.string.detect_the_latest_version),new DialogWithOkAndCancel.DelListener() {
							
							@Override
							public void callbacks() {
								// The update URL is opened with ACTION_VIEW, so whichever app
								// handles the link shows it.
								Uri uri = Uri.parse(GlobalData.upload_path);  
								Intent it = new Intent(Intent.ACTION_VIEW, uri);  
								startActivity(it); 
								
							}
						}).show();
			} else {
				new DialogWithCancel(getActivity(),context
						.getResources().getString(
								R.string.currently_is_the_latest_version));
			}
			break;
		case R.id.log_out:
			showMDialog();
			break;
		default:
			break;
		}

	}

	private void showMDialog() {
		new DialogWithOkAndCancel(context, context
				.getResources().getString(
						R.string.tip), context
				.getResources().getString(
						R.string.confirm_exit),new DialogWithOkAndCancel.DelListener() {
					
					@Override
					public void callbacks() {

						// The login flag and stored password are cleared before any socket or
						// global state is touched.
						sPreferenceUtil.setIsLogin(false);
						sPreferenceUtil.setPw("");

						// Iterator.remove lets entries be deleted while walking the map; clients
						// that are still connected stay in it.
						Iterator<Map.Entry<String, LanSocketClient>> iterator = GlobalData.tcps
								.entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry<String, LanSocketClient> entry = iterator
									.next();
							LanSocketClient lanSocketClient = entry.getValue();
							if (!lanSocketClient.isConnected()) {
								iterator.remove();
							}
						}
						clearResource();
						// Same naming scheme as the about screen; CLEAR_TOP is set, and the
						// hosting activity finishes afterwards even if the class is not found.
						String clzName = "com.prirolia.newsmarthome_android."+GlobalData.path_name+"_LoginActivity";
						try {
							startActivity(new Intent(getActivity(), Class.forName(clzName)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						getActivity().finish();

						
					}
				}).show();
	}

	private void clearResource() {
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		PublicCmdHelper.getInstance().closeSocket();
		GlobalData.clearResource();
	}

	public String getVersion() {
		String version = "";
		// Any failure, including a missing package entry, is printed and leaves the empty string.
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;

	}

	/**
	 * 后台获取服务器最新版本号
	 */
	protected int getCurrentVersion() {

		// The request runs on its own thread because Android does not allow network I/O on the
		// main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStreamReader isr = null;
				try {
					URL url = null;
					try {
						url = new URL(GlobalData.check_upgrade_path);
						// The stored host, as the connection manager uses it, takes the fixed one's place.
						if (!sPreferenceUtil.getHost().equals("")) {
							// Only the host is replaced; protocol, port and file (path plus query)
							// come from the configured URL, and a port of -1 keeps the protocol's
							// default.
							url = new URL(url.getProtocol(), sPreferenceUtil.getHost(), url.getPort(), url.getFile());
						}
					} catch (Exception e) {
						// A malformed URL falls back to 10003, which never opens the update prompt
						// because that check needs a larger value.
						version = 10003;
						return;
					}
					try {
						conn = (HttpURLConnection) url.openConnection();
						// The whole body is joined into one string and parsed as JSON; a body of
						// {"version":10005} stores 10005.
						isr = new InputStreamReader(conn.getInputStream());
						BufferedReader bfr = new BufferedReader(isr);
						StringBuffer sb = new StringBuffer();
						String line;
						while ((line = bfr.readLine()) != null) {
							sb.append(line);
						}
						String result = sb.toString();
						JSONObject jsonObj = new JSONObject(result);

						version = jsonObj.getInt("version");
					} catch (Exception e) {
						// Any network, read or JSON error, including a missing "version" key,
						// stores the fallback 10003.
						version = 10003;
					}
				} finally {
					// Also runs after the early return above, when both references are still null.
					if (conn != null) {
						conn.disconnect();
					}
					if (isr != null) {
						try {
							isr.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
		return version;

	}
}
