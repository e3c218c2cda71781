/*
 * Builds the short display strings a timer popup shows from a TimerPopupModel. These cover the
 * time text (absolute or astro-based, plus an optional random window), the "when" text (selected
 * weekdays, calendar date or span, and day filter), the option lists for the astro and filter
 * choices, and the button-state slot values. Most methods get the LanguageManager from
 * ManagerFactory and look up "#"-prefixed keys. getTimerWhenString and getClockTimeString each
 * fill one StringBuffer in a fixed order, so the private helpers append to the caller's buffer
 * instead of returning text. Unmatched cases fall back to "???" or to the enum constant's name.
 */
package de.ralbetra.homeserver.timerpopup;

import de.ralbetra.homeserver.manager.LanguageManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.timerpopup.enums.AstroState;
import de.ralbetra.homeserver.timerpopup.enums.Filter;
import de.ralbetra.homeserver.timerpopup.enums.PopupListSlots;
import de.ralbetra.homeserver.timerpopup.enums.WeekdaySlots;
import de.ralbetra.homeserver.timerpopup.models.TimerPopupModel;
import de.ralbetra.homeserver.timerpopup.popuplogic.ITimerPopupLogic;
import de.ralbetra.homeserver.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TimerStringUtils
{
    private static final String TAG = Log.getLogTag(TimerStringUtils.class);

    /**
     * Appends " / " and the short filter label. A filter matched by no branch, such as null,
     * leaves "???". It always adds its leading separator, so it belongs after the weekday and date
     * text.
     */
    private static void addFilterText(StringBuffer sb, LanguageManager lm, Filter filter)
    {
        String short_filter = "???";

        if (filter == Filter.ALL_DAYS)
        {
            short_filter = lm.getLocalization("#short_filter_immer");
        }
        else if (filter == Filter.PUBLIC_HOLIDAYS)
        {
            short_filter = lm.getLocalization("#short_filter_feiertage");
        }
        else if (filter == Filter.NO_SPECIAL_DAYS)
        {
            short_filter = lm.getLocalization("#short_filter_normal");
        }
        else if (filter == Filter.LOCKED)
        {
            short_filter = lm.getLocalization("#short_filter_nie");
        }
        else if (filter == Filter.VACATION)
        {
            short_filter = lm.getLocalization("#short_filter_urlaub");
        }

        sb.append(" / " + short_filter);
    }

    /**
     * Appends the short label and ", " for each weekday whose state is set in the model, in
     * WeekdaySlots declaration order from Monday to Sunday.
     */
    private static void addWeekdayText(StringBuffer sb, LanguageManager lm, TimerPopupModel model)
    {
        String mon = lm.getLocalization("#MO");
        String tue = lm.getLocalization("#TU");
        String wed = lm.getLocalization("#WE");
        String thu = lm.getLocalization("#TH");
        String fri = lm.getLocalization("#FR");
        String sat = lm.getLocalization("#SA");
        String sun = lm.getLocalization("#SU");

        for (WeekdaySlots b : WeekdaySlots.values())
        {
            if (model.getWeekdayState(b))
            {
                if (b == WeekdaySlots.BUTTON_MONDAY)
                {
                    sb.append(mon + ", ");
                }
                else if (b == WeekdaySlots.BUTTON_TUESDAY)
                {
                    sb.append(tue + ", ");
                }
                if (b == WeekdaySlots.BUTTON_WEDNESDAY)
                {
                    sb.append(wed + ", ");
                }
                if (b == WeekdaySlots.BUTTON_THURSDAY)
                {
                    sb.append(thu + ", ");
                }
                if (b == WeekdaySlots.BUTTON_FRIDAY)
                {
                    sb.append(fri + ", ");
                }
                if (b == WeekdaySlots.BUTTON_SATURDAY)
                {
                    sb.append(sat + ", ");
                }
                if (b == WeekdaySlots.BUTTON_SUNDAY)
                {
                    sb.append(sun + ", ");
                }
            }
        }

        // The length checked is that of the whole buffer, so an empty buffer is left alone. With
        // Monday and Friday set, the buffer ends in the Friday label followed by ", ". The delete
        // removes the single character at length-2, which is the comma, and keeps the trailing
        // space.
        if (sb.length() > 0)
        {
            sb.delete(sb.length() - 2, sb.length() - 1); // del last comma
        }
    }

    /**
     * Looks up the display name through AstroState's localization key. When the LanguageManager
     * returns null, the constant's name is shown instead, so the list entry is never empty.
     */
    static String getAstroStringFromLocale(AstroState state)
    {
        LanguageManager manager = ManagerFactory.getLanguageManager();
        String string = manager.getLocalization(AstroState.getLocalizationKey(state));
        if (string == null)
        {
            string = state.toString(); // make some kind information on display if string is not set in sme xml file ->
                                       // eg. localization is not in language xml
        }
        return string;
    }

    /**
     * The fixed order (no astro, sunrise plus, sunrise minus, sunset plus, sunset minus) matches
     * the 1-based ids in AstroState.getStateForListId. List position i therefore maps to id i+1,
     * and reordering these lines would map selections to the wrong state.
     */
    public static List<String> getAstroStrings()
    {
        List<String> response = new ArrayList<String>();

        response.add(getAstroStringFromLocale(AstroState.NO_ASTRO));
        response.add(getAstroStringFromLocale(AstroState.SUNRISE_PLUS_OFFSET));
        response.add(getAstroStringFromLocale(AstroState.SUNRISE_MINUS_OFFSET));
        response.add(getAstroStringFromLocale(AstroState.SUNSET_PLUS_OFFSET));
        response.add(getAstroStringFromLocale(AstroState.SUNSET_MINUS_OFFSET));

        return response;
    }

    /**
     * Picks the short label for an astro state. NO_ASTRO and any unmatched state yield "???", so
     * this is only called when astro mode is enabled.
     */
    private static String getAstroTimeLabel(LanguageManager lm, TimerPopupModel model)
    {
        String label = "???";

        if (model.getAstroState() == AstroState.SUNRISE_PLUS_OFFSET)
        {
            label = lm.getLocalization("#short_time_suplus");
        }
        else if (model.getAstroState() == AstroState.SUNRISE_MINUS_OFFSET)
        {
            label = lm.getLocalization("#short_time_suminus");
        }
        else if (model.getAstroState() == AstroState.SUNSET_PLUS_OFFSET)
        {
            label = lm.getLocalization("#short_time_sdplus");
        }
        else if (model.getAstroState() == AstroState.SUNSET_MINUS_OFFSET)
        {
            label = lm.getLocalization("#short_time_sdminus");
        }

        return label;
    }

    /**
     * Returns "" for NO_ASTRO, "-" for the two minus-offset states, and "+" for the plus states
     * and anything else.
     */
    public static String getAstroTimePraefix(TimerPopupModel model)
    {
        String praefix = "+";

        if (model.getAstroState() == AstroState.NO_ASTRO)
        {
            praefix = "";
        }
        else if (model.getAstroState() == AstroState.SUNRISE_MINUS_OFFSET
                || model.getAstroState() == AstroState.SUNSET_MINUS_OFFSET)
        {
            praefix = "-";
        }

        return praefix;
    }

    /**
     * Returns null when calendar mode is off, or when neither a single date nor a complete from/to
     * pair is set. A single date takes precedence over a span, and a span's two dialog strings are
     * joined with "-".
     */
    public static String getCalDateText(TimerPopupModel model)
    {
        String niceDate = null;

        if (model.isCalModeEnabled())
        {
            if (model.getCalDate() != null)
            {
                niceDate = model.getCalDate().getDialogString();
            }
            else if (model.getCalTimeFrameFrom() != null && model.getCalTimeFrameTo() != null)
            {
                niceDate = model.getCalTimeFrameFrom().getDialogString() + "-"
                        + model.getCalTimeFrameTo().getDialogString();
            }
        }

        return niceDate;
    }

    /**
     * Produces the label followed by "HH:MM". In random mode it then appends " / ", the random
     * label, a space and the random window. For example, 95 random minutes give 95/60 = 1 hour and
     * 95%60 = 35 minutes, each padded via addZeros to width 2.
     */
    public static String getClockTimeString(TimerPopupModel model)
    {
        String absMode = null;
        LanguageManager lm = ManagerFactory.getLanguageManager();
        StringBuffer sb = new StringBuffer();

        if (model.isAstroModeEnabled())
        {
            absMode = getAstroTimeLabel(lm, model);
        }
        else
        {
            absMode = lm.getLocalization("#short_time_absolute");
        }

        // The label is followed directly by the time, with no separator between them.
        sb.append(absMode); // set! add astro praefix
        sb.append(getTimeString(model)); // time

        if (model.isRandomModeEnabled())
        {
            sb.append(" / " + lm.getLocalization("#short_time_random") + " ");
            int time = model.getRandomTimeInMinutes();
            int hours = time / 60;
            int minutes = time % 60;
            sb.append(TimerCommunicationUtils.addZeros(hours, 2) + ":"
                    + TimerCommunicationUtils.addZeros(minutes, 2)); // mode random
        }

        return sb.toString();
    }

    /**
     * Same lookup as getAstroStringFromLocale: when the localization key has no entry, the Filter
     * constant's name is used.
     */
    static String getFilterStringFromLocale(Filter filter)
    {
        LanguageManager manager = ManagerFactory.getLanguageManager();
        String string = manager.getLocalization(Filter.getLocalizationKey(filter));
        if (string == null)
        {
            string = filter.toString(); // make some kind information on display if string is not set in sme xml file
                                        // -> eg. localization is not in language xml
        }
        return string;
    }

    /**
     * The order ALL_DAYS, NO_SPECIAL_DAYS, PUBLIC_HOLIDAYS, VACATION, LOCKED matches ids 1 to 5 in
     * Filter.getFilterForListId, so list position i corresponds to id i+1.
     */
    public static List<String> getFilterStrings()
    {
        List<String> response = new ArrayList<String>();

        response.add(getFilterStringFromLocale(Filter.ALL_DAYS));
        response.add(getFilterStringFromLocale(Filter.NO_SPECIAL_DAYS));
        response.add(getFilterStringFromLocale(Filter.PUBLIC_HOLIDAYS));
        response.add(getFilterStringFromLocale(Filter.VACATION));
        response.add(getFilterStringFromLocale(Filter.LOCKED));

        return response;
    }

    /**
     * Splits the minutes the same way getClockTimeString does. For example, 125 minutes give 2
     * hours and 5 minutes, and each part goes to addZeros with width 2.
     */
    public static String getRandomTimeString(int rTimeInMinutes)
    {
        return TimerCommunicationUtils.addZeros(rTimeInMinutes / 60, 2) + ":"
                + TimerCommunicationUtils.addZeros(rTimeInMinutes % 60, 2);
    }

    /**
     * Get the value for the given slot of the popup list
     * 
     * @param slotId
     *            The Slot ID
     * @param popupLogic
     *            the select popup logic
     * @return String that contains the slot value
     */
    public static String getSlotValue(String slotId, ITimerPopupLogic popupLogic)
    {
        // Only the three enable-state slots are answered, with "1" for enabled and "0" otherwise.
        // Any other slot id, including null, returns null.
        if (PopupListSlots.BUTTON_OK_ACTIVE.getSlot().equals(slotId))
        {
            return popupLogic.isCommitButtonEnabled() ? "1" : "0";
        }
        else if (PopupListSlots.BUTTON_UP_ACTIVE.getSlot().equals(slotId))
        {
            return popupLogic.isUpButtonEnabled() ? "1" : "0";
        }
        else if (PopupListSlots.BUTTON_DOWN_ACTIVE.getSlot().equals(slotId))
        {
            return popupLogic.isDownButtonEnabled() ? "1" : "0";
        }

        return null;
    }

    /**
     * get the string for the timerAction index
     * 
     * @param timerActionStrings
     *            list of timer action strings
     * @param hsAction
     *            the homeserver action
     * @return String that contains the action text depending on the index
     */
    public static String getTimerActionString(List<String> timerActionStrings, int hsAction)
    {
        // hsAction is 1-based, so 1 selects the first entry. Zero, negatives and values above the
        // list size give "???". With three entries, hsAction 3 returns get(2) and hsAction 4
        // returns "???".
        if (timerActionStrings.size() >= hsAction && hsAction > 0)
        {
            return timerActionStrings.get(hsAction - 1);
        }
        else
        {
            return "???";
        }
    }

    /**
     * The result is the weekday text, then the date text if present, then " / " and the filter
     * label. The date text follows the weekday text directly, with no separator.
     */
    public static String getTimerWhenString(TimerPopupModel model)
    {
        LanguageManager lm = ManagerFactory.getLanguageManager();
        StringBuffer sb = new StringBuffer();

        addWeekdayText(sb, lm, model);

        String calDateText = getCalDateText(model);
        if (calDateText != null)
        {
            sb.append(calDateText);
        }

        addFilterText(sb, lm, model.getFilter());

        return sb.toString();

    }

    /**
     * Hours and minutes of the main time are each passed to addZeros with width 2 and joined with
     * ":".
     */
    public static String getTimeString(TimerPopupModel model)
    {
        String hours = TimerCommunicationUtils.addZeros(model.getMainTimeHours(), 2);
        String minutes = TimerCommunicationUtils.addZeros(model.getMainTimeMin(), 2);

        return hours + ":" + minutes;
    }
}
