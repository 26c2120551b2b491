/*
 * Stand-in for microlog4android's LoggerFactory (the library is not served): one logger per class,
 * which the configurator equips with appenders.
 */
package com.google.code.microlog4android;

import java.util.HashMap;
import java.util.Map;

public class LoggerFactory {

    private static final Map<String, Logger> loggers = new HashMap<>();

    public static synchronized Logger getLogger(Class<?> type) {
        Logger logger = loggers.get(type.getName());
        if (logger == null) {
            logger = new Logger(type.getSimpleName());
            loggers.put(type.getName(), logger);
        }
        return logger;
    }

    static synchronized Iterable<Logger> all() {
        return loggers.values();
    }
}
