/*
 * Carries a request to add a history record made of an id, a record type, a target object and a
 * data row. toBytes wraps the four fields in a CMD64_Object and serializes it with the Gson from
 * ByteUtils.createGson ahead of ByteUtils.buildCommand. fromBytes parses the bytes after the
 * command byte into a CMD64_Object and copies the four fields back onto this instance.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.history.object.RowData;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.HistoryJson;
import com.prirolia.protocol.object.other.CMD64_Object;

public class CMD64_AddHistoryInfo extends ClientCommand {
    /**
     * 添加历史记录命令byte
     */
    public final static byte Command = 0x64;

    public String logid;//字符串 历史记录id
    public String act;//字符串 历史记录类型 log 或 sharelog ,为空时保存分享与历史的token要相同
    public HistoryJson json;//对象 记录目标对象
    public RowData info;//对象 数据对象

    public CMD64_AddHistoryInfo(){
        this.CMDByte = Command;
    }
    
    public CMD64_AddHistoryInfo(String logid, String act,HistoryJson json,RowData info) {
        this.CMDByte = Command;
        this.logid = logid;
        this.act = act;
        this.json = json;
        this.info = info;
    }
    
    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.createGson();
        // The local String named json shadows the HistoryJson field, so the field must be read as
        // this.json here; a bare json would not compile as the HistoryJson argument.
        String json = gson.toJson(new CMD64_Object(logid,act,this.json,info));
        if (LogUtil.debug(0)) LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + json, 0);
        return ByteUtils.buildCommand(CMDByte, json);
    }
    
    @Override
    public final ClientCommand fromBytes(byte[] bytes) {
        if (bytes==null) return null;
        CMDByte=bytes[0]; 
        String jsonString=new String(bytes,1,bytes.length -1);
        if (LogUtil.debug(0)) LogUtil.log(getClass().getName() + "Read JSON string is :\n" + jsonString, 0);
        Gson gson=ByteUtils.createGson();
        CMD64_Object cmd=gson.fromJson(jsonString, CMD64_Object.class);
        //COPY
        this.logid = cmd.logid;
        this.json = cmd.json;
        this.info = cmd.info;
        this.act = cmd.act;
        return this;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("logid:").append(logid);
        builder.append(", act:").append(act);
        // This is the HistoryJson field, printed through its own toString, not the local String of
        // the same name in toBytes.
        builder.append(", json:").append(json);
        builder.append(", info:").append(info);
        return builder.toString();
    }
}
