/*
 * Stand-in for microlog4android's Logger (the library is not served): messages go to each appender
 * the configurator attached (appender 0 the Android log, appender 1 a file).
 */
package com.google.code.microlog4android;

import com.google.code.microlog4android.appender.Appender;

import java.util.ArrayList;
import java.util.List;

public class Logger {

    private final String name;
    private final List<Appender> appenders = new ArrayList<>();

    Logger(String name) {
        this.name = name;
    }

    public void addAppender(Appender appender) {
        appenders.add(appender);
    }

    public Appender getAppender(int index) {
        return index < appenders.size() ? appenders.get(index) : null;
    }

    public void debug(Object message) {
        log("DEBUG", message);
    }

    public void info(Object message) {
        log("INFO", message);
    }

    public void error(Object message) {
        log("ERROR", message);
    }

    private void log(String level, Object message) {
        for (Appender appender : appenders) {
            appender.doLog(name, level, String.valueOf(message));
        }
    }
}
