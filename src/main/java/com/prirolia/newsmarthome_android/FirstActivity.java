/*
 * Startup screen that selects the project configuration, then opens the login activity whose class
 * name is built from GlobalData.path_name, and closes itself.
 */
package com.prirolia.newsmarthome_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prirolia.differentprogect.conf.ProjectConf;
import com.prirolia.differentprogect.conf.ProjectConfEnum;
import com.prirolia.global.GlobalData;

public class FirstActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//配置
		ProjectConf.getInstance().setProgectConf(ProjectConfEnum.BRASAVIK);
		//跳转
		String clzName="com.prirolia.newsmarthome_android."+GlobalData.path_name+"_LoginActivity";
		try {
			// finish runs only if the class exists. Otherwise the error is logged and this screen
			// stays open.
			startActivity(new Intent(this, Class.forName(clzName)));
			finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}
}
