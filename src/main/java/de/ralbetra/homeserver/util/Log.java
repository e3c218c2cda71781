package de.ralbetra.homeserver.util;

import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.manager.Tracker;

import java.util.IllegalFormatException;

/**
 * This is just a small Log class which provides the same methods with the same parameters as the Android
 * {@link android.util.Log} but uses {@link String#format(String, Object...)} for the String creation, meaning, it
 * uses varargs as parameters.
 * <p>
 * Messages logged together with an exception are also reported to the analytics tracker, if available.
 * 
 */
public final class Log
{
    static String TAG = getLogTag(Log.class);

    /**
     * Send a {@link android.util.Log#DEBUG} log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or activity where the
     *            log call occurs
     * @param msg
     *            the message you would like logged
     * @param params
     *            param to format
     */
    public static void d(String tag, String msg, Object... params)
    {
        if (isLoggable(tag, android.util.Log.DEBUG)) android.util.Log.d(tag,
                format(msg, params));
    }

    /**
     * Send a {@link android.util.Log#DEBUG} log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or activity where the
     *            log call occurs
     * @param msg
     *            the message you would like logged
     * @param tr
     *            An exception to log
     * @param params
     *            param to format
     */
    public static void d(String tag, String msg, Throwable tr, Object... params)
    {
        // Exceptions go to the tracker regardless of isLoggable; only console output is filtered.
        Tracker tracker = ManagerFactory.getAnalyticsManager();
        String localMessage = Log.format(msg, params);
        if (tracker != null)
        {
            tracker.logException(Level_Message[android.util.Log.DEBUG], tag, localMessage, tr);
        }
        if (isLoggable(tag, android.util.Log.DEBUG))
            android.util.Log.d(tag, Log.format(msg, params), tr);
    }

    /**
     * Send an {@link android.util.Log#ERROR} log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or activity where the
     *            log call occurs
     * @param msg
     *            the message you would like logged
     * @param params
     *            param to format
     */
    public static void e(String tag, String msg, Object... params)
    {
        if (isLoggable(tag, android.util.Log.ERROR)) android.util.Log.e(tag,
                format(msg, params));
    }

    /**
     * Send an {@link android.util.Log#ERROR} log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or activity where the
     *            log call occurs
     * @param msg
     *            the message you would like logged
     * @param tr
     *            An exception to log
     * @param params
     *            param to format
     */
    public static void e(String tag, String msg, Throwable tr, Object... params)
    {
        Tracker tracker = ManagerFactory.getAnalyticsManager();
        String localMessage = Log.format(msg, params);
        if (tracker != null)
        {
            tracker.logException(Level_Message[android.util.Log.ERROR], tag, localMessage,
                    tr);
        }
        if (isLoggable(tag, android.util.Log.ERROR))
            android.util.Log.e(tag, Log.format(msg, params), tr);
    }

    /**
     * Method to format the message.
     * 
     * @param msg
     *            the log message to be returned
     * @param objects
     *            the object to use to format the {@code msg}
     * @return the formatted message
     */
    private static String format(String msg, Object... objects)
    {
        // Without parameters the message is not formatted, so a literal % in it is kept as is.
        if (objects != null && objects.length > 0)
        {
            try
            {
                msg = String.format(msg, objects);
            }
            catch (IllegalFormatException e)
            {
                // A bad format string is logged, and the message is returned unformatted instead
                // of throwing.
                android.util.Log.w(TAG,
                        "LOG01840: Error ignored for now,"
                                + " please fix ASAP)", e);
            }
        }
        return msg;
    }

    /**
     * Builds a log tag of at most 23 characters from the class name.
     * 
     * @param clazz
     *            The class, which we need to get Tag.
     * @return the fully-qualified class name if it has at most 23 characters, otherwise its last 23 characters
     *         (without a leading . character).
     */
    public static String getLogTag(Class<?> clazz)
    {
        String className = clazz.getName();
        int nameLength = className.length();
        int maxTagSize = 23;
        int tagIndex = nameLength - maxTagSize;
        // Android limits log tags to 23 characters, so long names keep their tail. For example, a
        // 30-character name keeps characters 7 to 29, or 8 to 29 if character 7 is a dot.
        return (nameLength > maxTagSize) ? className.substring((className.charAt(tagIndex) == '.') ? tagIndex + 1
                : tagIndex)
                : className;
    }

    /**
     * Send an {@link android.util.Log#INFO} log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or activity where the
     *            log call occurs
     * @param msg
     *            the message you would like logged
     * @param params
     *            param to format
     */
    public static void i(String tag, String msg, Object... params)
    {
        if (isLoggable(tag, android.util.Log.INFO)) android.util.Log.i(tag,
                format(msg, params));
    }

