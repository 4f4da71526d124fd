package com.prirolia.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Two shared timers: a general one (reconnects, delayed navigation) and a control one that
 * screens use to time out a request. Starting a task on a timer does not cancel the one before;
 * call the matching cancel for that. Tasks run on the timer's own thread.
 */
public class TimerTaskHelper {
	private static TimerTaskHelper instance;

	private Timer timer;
	private Timer controlTimer;

	private TimerTaskHelper() {
	}

	/**
	 * Created lazily. Synchronized so two threads get the same instance.
	 */
	public static synchronized TimerTaskHelper getInstance() {
		if (instance == null) {
			instance = new TimerTaskHelper();
		}
		return instance;
	}

	/**
	 * Runs task after delay ms, then every period ms; a period of 0 or less runs it once.
	 */
	public synchronized void startTimer(TimerTask task, long delay, long period) {
		// A cancelled Timer cannot be reused, so cancelling nulls the field and the next start
		// makes a new one.
		if (timer == null) {
			timer = new Timer();
		}
		if (period > 0) {
			// A TimerTask can be scheduled only once; passing one already scheduled or cancelled
			// throws IllegalStateException.
			timer.schedule(task, delay, period);
		} else {
			timer.schedule(task, delay);
		}
	}

	public synchronized void cancelTimer() {
		if (timer != null) {
			// Drops every task on this timer, not only the latest. A task already running
			// finishes.
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Runs task once after delay ms.
	 */
	public synchronized void startControlTimer(TimerTask task, long delay) {
		if (controlTimer == null) {
			controlTimer = new Timer();
		}
		controlTimer.schedule(task, delay);
	}

	public synchronized void cancelControlTimer() {
		if (controlTimer != null) {
			controlTimer.cancel();
			controlTimer = null;
		}
	}
}
