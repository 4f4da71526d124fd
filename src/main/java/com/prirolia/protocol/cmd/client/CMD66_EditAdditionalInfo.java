/*
 * Carries an edit of a user's extra info, an id, an action and a string map, sent as one JSON
 * object behind the command byte. toBytes builds that object by hand: it serializes id and act as
 * a map and splices the serialized info map in under the key info. fromBytes walks the parsed JSON
 * with org.json, taking id and act as strings and parsing the value of any other key as the info
 * map with Gson.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.log.LogUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <a>类功能描述：编辑用户额外消息</a>
 */
public class CMD66_EditAdditionalInfo extends ClientCommand {
    /**
     * 编辑用户额外消息命令byte
     */
    public final static byte Command = 0x66;

    public String id;	//字符串 唯一ID,格式:账号ID@appid_操作类型_操作对象唯一ID(例:"abc@test_set_group000001@test-12-23.10")
    public String act;	//字符串 对应的操作动作,add或modify或其它.若是要删此条extra,则设置其中的id等于要删除的extra信息的id
    public Map<String,String> info;//其中key:assId=分享关联ID value:"拥有者ID@appid_shareId存在最后一个字符即ack与ack与最后一个字符之前有一个或多个{,}"
    //存储data的map对象,Key为唯一标识,Value为内容
	
	public CMD66_EditAdditionalInfo(){
        this.CMDByte = Command;
    }
    
    public CMD66_EditAdditionalInfo(String id,String act, Map<String, String> info) {
        this.CMDByte = Command;
        this.id = id;
        this.act = act;
        this.info = info;
    }

    @Override
    public final byte[] toBytes() {
      // Pretty printing is needed by the splice below, which relies on the closing brace sitting
      // on its own line after a newline.
      Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
      
      // A HashMap does not fix key order, so id and act may come out in either order.
      Map<String, String> mapString = new HashMap<String, String>();
      mapString.put("id", this.id);
      mapString.put("act", this.act);
      String json = "";
      if(this.info != null){
	      // 去掉结尾的"}",把info拼接到同一个JSON对象里
	      json = gson.toJson(mapString);
	      // For example, the map with id a and act add prints as lines ending in \n}. Replacing
	      // that with a comma and then appending info:, the map JSON and \n} keeps all three keys
	      // inside one pair of braces, with the info key written without quotes.
	      json = json.replace("\n}", ",");
	      String infoJson = gson.toJson(this.info);
	      json = json+"info:"+infoJson + "\n}";
      }else{
    	  json = gson.toJson(mapString);
      }
      if (LogUtil.debug(0)) LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + json, 0);
      return ByteUtils.buildCommand(CMDByte, json);
    }

    @Override
    public final ClientCommand fromBytes(byte[] bytes) {
        if (bytes == null) return null;
        CMDByte = bytes[0];
        String jsonString = new String(bytes, 1, bytes.length - 1);
        if (LogUtil.debug(0)) LogUtil.log(getClass().getName() + "Read JSON string is :\n" + jsonString, 0);
        
        try {
            JSONObject jsonObject =new JSONObject(jsonString);
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            Iterator it = jsonObject.keys();
            String iterstr = "";
            while (it.hasNext()){
            	iterstr = it.next().toString();
            	if(iterstr.equals("id")){
            		this.id = jsonObject.getString(iterstr);
            	}else if(iterstr.equals("act")){
            		this.act = jsonObject.getString(iterstr);
            	}else{
            		// 其余的键都按info的map解析
            		Type type = new TypeToken<Map<String, String>>(){}.getType();
        		    
        		    // Every key other than id and act lands here, and each one replaces info, so
        		    // with several such keys the one the iterator visits last wins.
        		    String strs = jsonObject.getString(iterstr);
        		    if(strs != null){
        		    	Map<String,String> infoStrs = gson.fromJson(strs, type);
            		    this.info = infoStrs;
        		    }
            	}
            }
		} catch (JSONException e) {
			// A JSONException stops the walk but is only printed, so this is still returned
			// holding whatever fields were set before the failure.
			e.printStackTrace();
		}
		return this;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("id:").append(id);
        builder.append(", act:").append(act);
        builder.append(", info:");
        if(info != null){
        	for (Map.Entry<String, String> entry : info.entrySet()) {
                builder.append(entry.getKey()+":"+entry.getValue() + ", ");
        	}
        }else{
        	builder.append(", info:").append(info);
        }
        return builder.toString();
    }
}
