/*
 * Stand-in for Crashlytics, which is not served here: custom keys are kept in memory only.
 */
package com.crashlytics.android;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Crashlytics {
    private static final Map<String, String> keys = Collections.synchronizedMap(new HashMap<String, String>());

    public static void setString(String key, String value) {
        keys.put(key, value);
    }
}
