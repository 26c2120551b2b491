package com.utility.common;

public enum MessageTips {
	/**返回*/
	MESSAGE_TIPS_BACK,
	/**菜单*/
	MESSAGE_TIPS_MENU,
	/**确定*/
	MESSAGE_TIPS_OK,
	/**主页*/
	MESSAGE_TIPS_HOME,
	/**下*/
	MESSAGE_TIPS_DOWN,
	/**左*/
	MESSAGE_TIPS_LEFT,
	/**右*/
	MESSAGE_TIPS_RIGHT,
	/**上*/
	MESSAGE_TIPS_UP
}
