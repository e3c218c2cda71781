/*
 * Appearance settings coded 0 to 4, resolved from an int by fromCode through a linear scan of the
 * constants.
 */
package de.ralbetra.homeserver.model;

public enum AppearanceSetting {
    UNDEFINED(0), ALLWAYS_DAY(1), ALLWAYS_NIGHT(2), DEVICE(3), KNX(4);

    private final int code;

    AppearanceSetting(int code) {
        this.code = code;
    }

    public static AppearanceSetting fromCode(int code) {
        for (AppearanceSetting appearanceSetting : values()) {
            if (appearanceSetting.getCode() == code) {
                return appearanceSetting;
            }
        }
        // UNDEFINED doubles as the fallback, so both 0 and 9 return it.
        return UNDEFINED;
    }

    public int getCode() {
        return code;
    }
}
