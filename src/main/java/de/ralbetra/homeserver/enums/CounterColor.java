/*
 * Lists counter colors with numeric codes and maps an int code to a menu label resource key; the
 * lookup switches on the raw int, not on an enum constant.
 */
package de.ralbetra.homeserver.enums;

public enum CounterColor {
    NONE(0),
    RED(1),
    GREEN(2),
    BLUE(3),
    YELLOW(4),
    WHITE(5),
    ORANGE(6);

    private final int code;

    CounterColor(int code) {
        this.code = code;
    }

    /**
     * Code 0 and any code outside 1 to 6, such as -1 or 7, fall through to the generic counter
     * key.
     */
    public static String getLabelResourceKey(int code) {
        switch (code) {
            case 1:
                return "mnu_counter_red";
            case 2:
                return "mnu_counter_green";
            case 3:
                return "mnu_counter_blue";
            case 4:
                return "mnu_counter_yelllow";
            case 5:
                return "mnu_counter_white";
            case 6:
                return "mnu_counter_orange";
            case 0:
            default:
                return "mnu_counter";
        }
    }
}
