package com.prirolia.util;

import com.google.gson.Gson;

/** A request to a controller's method, with its argument as JSON. */
public class Request {

	private String action, method, req;

	public void setAction(String action) {
		this.action = action;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * Serialized at once, so later changes to the object are not sent. A null req is stored as
	 * "null".
	 */
	public void setReq(Object req) throws Exception {
		this.req = new Gson().toJson(req);
	}
}
