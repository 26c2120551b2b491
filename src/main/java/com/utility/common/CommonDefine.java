package com.utility.common;

public final class CommonDefine {

	public interface HttpCallbackListener {
		/**
		 * Callback.
		 *
		 * @param jsonStr  the json str
		 * @param state    the state
		 * @param tokenRet
		 */
		void callback(final String jsonStr,ResultState state,int tokenRet);
	}

	public interface HttpFileCallback {
		void onProgress(int percent, int currentByte);
		void onCallback(ResultState state, int retmsg);
	}
}
