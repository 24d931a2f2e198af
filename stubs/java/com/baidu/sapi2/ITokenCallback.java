/*
 * Stand-in for the Baidu account SDK (sapi2): the callback that hands over the auth token.
 */
package com.baidu.sapi2;

public interface ITokenCallback {
	void onResult(String authToken);
}
