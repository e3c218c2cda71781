/*
 * Day and night modes coded 1 and 2; fromCode returns the constant whose code matches.
 */
package de.ralbetra.homeserver.model;

public enum AppearanceModeType {
    DAY(1), NIGHT(2);

    private final int code;

    AppearanceModeType(int code) {
        this.code = code;
    }

    public static AppearanceModeType fromCode(int code) {
        for (AppearanceModeType appearanceModeType : values()) {
            if (appearanceModeType.getCode() == code) {
                return appearanceModeType;
            }
        }
        // Unmatched codes such as 0 or 3 become NIGHT.
        return NIGHT;
    }

    public int getCode() {
        return code;
    }
}
