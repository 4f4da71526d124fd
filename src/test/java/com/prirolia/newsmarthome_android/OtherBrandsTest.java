package com.prirolia.newsmarthome_android;

import static com.prirolia.newsmarthome_android.AccountScreensTest.*;
import static com.prirolia.testsupport.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.brasavik.smart.R;
import com.prirolia.differentprogect.conf.ProjectConf;
import com.prirolia.differentprogect.conf.ProjectConfEnum;
import com.prirolia.global.GlobalData;
import com.prirolia.util.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Each other brand's login, register and reset screens against the cloud stand-in (FirstActivity itself sets the built brand). */
@RunWith(RobolectricTestRunner.class)
public class OtherBrandsTest {

	@After
	public void freshSeed() throws Exception {
		reset();
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> screen(String kind) throws Exception {
		// For example, path_name "BrasaVik" and kind "Login" give
		// com.prirolia.newsmarthome_android.BrasaVik_LoginActivity; a brand without such a screen
		// throws ClassNotFoundException.
		return (Class<? extends Activity>) Class.forName(
				"com.prirolia.newsmarthome_android." + GlobalData.path_name + "_" + kind + "Activity");
	}

	@Test
	public void yunHai() throws Exception {
		logsInRegistersAndResets(ProjectConfEnum.VANHI, "13900000011");
	}

	@Test
	public void slink() throws Exception {
		logsInRegistersAndResets(ProjectConfEnum.SLINK, "13900000012");
	}

	@Test
	public void jiaChang() throws Exception {
		logsInRegistersAndResets(ProjectConfEnum.JIACHANG, "13900000013");
	}

	static void logsInRegistersAndResets(ProjectConfEnum brand, String phone) throws Exception {
		cloud();
		MyApplication.sPreferenceUtil.setHost("127.0.0.1");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Set before the first screen() call, which reads path_name to pick the brand's screens.
		ProjectConf.getInstance().setProgectConf(brand);
		assertEquals(MainActivity.class.getName(), started(logIn(screen("Login"), PHONE, PASSWORD)));
		Activity register = follow(Robolectric.buildActivity(screen("Login")).setup().get(), R.id.tv_regist);
		submit(register, code(register, phone), "654321");
		toast(R.string.register_success);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the screen closes after showing it
		// The register screen closes by itself after a successful registration.
		assertTrue(register.isFinishing());
		Activity reset = follow(Robolectric.buildActivity(screen("Login")).setup().get(), R.id.tv_forget_pwd);
		submit(reset, code(reset, phone), "777777");
		toast(R.string.modeifyPwd_success);
		// Cleared so the next login screen does not log in by itself with a stored password.
		MyApplication.sPreferenceUtil.setPw("");
		assertEquals(MainActivity.class.getName(), started(logIn(screen("Login"), phone, "777777")));
	}
}
