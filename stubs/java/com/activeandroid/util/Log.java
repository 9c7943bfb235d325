package com.activeandroid.util;

// Stands in for ActiveAndroid's Log helper; hands on to android.util.Log (null messages logged as "null").

public final class Log {
    private Log() {
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, String.valueOf(msg));
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, String.valueOf(msg));
    }
}
