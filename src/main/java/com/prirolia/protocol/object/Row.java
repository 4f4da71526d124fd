/*
 * Holds logid and key strings, an int cnt, a RowData payload and a datatype string, all set by the
 * one constructor in that order.
 */
package com.prirolia.protocol.object;

import com.prirolia.protocol.history.object.RowData;

public class Row extends ProtocolObject {
	private static final long serialVersionUID = 1L;
	
	public Row(String logid, String key, int cnt, RowData data, String datatype) {
	    this.logid = logid;
	    this.key = key;
	    this.cnt = cnt;
	    this.data = data;
	    this.datatype = datatype;
    }

    public String logid;
    public String key;
    public int cnt;
    public RowData data;
    public String datatype;
    
    @Override
    public String toString() {
	    StringBuilder builder = new StringBuilder();
	    builder.append("logid:").append(logid);
	    builder.append(", key:").append(key);
	    builder.append(", cnt:").append(cnt);
	    // The payload prints through its own toString between braces, so a BabyMilk payload yields
	    // data:{watervolume:120}, and a null payload gives data:{null}.
	    builder.append(", data:{").append(data);
	    builder.append("}");
	    builder.append(", datatype:").append(datatype);
	    return builder.toString();
    }
}
