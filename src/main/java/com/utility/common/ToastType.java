package com.utility.common;

public enum ToastType {
	/**显示toast消息 */
	TYPE_SHOWTOAST,
	/**隐藏toast消息 */
	TYPE_HIDETOAST,
	/** 显示引导层消息*/
	TYPE_SHOWTIPTOAST,
	/** 隐藏引导层消息*/
	TYPE_HIDETIPTOAST	
}
