package com.prirolia.newsmarthome_android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.brasavik.smart.R;
import com.prirolia.util.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudServer;
import standin.cloud.VersionServer;
import standin.gateway.GatewayServer;

/**
 * The app's start (the README's start command, not a test): starts the cloud, gateway and update
 * stand-ins, points the stored host at 127.0.0.1, launches FirstActivity as the launcher does and
 * follows each screen it opens, printing it and saving a screenshot to target/. With -Dphone and
 * -Dpassword it logs in on the login screen.
 *   mvn -q test -Dtest=StartApp -Dphone=13800000000 -Dpassword=123456
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		new CloudServer(220, CloudServer.classpathSeed());
		new VersionServer(223, 10003);
		Thread gateway = new Thread(() -> {
			try {
				GatewayServer.main(new String[] { "--ip=127.0.0.2", "--mac=A1B2C3D4E501", "--apmac=A1B2C3D4E5F0" });
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		gateway.setDaemon(true);
		gateway.start();
		MyApplication.sPreferenceUtil.setHost("127.0.0.1");
		// the storage permission the login screen asks for, as granted by the user
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

		Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.brasavik.smart", FirstActivity.class.getName());
		boolean loggedIn = System.getProperty("phone") == null;
		for (int n = 1; next != null && n <= 10; n++) {
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			System.out.println("[start] screen " + n + ": " + screen.getClass().getSimpleName());
			screenshot(screen, n);
			if (!loggedIn && screen.findViewById(R.id.login) != null) {
				((EditText) screen.findViewById(R.id.et_userName)).setText(System.getProperty("phone"));
				((EditText) screen.findViewById(R.id.et_password)).setText(System.getProperty("password"));
				screen.findViewById(R.id.login).performClick();
				loggedIn = true;
			}
			next = null;
			for (int waited = 0; next == null && waited < 100; waited++) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(100);
				next = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
			}
			if (next == null)
				screenshot(screen, n); // the screen as it stays, e.g. the main screen with its devices
		}
	}

	static void screenshot(Activity screen, int n) throws Exception {
		View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target", "screen-" + n + "-" + screen.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[start] screenshot " + file);
	}
}
