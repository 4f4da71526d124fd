/*
 * Describes a client environment as six strings and one int, appver, all copied from the
 * constructor arguments in declaration order. toString prints every field as comma-separated
 * label:value pairs.
 */
package com.prirolia.protocol.object;

public class AppEnv extends ProtocolObject {
	private static final long serialVersionUID = 701757920395379066L;
	
	public AppEnv(String os, String osver, int appver, String brand, String model, String lang, String res) {
		this.os = os;
		this.osver = osver;
		this.appver = appver;
		this.brand = brand;
		this.model = model;
		this.lang = lang;
		this.res = res;
	}
	
	public String os;
	public String osver;
	public int appver;
	public String brand;
	public String model;
	public String lang;
	public String res;
	
	/**
	 * Output has no surrounding brackets; UserInfo wraps this text in braces when it prints its
	 * env field.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("os:").append(os);
		builder.append(", osver:").append(osver);
		builder.append(", appver:").append(appver);
		builder.append(", brand:").append(brand);
		builder.append(", model:").append(model);
		builder.append(", lang:").append(lang);
		builder.append(", res:").append(res);
		return builder.toString();
	}
}
