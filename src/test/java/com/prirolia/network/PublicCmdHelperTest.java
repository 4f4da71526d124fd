package com.prirolia.network;

import static org.junit.Assert.*;

import com.prirolia.global.GlobalData;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.util.MyApplication;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;

/** The connection manager against the cloud stand-in on its real port, as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class PublicCmdHelperTest {

	private static CloudServer server;
	private ActivityController<ParActivity> controller;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new CloudServer(220, CloudServer.classpathSeed());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	@After
	public void disconnect() {
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		PublicCmdHelper.getInstance().closeSocket();
		controller.pause().stop().destroy();
	}

	private ParActivity connect(String password) {
		MyApplication.sPreferenceUtil.setHost("127.0.0.1");
		MyApplication.sPreferenceUtil.setPhone("13800000000");
		MyApplication.sPreferenceUtil.setPw(password);
		GlobalData.user_phone = "13800000000%20000"; // as the login screen sets it
		PublicCmdHelper.getInstance().setPreferenceUtil(MyApplication.sPreferenceUtil);
		PublicCmdHelper.getInstance().setCmdlistener(new CMDReceiveListenerImpl());
		controller = Robolectric.buildActivity(ParActivity.class).setup();
		controller.get().initServerConnect();
		return controller.get();
	}

	@Test
	public void loginFillsRoomsAndDevicesAndReconnectsAfterADrop() throws Exception {
		connect("123456");
		waitFor(() -> GlobalData.isAllRight && GlobalData.getInfos().size() > 10
				&& GlobalData.roomInfoMap.size() == 2 && GlobalData.sceneModes.size() == 2);
		assertEquals("13800000000%20000", GlobalData.userInfo.name);

		// the server restarts: the app notices the drop and connects again
		server.close();
		waitFor(() -> !PublicCmdHelper.getInstance().isConnected());
		server = new CloudServer(220, CloudServer.classpathSeed());
		waitFor(() -> PublicCmdHelper.getInstance().isConnected());
	}

	@Test
	public void wrongPasswordReachesTheErrorHandling() throws Exception {
		connect("wrong");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Server error 109", ShadowToast.getTextOfLatestToast());
		assertFalse(GlobalData.isAllRight);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out: " + GlobalData.isAllRight + " " + GlobalData.getInfos().size() + " " + GlobalData.roomInfoMap.size() + " " + GlobalData.sceneModes.size(), System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}
}