    /**
     * Send an {@link android.util.Log#INFO} log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or activity where the
     *            log call occurs
     * @param msg
     *            the message you would like logged
     * @param tr
     *            An exception to log
     * @param params
     *            param to format
     */
    public static void i(String tag, String msg, Throwable tr, Object... params)
    {
        Tracker tracker = ManagerFactory.getAnalyticsManager();
        String localMessage = Log.format(msg, params);
        if (tracker != null)
        {
            tracker.logException(Level_Message[android.util.Log.INFO], tag, localMessage, tr);
        }
        if (isLoggable(tag, android.util.Log.INFO)) android.util.Log.i(tag,
                localMessage, tr);
    }

    /**
     * Check whether the given tag is loggable for the given level or not. Logging is enabled if either the global app
     * tag or the given local tag is loggable for the level.
     * 
     * @param tag
     *            the local tag for the log call
     * @param level
     *            the desired log level
     * @return whether the given tag is loggable for the given level or not
     */
    private static boolean isLoggable(String tag, int level)
    {
        try
        {
            // Either the app-wide tag or the caller's tag enables output, so one property can turn
            // on logging for all classes.
            return android.util.Log.isLoggable("GiraHomeServerApp", level)
                    || android.util.Log.isLoggable(tag, level);
        }
        catch (IllegalArgumentException e)
        {
            // Logging itself should not crash the app, so do a WTF and log anyway.
            android.util.Log.wtf(TAG,
                    "LOG01890: "
                            + "You are using the wrong log TAG!",
                    e);
            // isLoggable throws for tags that are too long; the message is then logged anyway.
            return true;
        }
    }

    /**
     * Send a {@link android.util.Log#VERBOSE} log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or activity where the
     *            log call occurs
     * @param msg
     *            the message you would like logged
     * @param params
     *            param to format
     */
    public static void v(String tag, String msg, Object... params)
    {
        if (isLoggable(tag, android.util.Log.VERBOSE)) android.util.Log.v(tag, format(msg,
                params));
    }

    /**
     * Send a {@link android.util.Log#VERBOSE} log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or activity where the
     *            log call occurs
     * @param msg
     *            the message you would like logged
     * @param tr
     *            An exception to log
     * @param params
     *            param to format
     */
    public static void v(String tag, String msg, Throwable tr, Object... params)
    {
        Tracker tracker = ManagerFactory.getAnalyticsManager();
        String localMessage = format(msg, params);
        if (tracker != null)
        {
            tracker.logException(Level_Message[android.util.Log.VERBOSE], tag, localMessage, tr);
        }
        if (isLoggable(tag, android.util.Log.VERBOSE))
            android.util.Log.v(tag, Log.format(msg, params), tr);
    }

    /**
     * Send a {@link android.util.Log#WARN} log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or activity where the
     *            log call occurs
     * @param msg
     *            the message you would like logged
     * @param params
     *            param to format
     */
    public static void w(String tag, String msg, Object... params)
    {
        if (isLoggable(tag, android.util.Log.WARN)) android.util.Log.w(tag,
                format(msg, params));
    }

    /**
     * Send a {@link android.util.Log#WARN} log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or activity where the
     *            log call occurs
     * @param msg
     *            the message you would like logged
     * @param tr
     *            An exception to log
     * @param params
     *            param to format
     */
    public static void w(String tag, String msg, Throwable tr, Object... params)
    {
        Tracker tracker = ManagerFactory.getAnalyticsManager();
        String localMessage = Log.format(msg, params);
        if (tracker != null)
        {
            tracker.logException(Level_Message[android.util.Log.WARN], tag, localMessage, tr);
        }
        if (isLoggable(tag, android.util.Log.WARN)) android.util.Log.w(tag,
                Log.format(msg, params), tr);
    }

    /**
     * Logs "What a Terrible Failure".
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or activity where the
     *            log call occurs
     * @param msg
     *            the message you would like logged
     * @param params
     *            param to format
     */
    public static void wtf(String tag, String msg, Object... params)
    {
        if (isLoggable(tag, android.util.Log.ASSERT)) android.util.Log.wtf(tag,
                format(msg, params));
    }

    /**
     * Logs "What a Terrible Failure".
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or activity where the
     *            log call occurs
     * @param msg
     *            the message you would like logged
     * @param tr
     *            An exception to log
     * @param params
     *            param to format
     */
    public static void wtf(String tag, String msg, Throwable tr, Object... params)
    {
        Tracker tracker = ManagerFactory.getAnalyticsManager();
        String localMessage = Log.format(msg, params);
        if (tracker != null)
        {
            tracker.logException(Level_Message[android.util.Log.ASSERT], tag, localMessage, tr);
        }
        if (isLoggable(tag, android.util.Log.ASSERT))
            android.util.Log.wtf(tag, Log.format(msg, params), tr);
    }

    /**
     * Utility class: private Constructor.
     */
    private Log()
    {
        // empty
    }

    /**
     * Indexed by the android.util.Log level constants, 2 for VERBOSE to 7 for ASSERT; indices 0
     * and 1 are not log levels.
     */
    public static final String[] Level_Message = new String[] {
            "0", "1", "Verbose", "Debug", "Info", "Warning", "Error", "Assert" };

}
