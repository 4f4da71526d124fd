/*
 * Drives the favourites tab of MainActivity after login. names reads the names of the laid-out
 * rows. The test waits for the two favourites, sorts them by a simulated drag in edit mode, saves,
 * and queries the favourites again to see the new order. It then removes one favourite through the
 * long-press dialog. reset runs after the test, since it changes static GlobalData.
 */
package com.prirolia.fragment;

import static com.prirolia.testsupport.StandIns.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.custom_view.draglistview.DragListView;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.MainActivity;
import com.prirolia.protocol.cmd.client.CMD2C_QueryNormalDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The favourites tab of the main screen: lists the favourites, sorts them by dragging, removes one. */
@RunWith(RobolectricTestRunner.class)
public class CommonFragmentTest {

	@After
	public void tearDown() throws Exception {
		reset();
	}

	private static String names(ListView list) {
		StringBuilder b = new StringBuilder();
		// Only laid-out children are read, each name followed by a comma, giving for example
		// "Plug,Dimmer,".
		for (int i = 0; i < list.getChildCount(); i++)
			b.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_device_name)).getText()).append(',');
		return b.toString();
	}

	private static void drag(ListView list, int from, int to) {
		// All three events share one timestamp; x stays at 10 while y moves from the middle of the
		// from row to the middle of the to row.
		long t = SystemClock.uptimeMillis();
		View a = list.getChildAt(from), b = list.getChildAt(to);
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, a.getTop() + a.getHeight() / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, b.getTop() + b.getHeight() / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, b.getTop() + b.getHeight() / 2, 0));
	}

	@Test
	public void listsSortsAndRemovesFavourites() throws Exception {
		GlobalData.path_name = "BrasaVik";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		login(main, PASSWORD);
		main.findViewById(R.id.btn_common).performClick();
		DragListView list = main.findViewById(R.id.listview_common);
		waitFor(() -> "Plug,Dimmer,".equals(names(list)));

		main.findViewById(R.id.title_common).performClick(); // sort
		// Entering edit mode triggers a new layout, and the drag needs its rows in place first.
		waitFor(() -> !list.isLayoutRequested()); // rows of the edit mode
		drag(list, 0, 1);
		main.findViewById(R.id.title_common).performClick(); // save
		// normalList is emptied and queried again, so the waited order comes from the query's
		// answer.
		GlobalData.normalList.clear();
		PublicCmdHelper.getInstance().sendCmd(new CMD2C_QueryNormalDevice());
		waitFor(() -> GlobalData.normalList.size() == 2 && "Dimmer,Plug,".equals(names(list)));
		assertEquals("04000000000031", GlobalData.normalList.get(0).devid);

		// After the swap, row 1 is Plug; option 1 removes it and btn_enter confirms.
		list.getChildAt(1).findViewById(R.id.lin_back).performLongClick();
		ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		options.performItemClick(options.getChildAt(1), 1, 1); // remove from favourites
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
		waitFor(() -> GlobalData.normalList.size() == 1 && "Dimmer,".equals(names(list)));
	}
}
