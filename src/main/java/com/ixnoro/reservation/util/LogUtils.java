/*
 * Builds log tags by putting rsv_ in front of a name and cutting the result to fit, and passes
 * error messages on to Log.e.
 */
package com.ixnoro.reservation.util;

import android.util.Log;

/**
 * Log tags of at most 23 characters, as android.util.Log requires.
 */
public class LogUtils {
    private static final String LOG_PREFIX = "rsv_";
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(String str) {
        // After the 4-character prefix there is room for 19 characters, so a 25-character name
        // keeps only its first 19.
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX.length()) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX.length());
        }
        return LOG_PREFIX + str;
    }

    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static void LOGE(final String tag, String message) {
        Log.e(tag, message);
    }
}
