/*
 * Routes messages to one shared static logger, filtered by a global switch and a minimum level.
 * Callers may install a logger with setLogger; otherwise log creates a ClientLoggerImpl on first
 * use.
 */
package com.prirolia.protocol.log;

public class LogUtil {
	public static void setLogger(MyLogger logger) {
		LogUtil.logger = logger;
	}

	/**
	 * information, debug dump log, publish message, warning, error
	 */
	public static final int LOG_LEVEL_INFO = 0, LOG_LEVEL_DUMP = 1, LOG_LEVEL_PUBLISH = 2, LOG_LEVEL_WARN = 3, LOG_LEVEL_ERROR = 4;

	/**
	 * When false, log drops every message and debug returns false, whatever the level.
	 */
	public static boolean Debug = true;
	public static int Default_LogLevel = LOG_LEVEL_INFO;

	private static MyLogger logger;

	public static void log(Object msg, int level) {
		if (Debug) {
			if (logger == null) {
				logger = new ClientLoggerImpl();
			}

			// Levels below Default_LogLevel are dropped; with the default of INFO (0), all five
			// defined levels pass.
			if (level >= Default_LogLevel) {
				switch (level) {
				case LOG_LEVEL_INFO:
					logger.info(msg);
					break;
				case LOG_LEVEL_DUMP:
					logger.info(msg);
					break;
				case LOG_LEVEL_WARN:
					logger.warn(msg);
					break;
				case LOG_LEVEL_ERROR:
					logger.error(msg);
					break;
				// Levels without their own case, such as PUBLISH, go to info.
				default:
					logger.info(msg);
					break;
				}
			}
		}
	}
	
	/**
	 * Applies the same two checks as log without touching the logger, so callers can skip building
	 * a message that would be dropped.
	 */
	public static boolean debug(int level) {
		return Debug && level >= Default_LogLevel;
	}
	
	public static void syso(String msg) {
		System.out.println(msg);
	}

}
