/*
 * Pairs each mode with a string id and converts in both directions: fromId does a linear,
 * case-sensitive equals scan over the constants, and toString returns the id, so concatenating a
 * mode yields its id.
 */
package de.ralbetra.homeserver.parser.filter;

/**
 * Color modes for "color picker" entities.
 */
public enum ColorPickerColorMode {
    UNKNOWN("UNKNOWN"), // fallback for unknown / unsupported modes

    FULL("full"),

    WHITE("white"),
    BRIGHTNESS("brightness"),
    BRIGHTNESS_HSL("brightness_hsl"),
    BRIGHTNESS_IGNORE_WHITE("brightness_ignore_white"),
    BRIGHTNESS_IGNORE_WHITE_HSL("brightness_ignore_white_hsl"),

    SATURATION("saturation"),
    SATURATION_HSL("saturation_hsl"),
    SATURATION_IGNORE_WHITE("saturation_ignore_white"),
    SATURATION_IGNORE_WHITE_HSL("saturation_ignore_white_hsl"),

    // single colors
    RED("red"),
    RED_IGNORE_WHITE("red_ignore_white"),
    GREEN("green"),
    GREEN_IGNORE_WHITE("green_ignore_white"),
    BLUE("blue"),
    BLUE_IGNORE_WHITE("blue_ignore_white"),

    HUE("hue"),
    HUE_HSL("hue_hsl"),

    TUNEABLEWHITE_BRIGHTNESS("tuneablewhite_brightness"),
    TUNEABLEWHITE_TEMPERATURE("tuneablewhite_temperature"),
    DIM2WARM("dim2warm");

    private final String id;

    ColorPickerColorMode(String id) {
        this.id = id;
    }

    /**
     * A null id matches nothing because String.equals returns false for null, so null, unknown or
     * differently cased ids like "Full" all give UNKNOWN.
     */
    public static ColorPickerColorMode fromId(String id) {
        for (ColorPickerColorMode colorMode : values()) {
            if (colorMode.getId().equals(id)) {
                return colorMode;
            }
        }
        return UNKNOWN;
    }

    public String getId() {
        return id;
    }

    /**
     * Returning the id instead of the constant name makes name() and toString differ, e.g. FULL
     * prints as full.
     */
    @Override
    public String toString() {
        return id;
    }
}
