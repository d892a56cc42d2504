/*
 * Holds permission name strings as constants in a nested permission class so code can refer to
 * them.
 */
package com.lanvezo.activity;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.lanvezo.activity.permission.JPUSH_MESSAGE";
		public static final String activity="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.sqt.activity";
    }
}
