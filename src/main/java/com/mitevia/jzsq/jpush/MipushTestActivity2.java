package com.mitevia.jzsq.jpush;

/**
 * Holds only a log tag, no behaviour.
 */
public class MipushTestActivity2 {
	private static String TAG = MipushTestActivity2.class.getName();
}
