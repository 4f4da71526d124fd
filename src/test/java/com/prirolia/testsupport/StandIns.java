package com.prirolia.testsupport;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.prirolia.config.socket.LanSocketClient;
import com.prirolia.global.GlobalData;
import com.prirolia.network.CMDReceiveListenerImpl;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.util.MyApplication;
import com.prirolia.util.TimerTaskHelper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudServer;

/**
 * Test helper: the cloud stand-in on the app's port, and the app logged in to it the way the login
 * screen does it.
 */
public final class StandIns {

	public static final String PHONE = "13800000000";
	public static final String PASSWORD = "123456";

	private static CloudServer cloud;

	private StandIns() {
	}

	/** The cloud stand-in on port 220, started once for the test run. */
	public static synchronized CloudServer cloud() throws Exception {
		if (cloud == null)
			cloud = new CloudServer(220, CloudServer.classpathSeed());
		return cloud;
	}

	/** Stops the cloud stand-in, as a server restart would, and starts it again. */
	public static synchronized void restartCloud(Runnable whileDown) throws Exception {
		cloud().close();
		whileDown.run();
		startCloud();
	}

	/** A new cloud stand-in from the seed; the port may not be free again at once. */
	private static void startCloud() throws Exception {
		// The old socket may still hold port 220. Retry every 100 ms for up to 5 seconds, then
		// fail the test.
		for (long end = System.currentTimeMillis() + 5000;;)
			try {
				cloud = new CloudServer(220, CloudServer.classpathSeed());
				return;
			} catch (java.net.BindException e) {
				assertTrue(e.toString(), System.currentTimeMillis() < end);
				Thread.sleep(100);
			}
	}

	/** Closes the app's connection without the reconnect that a closed socket or a screen arms. */
	private static void disconnect() throws Exception {
		// The timers are cancelled before the socket closes, so none of them reconnects
		// afterwards.
		TimerTaskHelper.getInstance().cancelTimer();
		TimerTaskHelper.getInstance().cancelControlTimer();
		PublicCmdHelper helper = PublicCmdHelper.getInstance();
		helper.setCloseSocketTag(0);
		helper.closeSocket();
		waitFor(() -> !helper.isConnected());
	}

	/** Logs the app out without reconnecting and starts the cloud stand-in afresh from its seed. */
	public static void reset() throws Exception {
		disconnect();
		cloud().close();
		startCloud();
		// With the list empty, the next login waits for a freshly loaded device list.
		GlobalData.clearDeviceInfos();
	}

	/** Logs the app in through the activity with the given password and waits for its devices. */
	public static void login(ParActivity activity, String password) throws Exception {
		cloud();
		disconnect();
		PublicCmdHelper helper = PublicCmdHelper.getInstance();
		// Cleared here so the wait below sees this login, not an earlier one.
		GlobalData.isAllRight = false;
		GlobalData.clearDeviceInfos();
		MyApplication.sPreferenceUtil.setHost("127.0.0.1");
		MyApplication.sPreferenceUtil.setPhone(PHONE);
		MyApplication.sPreferenceUtil.setPw(password);
		GlobalData.user_phone = PHONE + "%20000"; // as the login screen sets it
		helper.setPreferenceUtil(MyApplication.sPreferenceUtil);
		helper.setCmdlistener(new CMDReceiveListenerImpl());
		activity.initServerConnect();
		// A wrong password never brings devices, so there is nothing to wait for.
		if (PASSWORD.equals(password))
			waitFor(() -> GlobalData.isAllRight && GlobalData.getInfos().size() > 10);
	}

	/** Opens the control screen of the device as the device list does. */
	public static <T extends Activity> T open(Class<T> screen, Device device) {
		return Robolectric.buildActivity(screen, new Intent().putExtra("device_id", device.id)).setup().get();
	}

	/** Runs the action and waits for the stand-in's answer (CMD09), which replaces the device. */
	public static void control(Runnable action, int type) throws Exception {
		Device before = device(type);
		action.run();
		// Compared by identity: the answer replaces the device object, it does not update it.
		waitFor(() -> device(type) != before);
	}

	/** Closes the app's connections to gateways on the local network. */
	public static void dropLanClients() {
		for (LanSocketClient c : GlobalData.tcps.values())
			c.close();
		GlobalData.tcps.clear();
	}

	/** The logged-in account's device with the given type. */
	public static Device device(int type) {
		synchronized (GlobalData.getInfos()) { // the lock the app's network thread takes to change the list
			for (Device d : GlobalData.getInfos())
				if (d.type == type)
					return d;
		}
		// waitFor treats this AssertionError as "not yet" while the list is being reloaded.
		throw new AssertionError("no device of type " + type);
	}

	/**
	 * Runs the main looper until the condition holds, for at most 15 seconds. A condition that
	 * fails an assertion (a device list being reloaded) counts as not yet.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!holds(condition)) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			// Posted main-thread work runs only when the looper is idled like this.
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// One more idle runs whatever the last change posted.
		ShadowLooper.idleMainLooper();
	}

	private static boolean holds(Callable<Boolean> condition) throws Exception {
		try {
			return condition.call();
		} catch (AssertionError notYet) {
			return false;
		}
	}
}
