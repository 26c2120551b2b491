/*
 * Stand-in for microlog4android's PropertyConfigurator (the library is not served): gives every
 * logger the appenders of the default setup, the Android log (0) and the file microlog.txt in the
 * app's files folder (1).
 */
package com.google.code.microlog4android.config;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerAccess;
import com.google.code.microlog4android.appender.FileAppender;
import com.google.code.microlog4android.appender.LogCatAppender;

import java.io.File;

public class PropertyConfigurator {

    private final Context context;

    private PropertyConfigurator(Context context) {
        this.context = context;
    }

    public static PropertyConfigurator getConfigurator(Context context) {
        return new PropertyConfigurator(context);
    }

    public void configure() {
        File file = new File(context.getFilesDir(), "microlog.txt");
        for (Logger logger : LoggerAccess.loggers()) {
            if (logger.getAppender(0) == null) {
                logger.addAppender(new LogCatAppender());
                logger.addAppender(new FileAppender(file));
            }
        }
    }
}
