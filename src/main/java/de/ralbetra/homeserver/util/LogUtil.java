/*
 * Static wrappers over Log: tag and getTag make the same call, and log and info both write at info
 * level, log without format parameters.
 */
package de.ralbetra.homeserver.util;

/**
 * The logging calls of the newer classes, handed on to {@link Log}.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static String tag(Class<?> clazz) {
        return Log.getLogTag(clazz);
    }

    public static String getTag(Class<?> clazz) {
        return Log.getLogTag(clazz);
    }

    public static void info(String tag, String msg, Object... params) {
        Log.i(tag, msg, params);
    }

    public static void debug(String tag, String msg, Object... params) {
        Log.d(tag, msg, params);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
