/*
 * Resolves localized strings and formats values for display. Translations are stored per language
 * as maps from lowercased key to text, alongside language-independent defaults. A lookup first
 * maps some locale language codes to the codes used as map keys. It then tries the language map,
 * then the defaults (only if that language has a map), then an R.string field named after the key,
 * and finally the key itself. Formatting looks up a pattern for an expression and applies a short
 * date, short time or decimal format depending on the words in the expression.
 */
package de.ralbetra.homeserver.manager;

import com.solvirio.Asserted;
import com.solvirio.Required;

import de.ralbetra.homeserver.android.R;
import de.ralbetra.homeserver.util.HomeServerContext;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.NumberUtils;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class LanguageManager implements TextResolver {
    private static final String TAG = Log.getLogTag(LanguageManager.class);
    /**
     * Language code -> (lowercased key -> text); the language code is stored as given, not
     * lowercased.
     */
    protected HashMap<String, HashMap<String, String>> languageMapping = new HashMap<String, HashMap<String, String>>();
    /**
     * Lowercased key -> text, consulted for any language that has its own mapping.
     */
    protected HashMap<String, String> languageDefaults = new HashMap<String, String>();

    LanguageManager() {
        super();
    }

    /**
     * Add default language mapping
     */
    public void addDefaultLocalization(final String key, final String value) {
        // Keys are lowercased here and at lookup, so matching ignores case.
        languageDefaults.put(key.toLowerCase(), value);
    }

    /**
     * Add default language mapping
     */
    public void addDefaultLocalization(final String language,
                                       final String country, final String value) {
        // Example: "de", "AT" is stored under "de_at".
        addDefaultLocalization(language + "_" + country, value);
    }

    /**
     * Add language mapping
     */
    public void addLocalization(final String language, final String key,
                                final String value) {
        // Creates the language's map on its first entry.
        HashMap<String, String> mapping = languageMapping.get(language);

        if (mapping == null) {
            mapping = new HashMap<String, String>();
            languageMapping.put(language, mapping);
        }

        mapping.put(key.toLowerCase(), value);
    }

    /**
     * Add language mapping
     */
    public void addLocalization(final String key, final String language,
                                final String country, final String value) {
        // Example: key "unit", country "CH" is stored as "unit_ch" in that language's map,
        // matching getLocalization(key, country).
        final String localizedKey = key + "_" + country;

        addLocalization(language, localizedKey, value);
    }

    public String getFormattedValue(final String display_format, final String displayValue) {
        return getFormattedValue(display_format, displayValue, false);
    }

    public String getFormattedValue(final String display_format, final String displayValue,
                                    final boolean isSplitViewAndTinyImage) {
        final String retval;

        // A null value yields null without any lookup.
        if (displayValue != null) {
            retval = getFormattedValueByLanguage(getLanguage(), display_format, displayValue, isSplitViewAndTinyImage);
        } else {
            retval = null;
        }

        return retval;
    }

    /**
     * The expression's words choose the branch, checked in lowercase: "format" with "date" or with
     * "time" ignores the looked-up pattern and uses the default locale's short date or time
     * pattern, and displayValue is parsed as milliseconds since the epoch. Any other expression
     * uses the looked-up text as a DecimalFormat pattern, and a non-numeric displayValue throws
     * NumberFormatException from Double.valueOf.
     */
    public String getFormattedValueByLanguage(final String lang, final String expression,
                                              final String displayValue, final boolean isSplitViewAndTinyImage) {
        String retval = null;
        String format;
        final String expL = expression.toLowerCase();

        format = getLocalizationByLanguage(lang, expression);

        if (format != null) {
            if (expL.contains("format") && expL.contains("date")) {
                final SimpleDateFormat localFormat = (SimpleDateFormat) DateFormat.getDateInstance(
                        DateFormat.SHORT, Locale.getDefault());

                format = localFormat.toPattern();

                if (!isSplitViewAndTinyImage) {
                    // "E " prepends the abbreviated day name.
                    format = "E " + format;
                }

                final SimpleDateFormat dateFormat = new SimpleDateFormat(format,
                        Locale.getDefault());

                retval = dateFormat.format(new Date(NumberUtils.parseLong(displayValue).longValue()));
            } else if (expL.contains("format") && expL.contains("time")) {
                final SimpleDateFormat localFormat = (SimpleDateFormat) DateFormat.getTimeInstance(
                        DateFormat.SHORT, Locale.getDefault());

                format = localFormat.toPattern();

                final SimpleDateFormat dateFormat = new SimpleDateFormat(format,
                        Locale.getDefault());

                retval = dateFormat.format(new Date(NumberUtils.parseLong(displayValue).longValue()));
            } else {
                if (isSplitViewAndTinyImage) {
                    // Example: pattern "0.0" with "21.46" gives "21.5"; in split view the pattern
                    // becomes "0" and gives "21". Every ".0" occurrence is removed.
                    format = format.replace(".0", "");
                }

                final DecimalFormat decimalFormat = new DecimalFormat(format);

                retval = decimalFormat.format(Double.valueOf(displayValue));
            }
        }

        return retval;
    }

    @Override
    public String getText(final String key) {
        return getLocalization(key);
    }

    /**
     * Uses the device's current locale language.
     */
    public String getLocalization(final String key) {
        return getLocalizationByLanguage(getLanguage(), key);
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getLocalization(final String key, final String country) {
        final String languageKey = key + "_" + country;

        return getLocalization(languageKey);
    }

    /**
     * Example: "sv" is looked up under "se". If neither map has the key, the lowercased key with
     * '#' and '$' removed is looked up as an R.string field; for example "#OK" tries field "ok".
     * When that fails through a caught reflection error or a null string, the original key is
     * returned unchanged.
     */
    public String getLocalizationByLanguage(final String language, final String key) {
        Required.notNull(language, "key");
        Required.notNull(key, "key");

        String retval;
        final String curLang;

        if (language.equals("cs")) {
            curLang = "cz";
        } else if (language.equals("da")) {
            curLang = "dk";
        } else if (language.equals("el")) {
            curLang = "gr";
        } else if (language.equals("nb")) {
            curLang = "no";
        } else if (language.equals("sv")) {
            curLang = "se";
        } else if (language.equals("sl")) {
            curLang = "si";
        } else {
            curLang = language;
        }

        final String needle = key.toLowerCase();
        final HashMap<String, String> curLangMapping = languageMapping.get(curLang);

        if (curLangMapping != null) {
            retval = curLangMapping.get(needle);

            if (retval == null) {
                retval = languageDefaults.get(needle);
            }
        } else {
            retval = null;
        }

        if (retval == null) {
            // Fall back to the bundled string resource named after the key
            try {
                final Field translation = R.string.class.getDeclaredField(needle
                        .replace("#", "").replace("$", ""));
                // The field is static, so the object passed to getInt is ignored.
                final int resourceId = translation.getInt(R.string.class);
                final String value = HomeServerContext.getInstance()
                        .getString(resourceId);

                if (value == null) {
                    Log.w(TAG, "LOG00561: key \u201c" + key
                            + "\u201d not found");
                    retval = key;
                } else {
                    retval = value;
                }
            } catch (final SecurityException e) {
                Log.w(TAG, "LOG00560: key \u201c" + key + "\u201d not found", e);
                retval = key;
            } catch (final IllegalArgumentException e) {
                Log.w(TAG, "LOG00570: key \u201c" + key + "\u201d not found", e);
                retval = key;
            } catch (final NoSuchFieldException e) {
                Log.w(TAG, "LOG00580: key \u201c" + key + "\u201d not found", e);
                retval = key;
            } catch (final IllegalAccessException e) {
                Log.w(TAG, "LOG00590: key \u201c" + key + "\u201d not found", e);
                retval = key;
            }
        }

        Asserted.notNull(retval, "retval");

        return retval;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder(100);
        builder.append("LanguageManager");
        builder.append('{');
        builder.append("\nsuper=");
        builder.append(super.toString());
        builder.append(",\nlanguageDefaults=");
        builder.append(languageDefaults);
        builder.append(",\nlanguageMapping=");
        builder.append(languageMapping);
        builder.append('}');
        return builder.toString();
    }
}
