/*
 * Builds a HistoryAdapter over hand-made rows and reads the status text it shows for each row. The
 * say method makes a Device of the given type, wraps each data item in a Row, and renders every
 * position with a null convertView. It joins the status texts with "|". The test puts a named lock
 * user into GlobalData.SNID for the gate lock rows, then clears it before the other types.
 */
package com.prirolia.adapter;

import static org.junit.Assert.*;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.bean.DeviceSNID;
import com.prirolia.global.GlobalData;
import com.prirolia.protocol.history.object.GateHistory;
import com.prirolia.protocol.history.object.SafeKindInfo;
import com.prirolia.protocol.object.Row;
import com.prirolia.protocol.object.device.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What a history row says, by the device's type and the row's data. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAdapterTest {

	/**
	 * Strings become GateHistory data and anything else is cast to SafeKindInfo, so other kinds of
	 * data throw ClassCastException. All rows share one timestamp.
	 */
	static String say(int type, Object... data) {
		Device device = new Device();
		device.type = type;
		device.id = "19000000000131";
		List<Row> rows = new ArrayList<>();
		for (Object d : data)
			rows.add(new Row("h", "2026-01-02 03:04:05", 1, d instanceof String ? new GateHistory("lock", (String) d) : (SafeKindInfo) d, ""));
		HistoryAdapter adapter = new HistoryAdapter(RuntimeEnvironment.getApplication(), rows, device);
		StringBuilder said = new StringBuilder();
		for (int i = 0; i < rows.size(); i++)
			said.append(i == 0 ? "" : "|").append(((TextView) adapter.getView(i, null, new FrameLayout(RuntimeEnvironment.getApplication()))
					.findViewById(R.id.history_statusTV)).getText());
		return said.toString();
	}

	@Test
	public void rowsSayWhatHappened() {
		DeviceSNID dad = new DeviceSNID();
		dad.setSnId("ID_12345678_FP_0001");
		dad.setName("Dad");
		// Keyed by the same id that say gives the device, so the adapter can find the name "Dad"
		// for the first gate lock row.
		GlobalData.SNID.put("19000000000131", List.of(dad));
		// gate lock: byte 8 the method, byte 9 success, byte 14 the alarm; users by sn and number
		assertEquals("Dad opened the door|Password opened the door|Opening the door failed|Remote opened the door|Hijack alarm|Door closed|User added",
				say(25, "00001234567800018001000000000000", "00001234567800024001000000000000", "00001234567800012000000000000000",
						"00001234567800030801000000000000", "00001234567800000000000000008000", "00001234567800000000000000000100",
						"00001234567800000000010000000000"));
		// Cleared so the remaining types run with an empty map and no user is left for other
		// tests.
		GlobalData.SNID.clear();
		assertEquals("Door opened|Door closed", say(21, new SafeKindInfo(1, 0x8080), new SafeKindInfo(2, 0x8000)));
		// The data is the same as in the line above; only the device type changes the wording.
		assertEquals("Harmful gas detected|Air is normal", say(22, new SafeKindInfo(1, 0x8080), new SafeKindInfo(2, 0x8000)));
		// Type 26 also takes string data, so these rows are built as GateHistory.
		assertEquals("Someone detected|Water leak|Low battery|No water leak", say(26, "0001000000008080", "0002000000008080", "0003000000002020", "0002000000008000"));
	}
}
