/*
 * Stand-in for microlog4android's file appender (the library is not served): appends each message
 * as a line to a file (or starts the file afresh when append is off).
 */
package com.google.code.microlog4android.appender;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileAppender implements Appender {

    private final File file;
    private boolean append = true;
    private boolean started;

    public FileAppender(File file) {
        this.file = file;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }

    @Override
    public synchronized void doLog(String name, String level, String message) {
        try (FileWriter out = new FileWriter(file, append || started)) {
            out.write(level + " [" + name + "] " + message + "\n");
            started = true;
        } catch (IOException ignored) {
            // logging must never stop the game
        }
    }
}
