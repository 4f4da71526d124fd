/*
 * Pairs a token string with a Query. Both are set only by the constructor, since there is no empty
 * constructor.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.ProtocolObject;
import com.prirolia.protocol.object.device.Query;

public class CMD49_Object extends ProtocolObject {

	private static final long serialVersionUID = 1L;

	public String token;

	public Query query;

	public CMD49_Object(String token,Query query){
		this.token = token;
		this.query = query;
	}

}
