package com.umeng.socialize.bean;

/**
 * Stand-in for the umeng sharing service (not served by any registry): the platforms the app
 * shares to.
 */
public enum SHARE_MEDIA {
	QQ, WEIXIN
}
