package de.ralbetra.homeserver.util;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper functions to work with numbers. Basically parsing number from strings with
 * defaults values if parsing isn't possible.
 * 
 */
public final class NumberUtils {

	/** The name of the class, used by the logger */
    private static final String TAG = NumberUtils.class.getName();
    private static final Logger logger = Logger.getLogger(TAG);

    /**
     * Tries to parse a <code>Boolean</code> from the given string.
     * <p />
     * Valid strings are '1', '0', 'true' and 'false' (case-insensitive)
     * <p />
     * If the given string is <code>null</code>, empty or unparseable, <code>null</code> is returned.
     * 
     * @param str A string
     * @return The parsed <code>Boolean</code> or <code>null</code> if not possible
     */
    public static Boolean parseBoolean(final String str) {
        if (str == null || str.length() == 0) {
            return null;
        }

        Boolean result = null;

        // Locale.US keeps lowercasing independent of the device locale, where some locales map "I"
        // differently. Any other text leaves the result null.
        switch (str.toLowerCase(Locale.US)) {
            case "1":
            case "true":
                result = Boolean.TRUE;
                break;
            case "0":
            case "false":
                result = Boolean.FALSE;
                break;
        }
        return result;
    }

    /**
     * Tries to parse a <code>boolean</code> from the given string.
     * <p />
     * Valid strings are '1', '0', 'true' and 'false' (case-insensitive). If the given string is
     * <code>null</code>, empty or unparseable, <code>defaultValue</code> is returned.
     * 
     * @param str A string
     * @param defaultValue The default value to return in case of problems
     * @return The parsed <code>boolean</code> or <code>defaultValue</code>
     */
    public static boolean parseBoolean(final String str, final boolean defaultValue) {
        final Boolean result = parseBoolean(str);
        return (result != null) ? result.booleanValue() : defaultValue;
    }

    /**
     * Parses a color from a string. The both following string formats are allowed:
     * <ul>
     * <li><code>AARRGGBB</code></li>
     * <li><code>RRGGBB</code> (alpha will be set to "FF")</li>
     * </ul>
     * <p />
     * A '#' at the beginning of the string is allowed, too.<br />
     * If the given string is <code>null</code>, empty or unparseable, <code>null</code> is returned.
     * 
     * @param str A string
     * @return The parsed <code>Integer</code> or <code>null</code> if not possible
     */
    public static Integer parseColor(final String str) {
        logger.entering(TAG, "parseColor", str);

        Long result = null;

        if (str != null) {
            String tmpStr = str;

            if (tmpStr.length() > 0 && tmpStr.charAt(0) == '#') {
                tmpStr = tmpStr.substring(1);
            }
            try {
                // Parsing into a long lets 8-digit values with a high alpha byte such as FF fit;
                // an int parse would overflow on them.
                result = Long.parseLong(tmpStr, 16);

                // Length is checked after parsing, so "#ABC" parses but is rejected as neither 6
                // nor 8 digits. A leading sign counts toward the length.
                if (tmpStr.length() == 6) {
                    // no alpha => make it opaque
                    result = result | 0xFF000000;
                } else if (tmpStr.length() != 8) {
                    result = null;
                }
            } catch (final NumberFormatException e) {
                logger.log(Level.FINE, "LOG01511:", e);
            }
        }

        logger.exiting(TAG, "parseColor", result);
        // intValue keeps the low 32 bits, so 0xFF000000 maps to the negative ARGB int Android
        // expects.
        return (result != null) ? result.intValue() : null;
    }

    /**
     * Parses a color from a string. The both following string formats are allowed:
     * <ul>
     * <li><code>AARRGGBB</code></li>
     * <li><code>RRGGBB</code> (alpha will be set to "FF")</li>
     * </ul>
     * <p />
     * A '#' at the beginning of the string is allowed, too.<br />
     * If the given string is <code>null</code>, empty or unparseable, <code>defaultValue</code> is
     * returned.
     * 
     * @param str A string
     * @return The parsed <code>int</code> or <code>defaultValue</code> if not possible
     */
    public static int parseColor(final String str, final int defaultValue) {
        logger.entering(TAG, "parseColor", new Object[] { str, defaultValue });

        Integer result = parseColor(str);
        int retval = (result != null) ? result.intValue() : defaultValue;

        logger.exiting(TAG, "parseColor", retval);
        return retval;
    }

    /**
     * Tries to parse a <code>Double</code> from the given string.
     * <p />
     * If the given string is <code>null</code>, empty or unparseable, <code>null</code> is returned.
     * 
     * @param str A string
     * @return The parsed <code>Double</code> or <code>null</code> if not possible
     */
    public static Double parseDouble(final String str) {
        if (str == null || str.length() == 0) {
            return null;
        }

        // try to make comma and "bl" parseable, drop "%"
        String replacedStr = str.replaceAll(",", ".").replaceAll("bl", ".").replaceAll("%", "");

        Double result;
        try {
            result = Double.parseDouble(replacedStr);
        } catch (NumberFormatException e) {
            logger.log(Level.FINE, "LOG01430:", e);
            result = null;
        }
        return result;
    }

