package com.alnofen.pay.data;

/**
 * The logged-in account as handed to the host app.
 */
public class UserInfo {
	public String userId;
	public String userName;
	public String userAvatar;
}
