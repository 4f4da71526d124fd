/*
 * Carries a password change that is authorized by a verification code, with token, login name,
 * code and new password travelling as JSON behind the command byte. toBytes packs the four fields
 * into a CMD50_Object and serializes it with the Gson from ByteUtils.createGson. fromBytes
 * reverses this, reading byte 0 as the command and copying the four fields from the parsed
 * CMD50_Object.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.other.CMD50_Object;

/**
 * <a>类功能描述：修改用户密码。需要首先验证码</a>
 */
public class CMD50_ModifyPassByCode extends ClientCommand{
    
    
    /**
     * 修改用户密码。需要首先验证码命令byte
     */
    public final static byte Command = 0x50;
    
    public String token;   // 字符串 客户端令牌
    public String name;  // 字符串 登录用户名
    public String code;  // 字符串 验证码
    public String newpass; // 字符串 新密码
    
    public CMD50_ModifyPassByCode(){
        this.CMDByte = Command;
    }
    
    public CMD50_ModifyPassByCode(String token,String name,String code,String newpass){
        this.CMDByte = Command;
        this.token = token;
        this.name = name;
        this.code = code;
        this.newpass = newpass;
    }
    
    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.createGson();
        // CMD50_Object's argument order is token, name, code, newpass; fromBytes copies the fields
        // back by name, so the order only matters on this line.
        String json = gson.toJson(new CMD50_Object(token,name,code,newpass));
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
        CMD50_Object cmd=gson.fromJson(jsonString, CMD50_Object.class);
        //COPY
        this.code = cmd.code;
        this.token = cmd.token;
        this.name = cmd.name;
        this.newpass = cmd.newpass;
        return this;
    }
    
    @Override
    public String toString() {
        // Fields print in constructor order, and a null field appears as the text null.
        StringBuilder builder = new StringBuilder();
        builder.append("token:").append(token);
        builder.append(", name:").append(name);
        builder.append(", code:").append(code);
        builder.append(", newpass:").append(newpass);
        return builder.toString();
    }
}
