/*
 * Receives the bytes handled so far and the expected total.
 */
package com.mitevia.requestmanger.listener;

public interface OnProgressUpdateListener {
	void onProgressUpdate(int current, int total);
}
