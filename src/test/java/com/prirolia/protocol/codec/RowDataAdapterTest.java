/*
 * Round-trips history rows through toBytes and fromBytes of CMD5F and CMD65. Each row's data must
 * come back as the class named by its datatype string: known names give GateHistory or
 * SafeKindInfo with their fields kept, a name that is no history class gives plain RowData, and
 * null data stays null.
 */
package com.prirolia.protocol.codec;

import static org.junit.Assert.*;

import com.prirolia.protocol.cmd.server.CMD5F_ServerQueryHisrotyResult;
import com.prirolia.protocol.cmd.server.CMD65_ServerAddHistroy;
import com.prirolia.protocol.history.object.GateHistory;
import com.prirolia.protocol.history.object.RowData;
import com.prirolia.protocol.history.object.SafeKindInfo;
import com.prirolia.protocol.object.HistoryJson;
import com.prirolia.protocol.object.Row;

import java.util.List;

import org.junit.Test;

/** History rows come back as the RowData subclass their datatype names. */
public class RowDataAdapterTest {

	@Test
	public void rowsAndNoticesAreReadByDatatype() {
		List<Row> rows = List.of(new Row("h1", "2026-01-02 03:04:05", 1, new GateHistory("lock", "0000123456780001"), "GateHistory"),
				new Row("h2", "k", 1, new SafeKindInfo(2, 0x8080), "SafeKindInfo"), new Row("h3", "k", 1, new SafeKindInfo(3, 1), "json"),
				new Row("h4", "k", 1, null, "GateHistory"));
		// The count of 4 matches the four rows; decoding starts from a new, empty command.
		List<Row> read = ((CMD5F_ServerQueryHisrotyResult) new CMD5F_ServerQueryHisrotyResult().fromBytes(new CMD5F_ServerQueryHisrotyResult(null, 4, rows).toBytes())).rows;
		assertEquals("0000123456780001", ((GateHistory) read.get(0).data).devdata);
		assertEquals(0x8080, ((SafeKindInfo) read.get(1).data).status);
		// This row was sent with a SafeKindInfo but labelled "json", so its class is decided by
		// the datatype string and not by the object that was encoded.
		assertEquals(RowData.class, read.get(2).data.getClass()); // a name that is no history class
		assertNull(read.get(3).data);

		HistoryJson json = new HistoryJson("SafeKindInfo", "16000000000111", null, new SafeKindInfo(5, 0x8000));
		CMD65_ServerAddHistroy notice = (CMD65_ServerAddHistroy) new CMD65_ServerAddHistroy()
				.fromBytes(new CMD65_ServerAddHistroy("h9", "log", json, json.data).toBytes());
		// Both info and json.data are decoded as SafeKindInfo from the HistoryJson's datatype,
		// with seq 5 and status 0x8000 kept.
		assertEquals(5, ((SafeKindInfo) notice.info).seq);
		assertEquals(0x8000, ((SafeKindInfo) notice.json.data).status);
	}
}
