/*
 * Exercises the settings tab of MainActivity for the BRASAVIK brand after a ParActivity login,
 * with a VersionServer giving the version the update check reads. tab() builds a fresh
 * MainActivity and switches it to settings. It then sleeps and idles the main looper, so that the
 * version read on a background thread is posted back before a test clicks anything. Each test
 * clicks one entry and checks the started screen, the dialog text or a toast, using the helpers
 * from AccountScreensTest. The server is closed and reset() runs after every test.
 */
package com.prirolia.fragment;

import static com.prirolia.newsmarthome_android.AccountScreensTest.*;
import static com.prirolia.testsupport.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.differentprogect.conf.ProjectConf;
import com.prirolia.differentprogect.conf.ProjectConfEnum;
import com.prirolia.newsmarthome_android.*;
import com.prirolia.util.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.VersionServer;

/** The settings tab's jobs: about, help, update check, e-mail, password and log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

	private ParActivity home;
	private VersionServer updates;

	@Before
	public void home() throws Exception {
		// Set before any activity is built, so that the screens started are the BrasaVik ones the
		// assertions name.
		ProjectConf.getInstance().setProgectConf(ProjectConfEnum.BRASAVIK);
		home = Robolectric.buildActivity(ParActivity.class).setup().get();
		login(home, PASSWORD);
		// The version it starts with is one the app treats as current, as the first check in the
		// update test shows.
		updates = new VersionServer(223, 10003);
	}

	@After
	public void stop() throws Exception {
		updates.close();
		reset();
	}

	/** The main screen on its settings tab, with the update check's version read. */
	MainActivity tab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_setting).performClick();
		Thread.sleep(500); // the version file is read on a thread from the tab's onCreate
		// Runs what the version thread posted to the main looper during the sleep.
		ShadowLooper.idleMainLooper();
		return main;
	}

	static String dialogText() {
		// Reads the message of the most recently shown dialog.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString();
	}

	@Test
	public void aboutAndHelpOpenTheirScreens() throws Exception {
		MainActivity main = tab();
		main.findViewById(R.id.about).performClick();
		assertEquals(BrasaVik_AboutActivity.class.getName(), started(main));
		main.findViewById(R.id.nor_problem).performClick();
		assertEquals(HelpActivity.class.getName(), started(main));
	}

	@Test
	public void updateCheckOffersANewerVersionAndSaysTheSameIsCurrent() throws Exception {
		tab().findViewById(R.id.update).performClick();
		assertEquals(text(R.string.currently_is_the_latest_version), dialogText());
		// Raising the served version alone has no effect on a tab already built; a new tab is made
		// to read it again.
		updates.version = 10004;
		MainActivity main = tab();
		main.findViewById(R.id.update).performClick();
		assertEquals(text(R.string.detect_the_latest_version), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
		// Confirming the offer starts an ACTION_VIEW intent.
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
	}

	@Test
	public void editTheEmail() throws Exception {
		Activity msg = follow(tab(), R.id.modifyMsg);
		type(msg, R.id.et_email, "not-an-address");
		msg.findViewById(R.id.tv_save).performClick();
		// A malformed address is refused before anything is saved.
		toast(R.string.inputcorrectemail);
		type(msg, R.id.et_email, "me@example.com");
		msg.findViewById(R.id.tv_save).performClick();
		toast(R.string.modify_info_success);
	}

	@Test
	public void changeThePasswordThenTheOldOneFails() throws Exception {
		Activity pwd = follow(tab(), R.id.modifyPwd);
		type(pwd, R.id.et_oldpwd_edittext, PASSWORD);
		type(pwd, R.id.et_newpwd_edittext, "888888");
		type(pwd, R.id.et_confirmpwd_edittext, "888888");
		pwd.findViewById(R.id.tv_save).performClick();
		toast(R.string.modify_pwd_success);
		// Clears the stored password, so the login screen does not log in by itself, as
		// storedAccountLogsInByItself shows it would.
		MyApplication.sPreferenceUtil.setPw("");
		logIn(BrasaVik_LoginActivity.class, PHONE, PASSWORD);
		// The old password now gets the same error as a wrong one.
		toast(R.string.er109);
	}

	@Test
	public void logOutReturnsToLoginAndForgetsThePassword() throws Exception {
		MainActivity main = tab();
		main.findViewById(R.id.log_out).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
		assertEquals(BrasaVik_LoginActivity.class.getName(), started(main));
		// Logging out also empties the stored password.
		assertEquals("", MyApplication.sPreferenceUtil.getPw());
	}
}
