/*
 * Stand-in for microlog4android's appender type (the library is not served).
 */
package com.google.code.microlog4android.appender;

public interface Appender {

    void doLog(String name, String level, String message);
}
