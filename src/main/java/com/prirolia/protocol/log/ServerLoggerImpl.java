/*
 * Implements the logging contract by passing each call to a log4j logger named "Protocol" at the
 * same severity level.
 */
package com.prirolia.protocol.log;

public class ServerLoggerImpl implements MyLogger{
    
    /**
     * log4j returns one shared logger per name, so every instance writes through the same
     * configured "Protocol" logger.
     */
    org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger("Protocol");

    @Override
    public void info(Object message) {
        logger.info(message);
    }

    @Override
    public void warn(Object message) {
        logger.warn(message);
    }

    @Override
    public void error(Object message) {
        logger.error(message);
    }


}
