/*
 * Wraps one history entry: datatype, id and time strings plus a RowData payload, which can be any
 * of the RowData subclasses in the history.object package. toString prints the payload through its
 * own toString.
 */
package com.prirolia.protocol.object;

import com.prirolia.protocol.history.object.RowData;

public class HistoryJson extends ProtocolObject {
    private static final long serialVersionUID = 1L;

    public HistoryJson(String datatype,String id,String time,RowData data) {
    	this.datatype=datatype;
    	this.id=id;
    	this.time=time;
    	this.data=data;
    }
public String datatype;
public String id;
public String time;
public RowData data;

@Override
public String toString() {
	StringBuilder builder = new StringBuilder();
	builder.append("datatype:").append(datatype);
	builder.append(", id:").append(id);
	builder.append(", time:").append(time);
	// A null data prints as the text null.
	builder.append(", data:").append(data);
	return builder.toString();
}
}
