/*
 * Holds only a log tag constant and has no behavior.
 */
package com.mitevia.jzsq.jpush;

public class PushMessageReceiver {
    private static final String TAG = "JPush";
}
