/*
 * Carries network details for an id: apmac, devip and an iscenter flag from the constructor, plus
 * natip, which the constructor leaves null for callers to assign directly.
 */
package com.prirolia.protocol.object;

public class NetInfo extends ProtocolObject {
	private static final long serialVersionUID = 1L;

    public NetInfo(String id,String apmac,String devip,boolean iscenter) {
    	this.id=id;this.apmac=apmac;this.devip=devip;this.iscenter=iscenter;
    }
public String id;
public String apmac;
public String devip;
public boolean iscenter;
public String natip;

@Override
public String toString() {
	StringBuilder builder = new StringBuilder();
	builder.append("{");
	builder.append("id:").append(id);
	builder.append(", apmac:").append(apmac);
	builder.append(", devip:").append(devip);
	// natip prints before iscenter, not in declaration order.
	builder.append(", natip:").append(natip);
	builder.append(", iscenter:").append(iscenter);
	builder.append("}");
	return builder.toString();
}
}
