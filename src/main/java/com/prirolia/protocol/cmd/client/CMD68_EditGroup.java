/*
 * Carries a group edit, an action and a list of GroupInfo, to and from a command frame. toBytes
 * wraps both in a CMD68_Object serialized with the Gson from ByteUtils.createGson, and
 * ByteUtils.buildCommand then adds the command byte. fromBytes parses the bytes after the first
 * into a CMD68_Object and takes act and groups from it.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.GroupInfo;
import com.prirolia.protocol.object.other.CMD68_Object;

import java.util.List;

/**
 * <a>类功能描述：编辑组别</a>
 */
public class CMD68_EditGroup extends ClientCommand {
	/**
	 * 编辑组别命令byte
	 */
	public final static byte Command = 0x68;

	public String act; // 字符串 add(添加组)或modify(修改组)或other(删除组);
	public List<GroupInfo> groups;

	public CMD68_EditGroup() {
		this.CMDByte = Command;
	}

	public CMD68_EditGroup(String act, List<GroupInfo> groups) {
		this.CMDByte = Command;
		this.act = act;
		this.groups = groups;
	}

	@Override
	public final byte[] toBytes() {

		Gson gson = ByteUtils.createGson();
		String json = gson.toJson(new CMD68_Object(act, groups));
		if (LogUtil.debug(0))
			LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + json, 0);
		return ByteUtils.buildCommand(CMDByte, json);
	}

	@Override
	public final ClientCommand fromBytes(byte[] bytes) {
		if (bytes == null){
			return null;
		}
		CMDByte = bytes[0];
		String jsonString = new String(bytes, 1, bytes.length - 1);
		if (LogUtil.debug(0))
			LogUtil.log(getClass().getName() + "Read JSON string is :\n" + jsonString, 0);
		Gson gson = ByteUtils.createGson();
		CMD68_Object cmd = gson.fromJson(jsonString, CMD68_Object.class);
		// COPY
		this.act = cmd.act;
		// The field is assigned the list Gson built for the parsed object; no new list is made.
		this.groups = cmd.groups;
		return this;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(", act:").append(act);
		// groups prints through List.toString, so each element appears through GroupInfo's own
		// toString.
		builder.append(", groups:").append(groups);
		return builder.toString();
	}
}
