/*
 * Bundles account details, an int offset and an AppEnv for the client environment; the no-argument
 * constructor leaves every field unset for later assignment.
 */
package com.prirolia.protocol.object;

public class UserInfo extends ProtocolObject {
    private static final long serialVersionUID = -5058688215633241626L;
    
    public UserInfo() { }

    /**
     * The first parameter is user but fills the field name; the other parameters map to the fields
     * of the same name.
     */
    public UserInfo(String user, String pass, String userid, String phone, String email, int offset, AppEnv env) {
	    this.name = user;
	    this.pass = pass;
	    this.userid = userid;
	    this.phone = phone;
	    this.email = email;
	    this.offset = offset;
	    this.env = env;
    }

    public String name;
    public String pass;
    public String userid;
    public String phone;
    public String email;
    public int offset;
    public AppEnv env;
    
    @Override
    public String toString() { 
	    StringBuilder builder = new StringBuilder();
	    builder.append("(");
	    builder.append("name:").append(name);
	    builder.append(", pass:").append(pass);
	    builder.append(", userid:").append(userid);
	    builder.append(", phone:").append(phone);
	    builder.append(", email:").append(email);
	    builder.append(", offset:").append(offset);
	    // The AppEnv prints inside braces through its own unbracketed toString, giving
	    // env:{os:..., res:...}, or env:{null} when it is unset.
	    builder.append(", env:{").append(env);
	    builder.append("})");
	    return builder.toString();
    }
}
