/*
 * Stand-in for the Baidu account SDK (sapi2): the data of a successful fill-in-name request.
 */
package com.baidu.sapi2.model;

public class FillUnameResponse {
	public String mUid;
	public String mUserName;
	public String mBduss;
	public String mPtoken;
}
