/*
 * Maps stored integer codes to profile states and back: getCode returns the code a constant was
 * built with, and fromCode turns it back into a constant.
 */
package de.ralbetra.homeserver.enums;

public enum SdaProfileState { NO_SDA_PROFILE(0),
    ACT_KEY_AUTH_PENDING(1),
    AUTH_KEY_PENDING(2),
    SUCCESS(3),
    INVALID_ACT_KEY(4),
    INVALID_AUTH_KEY(5),
    UNKNOWN_ERROR(6);

    private final int code;

    private SdaProfileState(int code) {
        this.code = code;
    }

    /**
     * Codes 0 to 6 map one to one, so fromCode(s.getCode()) returns s for every constant; any
     * other value, e.g. -1 or 9, falls to NO_SDA_PROFILE, which makes an unknown code look the
     * same as code 0.
     */
    public static SdaProfileState fromCode(int code) {
        SdaProfileState result;
        switch (code) {
            case 0:
                result = NO_SDA_PROFILE;
                break;
            case 1:
                result = ACT_KEY_AUTH_PENDING;
                break;
            case 2:
                result = AUTH_KEY_PENDING;
                break;
            case 3:
                result = SUCCESS;
                break;
            case 4:
                result = INVALID_ACT_KEY;
                break;
            case 5:
                result = INVALID_AUTH_KEY;
                break;
            case 6:
                result = UNKNOWN_ERROR;
                break;
            default:
                result = NO_SDA_PROFILE;
                break;
        }
        return result;
    }

    public int getCode() {
        return code;
    }
}
