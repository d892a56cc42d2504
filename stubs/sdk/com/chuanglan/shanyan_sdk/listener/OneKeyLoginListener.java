/*
 * Stand-in for the Shanyan one-key login SDK's OneKeyLoginListener: what the user did on the
 * one-key login page (1000 with the token JSON, 1011 back pressed, other codes failures).
 */
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
	void getOneKeyLoginStatus(int code, String result);
}
