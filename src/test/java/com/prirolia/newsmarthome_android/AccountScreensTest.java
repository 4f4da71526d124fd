package com.prirolia.newsmarthome_android;

import static com.prirolia.testsupport.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brasavik.smart.R;
import com.prirolia.differentprogect.conf.ProjectConf;
import com.prirolia.differentprogect.conf.ProjectConfEnum;
import com.prirolia.util.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Launch, log in, auto-login, register and reset a forgotten password through the screens, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/**
	 * Must differ from PHONE, which the register screen refuses as taken with er613.
	 */
	static final String NEW_PHONE = "13900000001";

	@Before
	public void standIn() throws Exception {
		cloud();
		ProjectConf.getInstance().setProgectConf(ProjectConfEnum.BRASAVIK);
		MyApplication.sPreferenceUtil.setHost("127.0.0.1");
		// Granted up front so the screens find storage permission already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void freshSeed() throws Exception {
		reset();
	}

	public static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Waits for the message (a reconnect the screens arm may show another after it), then forgets the toasts shown. */
	public static void toast(int id) throws Exception {
		// showedToast matches any toast since the last reset, so clearing afterwards stops a later
		// call from matching this one.
		waitFor(() -> ShadowToast.showedToast(text(id)));
		ShadowToast.reset();
	}

	/** Waits until the screen starts another one and returns its class name. */
	public static String started(Activity screen) throws Exception {
		Intent[] next = new Intent[1];
		// A one-element array because the lambda cannot assign a local. getNextStartedActivity
		// hands each intent out once, so it is kept the moment one appears.
		waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return next[0].getComponent().getClassName();
	}

	/** Logs in through the brand's login screen; returns the screen. */
	public static Activity logIn(Class<? extends Activity> screen, String phone, String password) {
		Activity login = Robolectric.buildActivity(screen).setup().get();
		type(login, R.id.et_userName, phone);
		type(login, R.id.et_password, password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	/** Clicks the view on the screen and opens the screen it starts, as the system would. */
	public static Activity follow(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		// Builds whatever class the click started; if nothing starts, started() fails first.
		return Robolectric.buildActivity(Class.forName(started(screen)).asSubclass(Activity.class)).setup().get();
	}

	/** Clicks "get code" on a register or reset screen and returns the code the stand-in prints once the screen has its reply. */
	public static String code(Activity screen, String phone) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Every byte goes to both the original stream and the buffer, so output still appears
		// while being searched; the stream is restored in finally, even if the wait fails.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) { out.write(b); printed.write(b); }
		}, true));
		try {
			type(screen, R.id.user_name, phone);
			screen.findViewById(R.id.txt_verification_code).performClick();
			Pattern p = Pattern.compile("your code is (\\d+)");
			View button = screen.findViewById(R.id.txt_verification_code);
			// Waits for both the printed code and the button becoming clickable again. Output such
			// as "your code is 123456" yields "123456".
			waitFor(() -> p.matcher(printed.toString()).find() && button.isClickable()); // the reply's token is in
			// A fresh matcher from the start of the buffer, so the first code printed is the one
			// returned.
			Matcher m = p.matcher(printed.toString());
			m.find();
			return m.group(1);
		} finally {
			System.setOut(out);
		}
	}

	/** Fills the code and the new password twice on a register or reset screen and submits. */
	public static void submit(Activity screen, String code, String password) {
		type(screen, R.id.edit_verification_code, code);
		type(screen, R.id.et_newpwd_edittext, password);
		type(screen, R.id.et_confirmpwd_edittext, password);
		screen.findViewById(R.id.submit).performClick();
	}

	@Test
	public void launchOpensTheBrandsLoginScreen() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// A launcher intent, as the home screen would send to start the app.
		Activity first = Robolectric.buildActivity(FirstActivity.class, launcher).setup().get();
		assertEquals(BrasaVik_LoginActivity.class.getName(), started(first));
	}

	@Test
	public void loginShowsEachFaultThenOpensTheMainScreen() throws Exception {
		toastAfterLogin("", "x", R.string.usernamenotnull);
		toastAfterLogin(PHONE, "", R.string.passnotnull);
		// All three faults show a toast and leave the user on the login screen; the wrong password
		// gets er109.
		toastAfterLogin(PHONE, "wrong1", R.string.er109);
		assertEquals(MainActivity.class.getName(), started(logIn(BrasaVik_LoginActivity.class, PHONE, PASSWORD)));
	}

	public static void toastAfterLogin(String phone, String password, int message) throws Exception {
		logIn(BrasaVik_LoginActivity.class, phone, password);
		toast(message);
	}

	@Test
	public void storedAccountLogsInByItself() throws Exception {
		MyApplication.sPreferenceUtil.setPhone(PHONE);
		MyApplication.sPreferenceUtil.setPw(PASSWORD);
		Activity login = Robolectric.buildActivity(BrasaVik_LoginActivity.class).setup().get();
		// The automatic login is delayed, so up to 4 seconds of posted work are run here.
		ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), started(login));
	}

	@Test
	public void registerWithThePrintedCodeRefusingATakenNumber() throws Exception {
		Activity login = Robolectric.buildActivity(BrasaVik_LoginActivity.class).setup().get();
		Activity taken = follow(login, R.id.tv_regist);
		type(taken, R.id.user_name, PHONE);
		taken.findViewById(R.id.txt_verification_code).performClick();
		// A taken number is refused as soon as a code is asked for.
		toast(R.string.er613);
		// A second register screen, so the form starts empty.
		Activity register = follow(login, R.id.tv_regist);
		register.findViewById(R.id.submit).performClick(); // nothing typed yet
		toast(R.string.phonenotnull);
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()); // no dialog left over the form
		submit(register, code(register, NEW_PHONE), "654321");
		toast(R.string.register_success);
		assertEquals(MainActivity.class.getName(), started(logIn(BrasaVik_LoginActivity.class, NEW_PHONE, "654321")));
	}

	@Test
	public void changedPasswordLeadsToTheBrandsLoginScreen() throws Exception {
		assertEquals(MainActivity.class.getName(), started(logIn(BrasaVik_LoginActivity.class, PHONE, PASSWORD)));
		Robolectric.buildActivity(MainActivity.class).setup(); // as the login opens it
		Activity change = Robolectric.buildActivity(Modify_PwdActivity.class).setup().get();
		type(change, R.id.et_oldpwd_edittext, PASSWORD);
		type(change, R.id.et_newpwd_edittext, "246810");
		type(change, R.id.et_confirmpwd_edittext, "246810");
		change.findViewById(R.id.tv_save).performClick();
		// Changing the password sends the user back to the brand's login screen.
		assertEquals(BrasaVik_LoginActivity.class.getName(), started(change));
	}

	@Test
	public void resetAForgottenPasswordThenLogInWithTheNewOne() throws Exception {
		Activity reset = follow(Robolectric.buildActivity(BrasaVik_LoginActivity.class).setup().get(), R.id.tv_forget_pwd);
		submit(reset, code(reset, PHONE), "777777");
		toast(R.string.modeifyPwd_success);
		// The password from before the reset is now refused.
		toastAfterLogin(PHONE, PASSWORD, R.string.er109);
		assertEquals(MainActivity.class.getName(), started(logIn(BrasaVik_LoginActivity.class, PHONE, "777777")));
	}
}
