/*
 * Stand-in for the QQ open SDK's IUiListener: the outcome of a QQ share.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
