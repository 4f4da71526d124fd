/*
 * Carries an edit of additional info: an id, an action and a string-to-string map. toBytes renders
 * the map with its own pretty-printing Gson, reparses that text as an org.json JSONObject and
 * sends it with id and act inside a CMD66_Object. fromBytes walks the top-level JSON keys instead
 * of mapping onto a class, reading id and act as strings and any other key's string value as a
 * map.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.other.CMD66_Object;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器端返回的记录
 *
 */
public class CMD67_ServerEditAdditionalInfo extends ServerCommand
{
	public static final byte Command = 0x67;

  // 下面是JSON包含的变量
  public String id;
  public String act;
  public Map<String, String> info;

  // 无参构造函数
	public CMD67_ServerEditAdditionalInfo()
	{
		CMDByte = Command;
	}

	@Override
	public final byte[] toBytes() 
	{
		Gson gson = ByteUtils.getGson();
    String infoJSONS = null;
    if (info != null) {
      Gson gsons = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting()
                                    .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
      infoJSONS = gsons.toJson(info);
    }
    JSONObject infoJSON = null;
    if (infoJSONS != null) {
      try {
        infoJSON = new JSONObject(infoJSONS);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    String cmd = null;
    if (infoJSON == null) {
		  CMD66_Object object = new CMD66_Object(id, act, infoJSON);
		  cmd = gson.toJson(object);
    } else {
		  CMD66_Object object = new CMD66_Object(id, act, infoJSON);
		  cmd = gson.toJson(object);
    }
		if (LogUtil.debug(0)) {
      LogUtil.log((getClass().getName() + "Generate JSON string is :\n" + cmd), 0);
    }
		return ByteUtils.toPacket(CMDByte, cmd);
	}
	
	@Override
	public final ServerCommand fromBytes(final byte[] bytes) 
	{
		if (bytes == null) {
      return null;
    } else {
      CMDByte = bytes[0];
		  String json = new String(bytes, 1, bytes.length - 1);
      if (LogUtil.debug(0)) {
        LogUtil.log((getClass().getName() + "Read JSON string is :\n" + json), 0);
      }
      JSONObject jsonObj;
      try {
        jsonObj = new JSONObject(json);
        Gson g = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting()
                                  .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
 		    // Every key other than id or act overwrites info, so the last such key from the
 		    // iterator wins; a key whose string value is {"k":"v"} leaves info as a one-entry map
 		    // from k to v.
 		    for(Iterator item = jsonObj.keys(); item.hasNext();) {
          String keyName = item.next().toString();
          if(keyName.equals("id")) {
             id = jsonObj.getString(keyName);
          } else if(keyName.equals("act")) {
             act = jsonObj.getString(keyName);
          } else {
            Type infoType = new TypeToken<Map<String, String>>() {}.getType();
            String dataObjectStr = jsonObj.getString(keyName);
            if (dataObjectStr != null) {
              info = g.fromJson(dataObjectStr, infoType);
            }
          }
		    }
      } catch (JSONException e) {
        e.printStackTrace();
      }
		  return this;
    }
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("id:").append(id);
    builder.append(", act:").append(act);
    builder.append(", info:");
		// With a map, each entry is written as key:value plus a comma and space; a null map writes
		// the label a second time, then null.
		if (info != null) {
      for (Map.Entry<String, String> entry : info.entrySet()) {
        builder.append(entry.getKey() + ":"+ entry.getValue() + ", ");
	  	}
		} else {
		 	builder.append(", info:").append(info);
		}
		return builder.toString();
	}	
}
