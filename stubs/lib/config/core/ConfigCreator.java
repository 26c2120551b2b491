/*
 * Stand-in for the string-hiding library lib.config.core (not to be had). The real one turns its
 * input into a hidden value; this one hands the input back unchanged and decodes nothing.
 */
package lib.config.core;

public class ConfigCreator {

    public static String create(String value) {
        return value;
    }
}
