/*
 * Describes a group by string groupid and name plus int sortidx, set by the constructor and
 * printed as comma-separated label:value pairs.
 */
package com.prirolia.protocol.object;

public class GroupInfo extends ProtocolObject {
	private static final long serialVersionUID = 1045989910312458053L;
	
	public GroupInfo(String groupid, String name, int sortidx) {
		this.groupid = groupid;
		this.name = name;
		this.sortidx = sortidx;
	}
	public String groupid;
	public String name;
	/**
	 * sortidx is kept as given; nothing here checks its range or uniqueness.
	 */
	public int sortidx;
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("groupid:").append(groupid);
		builder.append(", name:").append(name);
		builder.append(", sortidx:").append(sortidx);
		return builder.toString();
	}
}
