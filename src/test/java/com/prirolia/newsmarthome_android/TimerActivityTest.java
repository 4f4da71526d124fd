package com.prirolia.newsmarthome_android;

import static com.prirolia.testsupport.StandIns.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.adapter.TimerListAdapter;
import com.prirolia.global.GlobalData;
import com.prirolia.network.Notification;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.protocol.cmd.client.CMD24_QueryTimer;
import com.prirolia.protocol.cmd.client.CMD34_QuerySceneList;
import com.prirolia.protocol.cmd.server.CMD25_ServerQueryTimerResult;
import com.prirolia.protocol.object.Power;
import com.prirolia.protocol.object.TimerInfo;
import com.prirolia.protocol.object.TimerTask;
import com.prirolia.protocol.object.device.AirType5Device;
import com.prirolia.protocol.object.device.Device;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The timer list and its editors against the cloud stand-in, opened as the control screens open
 * them. Stored times are 8 hours and the offset (in minutes) behind the wheels.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

	private static final List<Boolean> SAT = asList(false, false, false, false, false, false, true);

	@Before
	public void logIn() throws Exception {
		login(Robolectric.buildActivity(ParActivity.class).setup().get(), PASSWORD);
		GlobalData.userInfo.offset = 0;
		GlobalData.timerMap.clear();
	}

	@Test
	public void timeAndWeekdayConversion() throws Exception {
		GlobalData.userInfo.offset = 5;
		Device sw = device(1), air = device(5), plug = device(3), dimmer = device(4);
		// stored Saturday 17:02 is shown as Sunday 00:57 (5 minutes back, then 8 hours on)
		AirType5Device ctrl = new AirType5Device();
		ctrl.id = air.id;
		ctrl.type = 5;
		ctrl.power = new ArrayList<>(asList(new Power(0, true)));
		List<TimerInfo> list = new ArrayList<>(asList(new TimerInfo(new TimerTask("c", 17, 2, SAT, true, true), ctrl)));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		View row = new TimerListAdapter(host, list, false, 1, air.id).getView(0, null, new ListView(host));
		assertEquals("00:57", text(row, R.id.timer_num));
		assertEquals(" Sun ", text(row, R.id.reapt1_num));
		GlobalData.timerMap.put(sw.id, list);
		GlobalData.timerMap.put(air.id, list);
		for (Class<? extends Activity> cls : asList(TimerEditorActivity.class, Air_TimerActivity.class, CommonTimerActivity.class)) {
			String id = cls == TimerEditorActivity.class ? sw.id : air.id;
			Activity editor = Robolectric.buildActivity(cls, new Intent().putExtra("data", new String[] { id, "0" })).setup().get();
			String name = cls.getSimpleName();
			assertEquals(name, 0, wheel(editor, R.id.id_minute));
			assertEquals(name, 57, wheel(editor, R.id.id_second));
			assertTrue(name, editor.findViewById(R.id.repeat7).isSelected());
			assertFalse(name, editor.findViewById(R.id.repeat6).isSelected());
		}

		// and back: Sunday 00:55 on the wheels is stored as Saturday 17:00
		save(open(TimerEditorActivity.class, sw), 0, 55, R.id.repeat7, R.id.line_1, R.id.title_delete);
		save(open(Air_TimerActivity.class, air), 0, 55, R.id.repeat7, R.id.btn_save);
		save(open(CommonTimerActivity.class, plug), 0, 55, R.id.repeat7, R.id.btn_save);
		save(open(SingletimerEditorActivity.class, dimmer), 0, 55, R.id.repeat7, R.id.btn_save);
		for (Device d : asList(sw, air, plug, dimmer)) {
			List<TimerInfo> stored = query(d, 17, 0);
			assertEquals(d.name, 1, stored.size());
			assertEquals(d.name, SAT, stored.get(0).schedinfo.day);
		}
	}

	// ---- helpers ----

	/** An editor opened for a new timer of a device, as the list's add row opens it. */
	private <T extends Activity> ActivityController<T> open(Class<T> cls, Device device) {
		return Robolectric.buildActivity(cls, new Intent().putExtra("device_id", device.id)).setup();
	}

	/** Sets an editor's wheels, clicks the views in turn (the last saves) and waits for it to close. */
	private void save(ActivityController<? extends Activity> editor, int hour, int minute, int... clicks)
			throws Exception {
		wheels(editor.get(), hour, minute);
		for (int id : clicks)
			editor.get().findViewById(id).performClick();
		waitFor(() -> editor.get().isFinishing());
		editor.pause().stop().destroy();
	}

	private void wheels(Activity editor, int hour, int minute) {
		((WheelView) editor.findViewById(R.id.id_minute)).setCurrentItem(hour);
		((WheelView) editor.findViewById(R.id.id_second)).setCurrentItem(minute);
	}

	private int wheel(Activity editor, int id) {
		return ((WheelView) editor.findViewById(id)).getCurrentItem();
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The device's timers at the given stored time, as the stand-in answers a query now. */
	private List<TimerInfo> query(Device device, int hour, int minute) throws Exception {
		CMD25_ServerQueryTimerResult[] last = new CMD25_ServerQueryTimerResult[1];
		boolean[] done = new boolean[1];
		Handler handler = new Handler(Looper.getMainLooper(), msg -> {
			if (msg.arg1 == 37) // a query's answer; the last one before the scenes is to this query
				last[0] = (CMD25_ServerQueryTimerResult) msg.obj;
			done[0] |= msg.arg1 == 53;
			return true;
		});
		Notification.callbackHandlers.add(handler);
		PublicCmdHelper.getInstance().sendCmd(new CMD24_QueryTimer(device.id));
		PublicCmdHelper.getInstance().sendCmd(new CMD34_QuerySceneList());
		waitFor(() -> done[0]);
		Notification.callbackHandlers.remove(handler);
		List<TimerInfo> found = new ArrayList<>();
		for (TimerInfo t : last[0].timerList)
			if (t.schedinfo.hour == hour && t.schedinfo.minute == minute)
				found.add(t);
		return found;
	}


}
