/*
 * Builds the settings screen and routes its entries to configuration, account, help, about, the
 * update check and logout. The view is inflated once. lazyLoad wires it up only after onCreateView
 * has run and the inherited isVisible flag is set. onCreate starts a background fetch of the
 * latest version number into version, which the update entry compares with 10000. Logout clears
 * the stored credentials, drops disconnected LAN sockets, closes the command socket, clears global
 * data and returns to the login screen.
 */
package com.brasavik.fragment;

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

import com.brasavik.config.socket.LanSocketClient;
import com.brasavik.global.GlobalData;
import com.brasavik.network.PublicCmdHelper;
import com.brasavik.newsmarthome_android.AboutActivity;
import com.brasavik.newsmarthome_android.Add_Device2Activity;
import com.brasavik.newsmarthome_android.Device_ConfigActivity;
import com.brasavik.newsmarthome_android.HelpActivity;
import com.brasavik.newsmarthome_android.LoginBrasaVikActivity;
import com.brasavik.newsmarthome_android.Modify_MsgActivity;
import com.brasavik.newsmarthome_android.Modify_PwdActivity;
import com.brasavik.popwindow.SelectPicPopupWindow;
import com.brasavik.smart.R;
import com.brasavik.util.DialogWithOkAndCancel;
import com.brasavik.util.DialogWithOkAndCancel_Close;
import com.brasavik.util.MyApplication;
import com.brasavik.util.SharePreferenceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * SettingFragmet---设置主界面
 * 
 */
public class SettingFragment extends LazyFragment implements View.OnClickListener {
	/**
	 * Page opened in a viewer when the user accepts the update dialog.
	 */
	private static final String APP_VERSION_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.prirolia.system";
	private View layout;
	/**
	 * Set once the view exists; lazyLoad returns early until then.
	 */
	private boolean isPrepared;
    /**
     * Latest version number, written by the fetch thread: 0 until the fetch finishes, and 10000 if
     * it fails.
     */
    private int version;
	private RelativeLayout config, modifyPwd, modifyMsg, nor_problem, about, update;// 设备设置，修改密码，修改信息，常见问题，关于，版本更新
	private Button log_out;
	private TextView tv_getVersion;
	/**
	 * 配置方式弹出窗口
	 */
	private SelectPicPopupWindow menuWindow;// 弹出选项
	private Context context;
	private MyApplication myApplication;
	private SharePreferenceUtil sPreferenceUtil;
	/**
	 * Passed to the popup to choose its variant; its two options here lead to the two
	 * configuration screens.
	 */
	GlobalData.ChoosePicOrCon choosePicOrCon = GlobalData.ChoosePicOrCon.CONIFGF;

