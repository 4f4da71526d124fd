package com.prirolia.newsmarthome_android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;

import com.brasavik.smart.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirolia.util.MyApplication;
import com.prirolia.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.cloud.CloudServer;
import standin.cloud.VersionServer;
import standin.gateway.GatewayServer;

/**
 * The app's start (the README's start command, not a test): starts the cloud, gateway and update
 * stand-ins, points the stored host at 127.0.0.1, launches FirstActivity as the launcher does and
 * follows each screen it opens, printing it and saving a screenshot to target/. With -Dphone and
 * -Dpassword it logs in on the login screen; with -Dwifi the phone is on that access point first.
 *   mvn -q test -Dtest=StartApp -Dphone=13800000000 -Dpassword=123456 -Dwifi=A1:B2:C3:D4:E5:F0
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		new CloudServer(220, CloudServer.classpathSeed());
		new VersionServer(223, 10003);
		JsonArray devices = new JsonArray();
		// Devices of every home in the seed, gathered so each gateway can find those whose pid is
		// its id.
		for (JsonElement home : JsonParser.parseReader(CloudServer.classpathSeed()).getAsJsonObject().getAsJsonObject("homes").asMap().values())
			devices.addAll(home.getAsJsonObject().getAsJsonArray("devices"));
		for (JsonElement e : devices) // each device of the seed on the LAN (gateway, WiFi air) at its address
			if (e.getAsJsonObject().has("netinfo"))
				startGateway(e.getAsJsonObject(), devices);
		// Set before the first screen is built, so every connection it opens goes to the local
		// servers.
		MyApplication.sPreferenceUtil.setHost("127.0.0.1");
		if (System.getProperty("wifi") != null) { // the phone joins the access point with this BSSID
			WifiManager wifi = (WifiManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = ShadowWifiInfo.newInstance();
			org.robolectric.Shadows.shadowOf(info).setBSSID(System.getProperty("wifi"));
			org.robolectric.Shadows.shadowOf(wifi).setConnectionInfo(info);
		}
		// the storage permission the login screen asks for, as granted by the user
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

		Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.brasavik.smart", FirstActivity.class.getName());
		// Without -Dphone the login screen is never filled in.
		boolean loggedIn = System.getProperty("phone") == null;
		// Follows at most ten screens, so a screen that keeps starting others can't loop forever.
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
			// Up to 100 rounds of 100 ms, about ten seconds. The sleep gives the server threads
			// time to answer, and idling the looper delivers their replies.
			for (int waited = 0; next == null && waited < 100; waited++) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(100);
				next = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
			}
			// The last screen is shot again once its replies have been drawn.
			if (next == null)
				screenshot(screen, n); // the screen as it stays, e.g. the main screen with its devices
		}
	}

	/** The gateway stand-in for a device of the seed on the LAN, at its address, holding the seed's devices under it. */
	static void startGateway(JsonObject master, JsonArray devices) {
		JsonObject net = master.getAsJsonObject("netinfo");
		// The MAC is the device id with its first two characters dropped.
		List<String> args = new ArrayList<>(List.of("--ip=" + net.get("devip").getAsString(),
				"--mac=" + master.get("id").getAsString().substring(2), "--apmac=" + net.get("apmac").getAsString()));
		// Each seed device whose pid equals this one's id is passed as "id=status".
		for (JsonElement e : devices)
			if (e.getAsJsonObject().has("pid") && e.getAsJsonObject().get("pid").equals(master.get("id")))
				args.add(e.getAsJsonObject().get("id").getAsString() + "=" + lanStatus(e.getAsJsonObject()));
		Thread gateway = new Thread(() -> {
			try {
				GatewayServer.main(args.toArray(new String[0]));
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// A daemon thread, so the running server doesn't keep the JVM alive after start() returns.
		gateway.setDaemon(true);
		gateway.start();
	}

	/**
	 * What the gateway holds for a device of the seed: a type 10 unit's 28 status bytes, in the
	 * layout ParActivity decodes (its meters in whole units); other devices report once controlled.
	 */
	static String lanStatus(JsonObject d) {
		// Any other type gets an empty status.
		if (d.get("type").getAsInt() != 10)
			return "";
		// Bytes 0 to 2: the room temperature, then group low byte first. The ByteBuffer puts below
		// are big-endian, the default. Each byte cast keeps only the low 8 bits, so 300 is written
		// as 44.
		ByteBuffer b = ByteBuffer.allocate(28).put((byte) whole(d, "roomtemp")).put((byte) whole(d, "group")).put((byte) (whole(d, "group") >> 8));
		for (String f : new String[] { "mode", "temp", "speed", "direct", "adirect", "mdirect", "ckhour", "timeon", "timeoff", "keyval" })
			b.put((byte) whole(d, f));
		boolean on = d.getAsJsonArray("power").get(0).getAsJsonObject().get("on").getAsBoolean();
		b.put((byte) (on ? 33 : 0)).put((byte) whole(d, "tmstate7")).put((byte) whole(d, "tmstate3")).put((byte) whole(d, "ckminute"));
		// Byte count: 3 + 10 + 4 + int 4 + three shorts 6 + 1 = 28, so the hex string is 56
		// characters.
		b.putInt(whole(d, "ttpower")).putShort((short) whole(d, "kw")).putShort((short) whole(d, "voltage")).putShort((short) whole(d, "coeff")).put((byte) whole(d, "current"));
		return Util.bytesToHexString(b.array());
	}

	static int whole(JsonObject d, String field) {
		// Fractional values round to the nearest whole number (24.6 becomes 25); an absent field
		// counts as 0.
		return d.has(field) ? Math.round(d.get(field).getAsFloat()) : 0;
	}

	static void screenshot(Activity screen, int n) throws Exception {
		View root = screen.getWindow().getDecorView();
		// Measured and laid out at a fixed 480x800, so the drawing doesn't depend on whether the
		// window was ever laid out.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// Relative to the working directory; FileOutputStream throws if target/ doesn't exist
		// there.
		File file = new File("target", "screen-" + n + "-" + screen.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[start] screenshot " + file);
	}
}
