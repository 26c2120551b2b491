/*
 * Part of the microlog4android stand-in (the library is not served): lets the configurator reach
 * the loggers made so far.
 */
package com.google.code.microlog4android;

public class LoggerAccess {

    public static Iterable<Logger> loggers() {
        return LoggerFactory.all();
    }
}