	/*******************************************************************************
	 * 生命周期方法 START
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Looked up once per instance, so a later onCreate keeps the first references.
		if (myApplication == null) {
			myApplication = (MyApplication) getActivity().getApplication();
			sPreferenceUtil =myApplication.sPreferenceUtil;
		}
		context = getActivity();
		// The returned value is ignored here; the thread fills in the field later.
		getCurrentVersion();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 通过LayoutInflater对象将fragment_setting.xml转成View对象
		if (layout == null) {
			// Kept across view recreation; on reuse it is detached from any old parent before it
			// is returned.
			layout = inflater.inflate(R.layout.fragment_setting, null);
		} else {
			ViewGroup vg = (ViewGroup) layout.getParent();
			if (vg != null) {
				vg.removeAllViews();
			}
		}
		// Marks the view ready and tries lazyLoad at once, which wires the controls only if the
		// fragment is already visible.
		isPrepared = true;
		lazyLoad();
		return layout;
	}

	@Override
	protected void lazyLoad() {
		// Both conditions are needed: without the view, findViewById has nothing to search. Each
		// call that passes runs findView again, which rebuilds the popup and sets the listeners
		// anew.
		if (!isPrepared || !isVisible) {
			return;
		} else {
			findView();
		}
	}
	/*******************************************************************************
	 * 查找布局中的控件
	 */
	private void findView() {
		config = (RelativeLayout) layout.findViewById(R.id.config);
		modifyPwd = (RelativeLayout) layout.findViewById(R.id.modifyPwd);
		modifyMsg = (RelativeLayout) layout.findViewById(R.id.modifyMsg);
		nor_problem = (RelativeLayout) layout.findViewById(R.id.nor_problem);
		update = (RelativeLayout) layout.findViewById(R.id.update);
		about = (RelativeLayout) layout.findViewById(R.id.about);
		log_out = (Button) layout.findViewById(R.id.log_out);
		tv_getVersion = (TextView) layout.findViewById(R.id.tv_getVersion);
		tv_getVersion.setText(getVersion());
		menuWindow = new SelectPicPopupWindow(getActivity(), choosePicOrCon,
				// 为弹出窗口实现监听类
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 隐藏弹出窗口
						menuWindow.dismiss();
						switch (v.getId()) {
						case R.id.tv_camera:
						
							startActivity(new Intent(getActivity(), Device_ConfigActivity.class));
								
							break;
						case R.id.tv_photo:
							
							startActivity(new Intent(getActivity(), Add_Device2Activity.class));
								
							break;
						default:
							break;
						}
					}
				});
		setListener();
	}
	
	private void setListener(){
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

	// 当切换到其他fragment调用
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/******************* 基本设置中点击事件 **********************/
		case R.id.config:// 设备配置
			// 显示窗口
			menuWindow.showAtLocation(tv_getVersion, Gravity.BOTTOM
					|Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.modifyPwd:// 修改密码
			// 直接打开修改密码页面
			startActivity(new Intent(getActivity(), Modify_PwdActivity.class));
			break;
		case R.id.modifyMsg:
			// 直接打开修改信息页面
			startActivity(new Intent(getActivity(), Modify_MsgActivity.class));
			break;
		case R.id.nor_problem:
			// 直接打开常见问题的详细页面
			startActivity(new Intent(getActivity(), HelpActivity.class));
			break;
			case R.id.about:// 关于
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		case R.id.update:
			// Only a fetched number above 10000 offers the update. Both the failure default 10000
			// and the initial 0 show the up-to-date message. Example: a reply of 10001 offers the
			// page.
			if(version>10000){
				new DialogWithOkAndCancel(getActivity(), context.getResources().getString(R.string.detect_the_latest_version), new DialogWithOkAndCancel.DelListener() {
					@Override
					public void callbacks() {
						Uri uri = Uri.parse(APP_VERSION_URL);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				}).show();
			}else{
				new DialogWithOkAndCancel_Close(getActivity(), context.getResources().getString(R.string.currently_is_the_latest_version));
			}
			break;
		case R.id.log_out:// 注销
			//关闭所有连接退出到登陆界面
			showMDialog();
			break;
		}
	}
	/**
	 * 显示注销弹框
	 */
	private void showMDialog() {
		new DialogWithOkAndCancel(context,context.getResources().getString(R.string.confirm_exit), new DialogWithOkAndCancel.DelListener() {
			@Override
			public void callbacks() {
				sPreferenceUtil.setIsLogin(false);
				sPreferenceUtil.setPw("");
				// Iterator.remove drops entries during the walk without a concurrent modification
				// error; connected clients stay in the map.
				Iterator<Map.Entry<String, LanSocketClient>> iterator = GlobalData.tcps.entrySet().iterator();
				while (iterator.hasNext()) {
						Map.Entry<String, LanSocketClient> entry = iterator.next();
						LanSocketClient lanSocketClient = entry.getValue();
						if (!lanSocketClient.isConnected())
							iterator.remove();
				}
				// 释放资源
				clearResource();
				// CLEAR_TOP removes activities above an existing login screen, and finish closes
				// the activity that hosts this fragment.
				startActivity(new Intent(getActivity(), LoginBrasaVikActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				getActivity().finish();
			}
		}).show();
	}
	/**
	 * 清空用户数据
	 */
	private void clearResource(){
		// The tag is set before closing, so closeSocket runs with tag 0.
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		PublicCmdHelper.getInstance().closeSocket();
		GlobalData.clearResource();
	}

	

	/**
	 * @return 获取当前版本号
	 */
	public String getVersion() {  
		// Returned unchanged if the package lookup throws.
		String versionName="";
	    try {  
	        PackageManager manager = context.getPackageManager();  
	        PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);  
	        versionName = info.versionName;  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    }  
	  
	    return versionName;  
	} 
	/**
	 * 获取最新版本
	 * @return
	 */
	protected int getCurrentVersion(){
		// The network read runs on its own thread because the platform rejects network calls on
		// the main thread.
		new Thread(new Runnable(){
			@Override
			public void run() {
				HttpURLConnection connection = null;
				InputStreamReader in = null;
				try {
					// 创建连接
					URL url = new URL("http://203.0.113.10:223/update/version.json");
					connection = (HttpURLConnection) url.openConnection();

					// 获取输入流
					in = new InputStreamReader(connection.getInputStream());

					// 包装输入流
					BufferedReader bufferedReader = new BufferedReader(in);

					// Lines are joined without separators, which the JSON parser does not need.
					StringBuffer stringBuffer = new StringBuffer();
					String line = "";
					while ((line = bufferedReader.readLine()) != null) {
						stringBuffer.append(line);
					}
					String result = stringBuffer.toString();
					JSONObject jsonObj = new JSONObject(result);
					// The body must be a JSON object with an integer "version"; a missing key or
					// bad body throws and falls into the catch.
					version = jsonObj.getInt("version");//获取最新版本号

				} catch (Exception e) {
					// Any failure, whether network or parsing, stores 10000, which the update
					// check treats as current.
					version=10000;
				} finally {
					// Disconnect and close run whether or not the read succeeded.
					if (connection != null) {
						connection.disconnect();
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			
			}
		}).start();
		
		
		// Returns the field as it stands when the thread starts, so on the first call this is 0 or
		// an earlier result, not the value being fetched.
		return version;
	}
}
