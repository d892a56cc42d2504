/*
 * Stand-in for the Shanyan one-key login SDK's OpenLoginAuthListener: whether the one-key login
 * page could be opened (code 1000) or not.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
	void getOpenLoginAuthStatus(int code, String result);
}
