package com.prirolia.protocol.log;

/**
 * The app's logger: writes each message to the console, errors and warnings to standard error.
 */
public class ClientLoggerImpl implements MyLogger {

    @Override
    public void info(Object message) {
        System.out.println("Protocol: " + message);
    }

    @Override
    public void warn(Object message) {
        System.err.println("Protocol warning: " + message);
    }

    @Override
    public void error(Object message) {
        System.err.println("Protocol error: " + message);
    }
}
