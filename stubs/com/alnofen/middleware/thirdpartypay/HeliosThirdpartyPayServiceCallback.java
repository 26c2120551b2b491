// Stand-in for the TV pay middleware's client (com.alnofen.middleware.thirdpartypay), which is
// not available: told the state of the pay service.
package com.alnofen.middleware.thirdpartypay;

/**
 * Gets the pay service's state code (200 when it is ready).
 */
public interface HeliosThirdpartyPayServiceCallback {

	void onCallback(int code);
}
