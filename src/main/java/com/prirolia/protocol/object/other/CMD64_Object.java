/*
 * Holds a log id and an act string together with a HistoryJson body and a RowData record. The
 * single constructor assigns all four, with no defaults or checks.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.history.object.RowData;
import com.prirolia.protocol.object.HistoryJson;
import com.prirolia.protocol.object.ProtocolObject;

/**
 * 更新log实体
 */
public class CMD64_Object extends ProtocolObject {

	private static final long serialVersionUID = 1L;

	public String logid;
	public String act;
	public HistoryJson json;
	public RowData info;

	public CMD64_Object(String logid, String act, HistoryJson json, RowData info) {
		this.logid = logid;
		this.act = act;
		this.json = json;
		this.info = info;
	}

}
