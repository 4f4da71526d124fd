package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.UserInfo;

/**
 * Reply carrying user info.
 */
public class UserInfoOperationResult extends ServerResult {

	private static final long serialVersionUID = 45786288721804303L;

	public UserInfo info;

	public UserInfoOperationResult() {
	}

	public UserInfoOperationResult(boolean result, UserInfo info) {
		this.result = result;
		this.info = info;
	}

	/**
	 * info may be null, in which case it is shown as null. It is printed under the "device" label.
	 */
	@Override
	public String toString() {
		return super.toString() + ", device:" + info;
	}
}
