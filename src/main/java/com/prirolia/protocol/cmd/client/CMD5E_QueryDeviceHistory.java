/*
 * Carries a device history query to and from a command frame. The ten query fields are copied into
 * a QueryHistory, which the Gson from ByteUtils.createGson turns into the JSON that
 * ByteUtils.buildCommand places after the command byte. fromBytes parses the bytes after the first
 * back into a QueryHistory and copies all ten fields onto this instance.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.QueryHistory;

/**
 * Paging is set by page and pagesize, ordering by desc, and the time window by the start and end
 * strings; none of them is checked or normalized in this class.
 */
public class CMD5E_QueryDeviceHistory extends ClientCommand {
    /**
     * 查询设备历史命令byte
     */
    public final static byte Command = 0x5E;

    public String id;   // 字符串 设备id
    public String start; // 字符串 开启时间，字符串时间格式以ISO8601例如:2014-12-14T12:25:14+0000
    public String end;   // 字号串 结束时间
    public String group;// 字符串 组别
    public int    page;  // 整型 页数
    public int    pagesize; // 整型 页大小
    public String func;// 字符串 用户功能节点编号(以xx.xx或xx-xx.xx或xx-xx格式,一般为xx.02类型(数值类型,二进制类型)需要进行数据添充)
    public boolean desc;   // 布尔值 是否降序
    public int    tzone;// 整型 时区
    public String datatype;  // 字符串 数据类型(json,xml,axis)

    public CMD5E_QueryDeviceHistory(){
        this.CMDByte = Command;
    }
    
    /**
     * The argument order matches the field order and the QueryHistory constructor used in toBytes,
     * so a swapped pair of Strings, such as start and end, would still compile.
     */
    public CMD5E_QueryDeviceHistory(String id,String start,String end,String group,int page,int pagesize,String func,boolean desc,int tzone,String datatype){
        this.CMDByte = Command;
        this.id = id;
        this.start = start;
        this.end = end;
        this.group = group;
        this.page = page;
        this.pagesize = pagesize;
        this.func = func;
        this.desc = desc;
        this.tzone = tzone;
        this.datatype = datatype;
    }


    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.createGson();
        String json = gson.toJson(new QueryHistory(id,start,end,group,page,pagesize,func,desc,tzone,datatype));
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
        QueryHistory cmd=gson.fromJson(jsonString, QueryHistory.class);
        //COPY
        this.id = cmd.id;
        this.start = cmd.start;
        this.end = cmd.end;
        this.group = cmd.group;
        // page, pagesize, desc and tzone are primitives, so a key absent from the JSON leaves
        // whatever QueryHistory held after construction rather than null.
        this.page = cmd.page;
        this.pagesize = cmd.pagesize;
        this.func = cmd.func;
        this.desc = cmd.desc;
        this.tzone = cmd.tzone;
        this.datatype = cmd.datatype;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("id:").append(id);
        builder.append(", start:").append(start);
        builder.append(", end:").append(end);
        builder.append(", group:").append(group);
        builder.append(", page:").append(page);
        builder.append(", pagesize:").append(pagesize);
        builder.append(", func:").append(func);
        builder.append(", desc:").append(desc);
        builder.append(", tzone:").append(tzone);
        builder.append(", datatype:").append(datatype);
        return builder.toString();
    }

}
