package com.prirolia.network;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handlers that server messages are delivered to (see CMDReceiveListenerImpl). A screen adds its
 * handler when it comes to the front and removes it when it leaves.
 */
public class Notification {
	/** Written on the main thread, read on the network thread. */
	public static List<Handler> callbackHandlers = new CopyOnWriteArrayList<Handler>();
}