    /**
     * Tries to parse a <code>double</code> from the given string.
     * <p />
     * If the given string is <code>null</code>, empty or unparseable, <code>defaultValue</code> is
     * returned.
     * 
     * @param str A string
     * @param defaultValue The default value to return in case of problems
     * @return The parsed <code>double</code> or <code>defaultValue</code>
     */
    public static double parseDouble(final String str, final double defaultValue) {
        final Double result = parseDouble(str);
        return (result != null) ? result.doubleValue() : defaultValue;
    }

    /**
     * Tries to parse a <code>Float</code> from the given string.
     * <p />
     * If the given string is <code>null</code>, empty or unparseable, <code>null</code> is returned.
     * 
     * @param str A string
     * @return The parsed <code>Float</code> or <code>null</code> if not possible
     */
    public static Float parseFloat(final String str) {
        if (str == null || str.length() == 0) {
            return null;
        }

        // try to make comma parseable, drop "bl" and "%"
        String replacedStr = str.replaceAll(",", ".").replaceAll("bl", "").replaceAll("%", "");

        Float result;
        try {
            result = Float.parseFloat(replacedStr);
        } catch (NumberFormatException e) {
            logger.log(Level.FINE, "LOG01440:", e);
            result = null;
        }
        return result;
    }

    /**
     * Tries to parse a <code>Integer</code> from the given string.
     * <p />
     * If the given string is <code>null</code>, empty or unparseable, <code>null</code> is returned.
     * 
     * @param str A string
     * @return The parsed <code>Integer</code> or <code>null</code> if not possible
     */
    public static Integer parseInteger(final String str) {
        if (str == null || str.length() == 0) {
            return null;
        }

        // drop "%"
        final String replacedStr = str.toLowerCase(Locale.US).replaceAll("%", "");

        Integer result = null;
        try {
            // decode accepts "0x", "#" and a leading "0" for octal, so "010" gives 8, not 10.
            result = Integer.decode(replacedStr);
        } catch (NumberFormatException e) {
            logger.log(Level.FINE, "LOG01450:", e);

            // try to parse it as double, e.g. "3.4", "0.2" etc.
            Double d = parseDouble(replacedStr);
            if (d != null) {
                result = Integer.valueOf(d.intValue());
            } else {
                // try to convert boolean strings to int
                switch (replacedStr) {
                    case "true":
                        result = Integer.valueOf(1);
                        break;
                    case "false":
                        result = Integer.valueOf(0);
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Tries to parse a <code>int</code> from the given string.
     * <p />
     * If the given string is <code>null</code>, empty or unparseable, <code>defaultValue</code> is
     * returned.
     * 
     * @param str A string
     * @param defaultValue The default value to return in case of problems
     * @return The parsed <code>int</code> or <code>defaultValue</code>
     */
    public static int parseInteger(final String str, final int defaultValue) {
        final Integer result = parseInteger(str);
        return (result != null) ? result.intValue() : defaultValue;
    }

    /**
     * Tries to parse a <code>Long</code> from the given string.
     * <p />
     * If the given string is <code>null</code>, empty or unparseable, <code>null</code> is returned.
     * 
     * @param str A string
     * @return The parsed <code>Long</code> or <code>null</code> if not possible
     */
    public static Long parseLong(final String str) {
        if (str == null || str.length() == 0) {
            return null;
        }

        // drop "%"
        final String replacedStr = str.replaceAll("%", "");

        Long result;
        try {
            // Plain text is not lowercased here, so unlike parseInteger, "0X1F" fails decode and
            // "true" is never mapped.
            result = Long.decode(replacedStr);
        } catch (NumberFormatException e) {
            logger.log(Level.FINE, "LOG01460:", e);
            result = null;

            // try to parse it as a double, e.g. "3.4", "0.2" etc.
            final Double d = parseDouble(replacedStr);
            if (d != null) {
                // As in parseInteger, the fraction is cut toward zero; too-large values saturate
                // at the long bounds.
                result = Long.valueOf(d.longValue());
            }
        }
        return result;
    }

    /**
     * Tries to parse a <code>long</code> from the given string.
     * <p />
     * If the given string is <code>null</code>, empty or unparseable, <code>defaultValue</code> is
     * returned.
     * 
     * @param str A string
     * @param defaultValue The default value to return in case of problems
     * @return The parsed <code>long</code> or <code>defaultValue</code>
     */
    public static long parseLong(final String str, final long defaultValue) {
        final Long result = parseLong(str);
        return (result != null) ? result.longValue() : defaultValue;
    }

    /**
     * Hidden constructor
     */
    private NumberUtils() {
        // nothing to do here
    }

}
