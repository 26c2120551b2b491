package com.utility.common;

public enum ResultState {
	/** 结果成功 */
	STATE_SUCCESS,
	/** 结果失败 */
	STATE_ERROR,
	/** 解析错误 */
	STATE_PARSERERROR,
	/**返回内容为空 */
	STATE_EMPTYERROR,
	/** HOST错误 */
	STATE_HOSTERROR,
	/** Token无效 */
	STATE_ACCESSTOKENINVALID,
	/** Token过期 */
	STATE_ACCESSTOKENEXPIRED
}
