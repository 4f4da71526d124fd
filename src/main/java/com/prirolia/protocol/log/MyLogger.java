/*
 * Logging contract with three severity levels, each taking any object as the message.
 */
package com.prirolia.protocol.log;

public interface MyLogger {
    
    public void info(Object message);
    
    public void warn(Object message);
    
    public void error(Object message);
    
}
