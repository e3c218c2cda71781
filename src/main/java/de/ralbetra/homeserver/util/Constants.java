/*
 * Holds app settings read once from a properties stream, plus a few flags and values fixed in
 * code. The constructor loads and closes the stream, then fills each final field through typed
 * getters that parse the raw strings. A missing key reads as null for strings and false for
 * booleans, but makes the int and long parsers throw. One shared instance is stored through
 * setInstance and read through getInstance, so setInstance must run first. toString dumps most
 * fields as text.
 */
package de.ralbetra.homeserver.util;

import com.solvirio.Assumed;
import com.solvirio.Required;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Contains some constants that are not root category specific. Instance is loaded from a
 * properties stream and will be available via {@link Constants#getInstance()}
 */
public final class Constants {
    /**
     * The class name also serves as the logger name.
     */
    private final static String TAG = Constants.class.getName();
    private final static Logger logger = Logger.getLogger(TAG);

    /**
     * Lock object for the normal db
     * 
     */
    public final Object dbLock = new Object();

    /**
     * Use this group ID when checking if something is part of the favorites group.
     */
    public final int FAVOURITES_DEVICE_GROUP = Integer.MIN_VALUE;

    /** singleton instance */
    private static Constants instance;
    
    /**
     * These are plain mutable fields, not read from the properties. They start off and can be
     * switched after loading.
     */
    public boolean MONKEY_MODE = false;

    public boolean DEMO_MODE = false;
    /**
     * This value is fixed in code rather than taken from the properties.
     */
    public int DEMO_PORT = 62548;

    /** XML version */
    public final String XML_VERSION = "4.0.1";

    /**
     * Kept after construction so toString can print the raw table; the stream itself is closed by
     * then.
     */
    private final Properties properties;

    /**
     * Static, so unlike the other flags it is shared by the class rather than held per instance.
     */
    public static boolean MAC_FILTER_ENABLED = false;

    public final boolean FORCE_DOWNLOAD;
    public final boolean USE_LOCAL_DESIGN;

    /**
     * Time in ms after which the connection to homeserver is considered idle
     */
    public final long BACKGROUND_IDLE_TIMEOUT;

    /** Tag to listen on for timer information */
    public final int DEFAULT_TAG_ID;

    /**
     * Initial repeat delay (debounce) for for repeating btn actions
     */
    public final int ACTION_REPEAT_START;

    /**
     * Minimum repeat delay (debounce) for for repeating btn actions
     */
    public final int ACTION_REPEAT_MIN;

    /**
     * Decrease repeat delay (debounce) for for repeating btn actions by X ms
     */
    public final int ACTION_REPEAT_DECR_BY;

    /**
     * If true, icons are cached on disk and less often directly loaded from server
     */
    public final boolean ICON_CACHE_DISK_ENABLED;

    /**
     * Id for the design to be used
     */
    public final int DESIGN_ID;

    /**
     * These are parsed as ints. A missing or non-numeric key ends construction with a
     * NumberFormatException.
     */
    public final int CONNECT_TIMEOUT;
    public final int READ_TIMEOUT;
    public final int DEFAULT_PORT;
    public final int MENU_TILE_LIMIT;

    /**
     * EXPIRATION_DATE stays a raw string; nothing here parses it as a date.
     */
    public final boolean EXPIRATION_DATE_ENABLED;
    public final String EXPIRATION_DATE;

    // Design
    public final String COLOR_OVERLAY;
    public final String ICON_OVERLAY;
    /**
     * Both alpha values are taken as parsed ints; no range is checked here.
     */
    public final int ALPHA_VALUE_DISABLED;
    public final int ALPHA_VALUE_ENABLED;
    public final String DEFAULT_FONT;
    public final boolean FONT_SCALING_AUTO;

    // Sub-Navigation
    public final String SUB_NAVI_IMG_LEFT;
    public final String SUB_NAVI_BTN_LEFT;
    public final String SUB_NAVI_BTN_LEFT_CA;
    public final String SUB_NAVI_IMG_RIGHT;
    public final String SUB_NAVI_BTN_RIGHT;
    public final String SUB_NAVI_BTN_RIGHT_CA;

    public final boolean CREATE_TEST_PROFILES;
    /**
     * Boxed, but it is filled from an int parse, so it is never null once constructed.
     */
    public final Integer DEFAULT_FONT_SIZE;
    
    /** URL for the License stuff in about box */
    public final URI LICENSE_URL;
    
    /**
     * Built through URI.create like LICENSE_URL, so a missing or malformed value fails
     * construction.
     */
    public final URI Data_Protection_URL;

    /**
     * Asserts through Assumed.notNull that setInstance has already stored an instance.
     */
    public static Constants getInstance() {
        Assumed.notNull(instance, "instance");
        return instance;
    }

    /**
     * Requires a non-null argument and expects no instance yet, so the singleton is assigned once.
     */
    public static void setInstance(Constants constants) {
        Required.notNull(constants, "instance");
        Assumed.isNull(instance, "this.instance");
        instance = constants;
    }

    /**
     * The stream is closed here after loading, so callers should not reuse it.
     */
    public Constants(InputStream propertiesInStream) throws IOException {
        properties = new Properties();
        properties.load(propertiesInStream);
        propertiesInStream.close();

        FORCE_DOWNLOAD = getPropertyAsBoolean("FORCE_DOWNLOAD");
        // Fixed to true in code; no key of this name is read.
        USE_LOCAL_DESIGN = true;
        // Parsed as a long because it holds milliseconds.
        BACKGROUND_IDLE_TIMEOUT = getPropertyAsLong("BACKGROUND_IDLE_TIMEOUT");
        DEFAULT_TAG_ID = getPropertyAsInt("DEFAULT_TAG_ID");
        ACTION_REPEAT_START = getPropertyAsInt("ACTION_REPEAT_START");
        ACTION_REPEAT_MIN = getPropertyAsInt("ACTION_REPEAT_MIN");
        ACTION_REPEAT_DECR_BY = getPropertyAsInt("ACTION_REPEAT_DECR_BY");
        ICON_CACHE_DISK_ENABLED = getPropertyAsBoolean("ICON_CACHE_DISK_ENABLED");
        DESIGN_ID = getPropertyAsInt("DESIGN_ID");
        CONNECT_TIMEOUT = getPropertyAsInt("CONNECT_TIMEOUT");
        READ_TIMEOUT = getPropertyAsInt("READ_TIMEOUT");
        DEFAULT_PORT = getPropertyAsInt("DEFAULT_PORT");
        MENU_TILE_LIMIT = getPropertyAsInt("MENU_TILE_LIMIT");
        EXPIRATION_DATE_ENABLED = getPropertyAsBoolean("EXPIRATION_DATE_ENABLED");
        EXPIRATION_DATE = getPropertyAsString("EXPIRATION_DATE");

        // Design
        COLOR_OVERLAY = getPropertyAsString("COLOR_OVERLAY");
        ICON_OVERLAY = getPropertyAsString("ICON_OVERLAY");
        ALPHA_VALUE_DISABLED = getPropertyAsInt("ALPHA_VALUE_DISABLED");
        ALPHA_VALUE_ENABLED = getPropertyAsInt("ALPHA_VALUE_ENABLED");
        DEFAULT_FONT = getPropertyAsString("DEFAULT_FONT");
        FONT_SCALING_AUTO = getPropertyAsBoolean("FONT_SCALING_AUTO");

        // Sub-Navigation
        SUB_NAVI_IMG_LEFT = getPropertyAsString("SUB_NAVI_IMG_LEFT");
        SUB_NAVI_BTN_LEFT = getPropertyAsString("SUB_NAVI_BTN_LEFT");
        SUB_NAVI_BTN_LEFT_CA = getPropertyAsString("SUB_NAVI_BTN_LEFT_CA");
        SUB_NAVI_IMG_RIGHT = getPropertyAsString("SUB_NAVI_IMG_RIGHT");
        SUB_NAVI_BTN_RIGHT = getPropertyAsString("SUB_NAVI_BTN_RIGHT");
        SUB_NAVI_BTN_RIGHT_CA = getPropertyAsString("SUB_NAVI_BTN_RIGHT_CA");

        CREATE_TEST_PROFILES = getPropertyAsBoolean("CREATE_TEST_PROFILES");
        DEFAULT_FONT_SIZE = getPropertyAsInt("DEFAULT_FONT_SIZE");
        
        // URI.create throws on malformed text, and a missing key passes null, which also fails.
        this.LICENSE_URL = URI.create(getPropertyAsString("LICENSE_URL"));
        this.Data_Protection_URL= URI.create(getPropertyAsString("Data_Protection_URL"));

    }

    /**
     * Any value other than "true" in any letter case, including a missing key, yields false.
     */
    private boolean getPropertyAsBoolean(String key) {
        return Boolean.parseBoolean(getPropertyAsString(key));
    }

    /**
     * Integer.parseInt rejects null and non-numeric text, e.g. "5s", with NumberFormatException.
     */
    private int getPropertyAsInt(String key) {
        return Integer.parseInt(getPropertyAsString(key));
    }

    private long getPropertyAsLong(String key) {
        return Long.parseLong(getPropertyAsString(key));
    }

    /**
     * Every typed getter goes through here; a missing key returns null.
     */
    private String getPropertyAsString(String key) {
        return properties.getProperty(key);
    }

    @Override
    public String toString() {
        // 100 is only the starting capacity; the builder grows as fields are appended.
        StringBuilder builder = new StringBuilder(100);
        builder.append("Constants{\n");
        // super.toString gives Object's class name and hash form.
        builder.append("super=").append(super.toString()).append(",\n");
        builder.append("ACTION_REPEAT_DECR_BY=").append(ACTION_REPEAT_DECR_BY).append(",\n");
        // The raw properties table is printed in full alongside the parsed fields.
        builder.append("properties=").append(properties).append(",\n");
        builder.append("XML_VERSION=“").append(XML_VERSION).append("”,\n");
        builder.append("FORCE_DOWNLOAD=").append(FORCE_DOWNLOAD).append(",\n");
        builder.append("USE_LOCAL_DESIGN=").append(USE_LOCAL_DESIGN).append(",\n");
        builder.append("BACKGROUND_IDLE_TIMEOUT=").append(BACKGROUND_IDLE_TIMEOUT).append(",\n");
        builder.append("DEFAULT_TAG_ID=").append(DEFAULT_TAG_ID).append(",\n");
        builder.append("FAVOURITES_DEVICE_GROUP=").append(FAVOURITES_DEVICE_GROUP).append(",\n");
        builder.append("ACTION_REPEAT_START=").append(ACTION_REPEAT_START).append(",\n");
        builder.append("ACTION_REPEAT_MIN=").append(ACTION_REPEAT_MIN).append(",\n");
        builder.append("ICON_CACHE_DISK_ENABLED=").append(ICON_CACHE_DISK_ENABLED).append(",\n");
        builder.append("DESIGN_ID=").append(DESIGN_ID).append(",\n");
        builder.append("CONNECT_TIMEOUT=").append(CONNECT_TIMEOUT).append(",\n");
        builder.append("READ_TIMEOUT=").append(READ_TIMEOUT).append(",\n");
        builder.append("DEFAULT_PORT=").append(DEFAULT_PORT).append(",\n");
        builder.append("MENU_TILE_LIMIT=").append(MENU_TILE_LIMIT).append(",\n");
        builder.append("DEMO_MODE=").append(DEMO_MODE).append(",\n");
        builder.append("DEMO_PORT=").append(DEMO_PORT).append("”,\n");

        builder.append("EXPIRATION_DATE_ENABLED=").append(EXPIRATION_DATE_ENABLED).append(",\n");
        builder.append("EXPIRATION_DATE=“").append(EXPIRATION_DATE).append("”,\n");

        // This prints the lock object's identity string, not any lock state.
        builder.append("dbLock=").append(dbLock).append(",\n");

        // Design related
        builder.append("COLOR_OVERLAY=“").append(COLOR_OVERLAY).append("”,\n");
        builder.append("ICON_OVERLAY=“").append(ICON_OVERLAY).append("”,\n");
        builder.append("ALPHA_VALUE_DISABLED=").append(ALPHA_VALUE_DISABLED).append(",\n");
        builder.append("ALPHA_VALUE_ENABLED=").append(ALPHA_VALUE_ENABLED).append(",\n");
        builder.append("DEFAULT_FONT=“").append(DEFAULT_FONT).append("”,\n");
        builder.append("FONT_SCALING_AUTO=").append(FONT_SCALING_AUTO).append(",\n");

        // Sub-Navigation
        builder.append("SUB_NAVI_IMG_LEFT=“").append(SUB_NAVI_IMG_LEFT).append("”,\n");
        builder.append("SUB_NAVI_BTN_LEFT=“").append(SUB_NAVI_BTN_LEFT).append("”,\n");
        builder.append("SUB_NAVI_BTN_LEFT_CA=“").append(SUB_NAVI_BTN_LEFT_CA).append("”,\n");
        builder.append("SUB_NAVI_IMG_RIGHT=“").append(SUB_NAVI_IMG_RIGHT).append("”,\n");
        builder.append("SUB_NAVI_BTN_RIGHT=“").append(SUB_NAVI_BTN_RIGHT).append("”,\n");
        builder.append("SUB_NAVI_BTN_RIGHT_CA=“").append(SUB_NAVI_BTN_RIGHT_CA).append("”,\n");

        builder.append("MONKEY_MODE=").append(MONKEY_MODE).append(",\n");
        builder.append("CREATE_TEST_PROFILES=").append(CREATE_TEST_PROFILES).append(",\n");
        builder.append("DEFAULT_FONT_SIZE=").append(DEFAULT_FONT_SIZE).append(",\n");
        builder.append("LICENSE_URL=“").append(LICENSE_URL).append("”}");

        return builder.toString();
    }

}
