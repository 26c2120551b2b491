/*
 * Stand-in for microlog4android's LogCat appender (the library is not served): writes to the
 * Android log.
 */
package com.google.code.microlog4android.appender;

import android.util.Log;

public class LogCatAppender implements Appender {

    @Override
    public void doLog(String name, String level, String message) {
        Log.d(name, level + " " + message);
    }
}
