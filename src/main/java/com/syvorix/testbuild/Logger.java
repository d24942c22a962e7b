package com.syvorix.testbuild;

import android.util.Log;

/**
 * Static logging over android.util.Log. A tag may be any object: a String is used as it is,
 * a Class or any other object gives its simple class name.
 */
public class Logger {

    private static final String TAG = "FN";

    private static String tag(Object tag) {
        if (tag == null) return TAG;
        if (tag instanceof String) return (String) tag;
        if (tag instanceof Class) return ((Class<?>) tag).getSimpleName();
        return tag.getClass().getSimpleName();
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(Object tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void i(Object tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void w(Object tag, String msg) {
        Log.w(tag(tag), String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Object tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    public static void e(Object tag, Throwable t) {
        Log.e(tag(tag), String.valueOf(t), t);
    }
}
