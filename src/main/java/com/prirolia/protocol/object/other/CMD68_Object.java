/*
 * Holds an act string and a list of GroupInfo entries. The list is stored by reference and may be
 * null, since the constructor does not check it.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.GroupInfo;
import com.prirolia.protocol.object.ProtocolObject;

import java.util.List;

/**
 * 更新组信息
 */
public class CMD68_Object extends ProtocolObject {

	private static final long serialVersionUID = 1L;

	public String act;
	public List<GroupInfo> groups;

	public CMD68_Object(String act, List<GroupInfo> groups) {
		this.act = act;
		this.groups = groups;
	}

}
