/*
 * A final class with no members.
 */
package com.utility.common;

public final class CommonHelper {
}
