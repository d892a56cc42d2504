/*
 * Stand-in for the Shanyan one-key login SDK's GetPhoneInfoListener: the outcome of pre-fetching the
 * device's phone number (OneKeyLoginManager.getPhoneInfo).
 */
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
	void getPhoneInfoStatus(int code, String result);
}
