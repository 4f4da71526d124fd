/*
 * Reads a camera's current firmware version, asks a web service for the newest one and lets the
 * user start an upgrade. onCreate shows a spinner, asks the native layer for system parameters and
 * registers with BridgeService. CallBack_UpdateFirmware later stores the camera's version and, if
 * the camera id matches, posts to hander, which shows that version and starts a worker thread.
 * That thread requests firmware info over HTTP. When name, file and server are all non-blank, it
 * posts the name to sysVerhander and stores the download details that update() checks before
 * offering the native upgrade.
 */
package com.prirolia.activities.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.service.BridgeService;
import com.prirolia.util.MyApplication;

import java.net.URI;
import java.net.URL;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import vstc2.nativecaller.NativeCaller;

@SuppressWarnings("unused")
public class Camera_FirmwareUpdateActivity extends Activity implements View.OnClickListener, BridgeService.Firmware {

	private TextView tv_current, tv_newest;
	private Button btn_update;
	
	Context context = this;
	private ProgressDialog progressDialog = null;
	String str_current, str_newest;
	private String did = null;
	private String download_server;
	private String serverVer = null;
	private String oemID;
	private String filePath_sys;
	private String language;
	private String LocalSysver = "noinfo";
	/**
	 * This field is static, so a host chosen in onCreate carries over to later instances and to
	 * the static sendHttpFirmwareMessge.
	 */
	private static String uriString="http://api4.eye4.cn:808";
	/**
	 * Set when the camera's version arrives; runnable reads it to decide whether the spinner has
	 * timed out.
	 */
	private boolean isGetSysData = false;
	@SuppressLint("HandlerLeak")
	private Handler sysVerhander = new Handler() {
		public void handleMessage(Message msg) {
			str_newest = (String) msg.obj;
			tv_newest.setText(str_newest);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler hander= new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Marking the data as received stops the 5-second runnable from acting, and
				// getFirmware then closes the spinner.
				isGetSysData = true;
				str_current = LocalSysver;
				tv_current.setText(str_current);
				getFirmware();
				break;
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler updateHandler= new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.is_new_firmware_update)).setCancelable(false)
							.setNegativeButton(context.getResources().getString(R.string.temporary_not_updata), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setPositiveButton(context.getResources().getString(R.string.updata),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Uses the server and file that getFirmwareData stored from
									// the web reply.
									NativeCaller.UpgradeFirmware(did, download_server, filePath_sys, 0);
									Toast.makeText(getApplicationContext(), context	.getResources().getString(R.string.firmware_is_updataing), Toast.LENGTH_LONG).show();
								}
							}).show();
					break;
			}
		};
	};
	
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Runs 5 seconds after onCreate. If the camera never answered, only the spinner is
			// closed and no web request is made.
			if(!isGetSysData)
			{
				isGetSysData = false;
				if(progressDialog !=null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firmware_update);
		language = Locale.getDefault().getCountry();
		did = getIntent().getStringExtra("cameraid");
		// A stored host overrides the default server, keeping port 808.
		if (MyApplication.sPreferenceUtil.getHost().length() > 0)
			uriString = "http://" + MyApplication.sPreferenceUtil.getHost() + ":808";
		initView();
		showDiglog();
		hander.postDelayed(runnable, 5000);
		NativeCaller.PPPPGetSystemParams(did, 13);
		// Registers this activity as BridgeService's firmware listener so CallBack_UpdateFirmware
		// receives the camera's versions.
		BridgeService.setFirmware(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The same page name is passed to onPageStart and onPageEnd so the analytics library can
		// pair the two calls.
		MobclickAgent.onPageStart("\u56fa\u4ef6\u5347\u7ea7");
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("\u56fa\u4ef6\u5347\u7ea7");
		MobclickAgent.onPause(context);
	}
	
	public void initView() {
		tv_current = (TextView) this.findViewById(R.id.tv_current);
		tv_newest = (TextView) this.findViewById(R.id.tv_newest);
		btn_update = (Button) this.findViewById(R.id.btn_update);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return:
			finish();
			break;
		case R.id.btn_update:
			this.update();
			break;
		}
	}
	
	private void showDiglog() {
		progressDialog= new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(context.getResources().getString(R.string.version_info_getting));
		progressDialog.show();
	}
	
	private void getFirmware() {
		// The spinner may already be closed if the 5-second timeout fired first.
		if(progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		getFirmwareData getdata= new getFirmwareData();
		// The HTTP call runs off the main thread, because Android rejects network access on it.
		new Thread(getdata).start();
	}
	
	/**
	 * Returns the response body, or null for no parameters, an empty method name, a non-200
	 * status, errcode 333 or any exception. MethodName is only checked for emptiness; the path is
	 * the parameters joined with slashes, e.g. {"firmware","v1","CN"} gives uriString +
	 * "/firmware/v1/CN".
	 */
	public static String sendHttpFirmwareMessge(String MethodName,String ... Parameters)
	 {
		int len = Parameters.length;
		if (len == 0 ) {
			 return null;
		}
		else
		{
			if (MethodName.length() == 0) {
				return null;
			}
			else
			{
			     StringBuffer sb = new StringBuffer();//构造一个StringBuffer对象
			     for(int i=0;i<len;i++)
			     {
			    	 sb.append("/"+Parameters[i]);//将指定的字符串加到此字符序列的末尾
			     }
				String requestUri = uriString + sb.toString();
				try {// 创建一个URL对象
					URL url = new URL(requestUri);
					// 创建一个新的URL，将近回的地址中的host获取出来
					URI uri = new URI(url.getProtocol(), url.getHost()+":808", url.getPath(), url.getQuery(), null);
					 HttpGet httpRequest = new HttpGet(uri);//使用GET方法发送HTTP GET请求
				     HttpResponse httpResponse = ((HttpClient) new DefaultHttpClient()).execute(httpRequest);    
				     if(httpResponse.getStatusLine().getStatusCode() == 200){
				    	 String returnString = EntityUtils.toString(httpResponse.getEntity());
				    	 if(returnString == null)
				    	 {
				    		 return null;
				    	 }
				    	 JSONObject firmwareJsonObject=new JSONObject(returnString);
						 // optInt returns 0 when the key is absent, so only an explicit errcode of
						 // 333 rejects the reply.
						 int ret=firmwareJsonObject.optInt("ret");
						 int errcode=firmwareJsonObject.optInt("errcode");
						 if(errcode==333)
						 {
							 return null;
						 }
						 else
						 {
							 return returnString;
						 }
				     }
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	 }

	 class getFirmwareData implements Runnable
     {
             @Override
           public void run() 
             {
            	 	// The request carries the camera's reported version and the device's country
            	 	// code, so it must run after CallBack_UpdateFirmware has set LocalSysver.
            	 	String[] paramArray = new String[3];
            	 	paramArray[0] = "firmware";
         		 	paramArray[1] = LocalSysver;
         		 	paramArray[2] = language;
         		 	String resultString = sendHttpFirmwareMessge("firmware", paramArray);
         		 	if(resultString==null || resultString.equals("")){
         		 		return;
         		 	}
         		 	try {
         		 		JSONObject jObject = new JSONObject(resultString);
						String ssver=jObject.optString("name");
						if(ssver==null){
							ssver="";
						}
						String filepath=jObject.optString("download_file");
						if(filepath==null){
							filepath="";
						}
						String downloadServer=jObject.optString("download_server");
						if(downloadServer==null)
						{
							downloadServer="";
						}
						if (ssver!=null && filepath!=null && downloadServer!=null) {
							// A blank field leaves the newest-version text and the download
							// details unset, so update() stays inactive.
							if(ssver.trim().length()==0 || filepath.trim().length()==0 ||downloadServer.trim().length()==0 )
							{
								return ;
							}
							Message msg=new Message();
							msg.obj=ssver;
							serverVer = ssver;
							sysVerhander.sendMessage(msg);
							download_server =downloadServer;
							filePath_sys =filepath;
						}
         		 	} catch (JSONException e) {
         		 		e.printStackTrace();
         		 	}
             }
     }


	@Override
	public void CallBack_UpdateFirmware(String did, String sysver, String appver, String oemid) {
		
		// LocalSysver and oemID are stored for any camera id; only the follow-up message depends
		// on the id matching.
		LocalSysver = sysver;
		oemID = oemid;
		if(oemID==null || oemID.equals(""))
		{
			// An empty or missing OEM id becomes "OEM".
			oemID="OEM";
		}
		if(this.did.equalsIgnoreCase(did))
		{
			hander.sendEmptyMessage(1);
		}
	}
	
	public void update() {
		// Does nothing until both versions are known and getFirmwareData has stored the server and
		// file.
		if (str_current == null || str_current.length() == 0 
				|| str_newest == null || str_newest.length() == 0 
				|| download_server == null 
				|| filePath_sys == null) {;
		} else {
			if (download_server.length() == 0 || filePath_sys.length() == 0 ) {
				Toast.makeText(this, context.getResources().getString(R.string.version_info_incomplete_upgrade), Toast.LENGTH_LONG).show();
			} else {
				// Compares the camera's version with the server's name; equal text means no
				// upgrade is offered.
				if(LocalSysver.equals(serverVer)){
					Toast.makeText(this, context.getResources().getString(R.string.version_info_same_no_need_updata), Toast.LENGTH_LONG).show();
				}else {
					btn_update.setVisibility(android.view.View.VISIBLE);
					// The confirmation dialog is built in updateHandler, whose positive button
					// starts the native upgrade.
					updateHandler.sendEmptyMessage(1);
				}
			}
		}
	}
}
