/*
 * Stand-in for the Baidu account SDK (sapi2): the callback of a sign-in request.
 */
package com.baidu.sapi2;

/**
 * Receives the result of a request: a result code (0 is success) and its data.
 */
public interface SapiCallBack {
	void onEvent(int what, Object obj);
}
