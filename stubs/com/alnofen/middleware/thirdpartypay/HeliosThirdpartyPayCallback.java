// Stand-in for the TV pay middleware's client (com.alnofen.middleware.thirdpartypay), which is
// not available: the answer channel of a pay request.
package com.alnofen.middleware.thirdpartypay;

/**
 * Gets the JSON answer of a pay request, or an error code with its message.
 */
public interface HeliosThirdpartyPayCallback {

	void onResult(String json);

	void onError(int code, String msg);
}
