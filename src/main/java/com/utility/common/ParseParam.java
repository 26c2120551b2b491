/*
 * A mutable holder that RequestTask sends as the Handler message object.
 */
package com.utility.common;

public final class ParseParam {
	public InterfaceDefine.HttpCallback httpCallback;
	public InterfaceDefine.ThreadEventCallback threadCallback;
	public ResultState state;
}
