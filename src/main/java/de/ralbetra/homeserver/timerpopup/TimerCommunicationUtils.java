package de.ralbetra.homeserver.timerpopup;

import de.ralbetra.homeserver.timerpopup.enums.AstroState;
import de.ralbetra.homeserver.timerpopup.enums.Filter;
import de.ralbetra.homeserver.timerpopup.enums.WeekdaySlots;
import de.ralbetra.homeserver.timerpopup.models.TimerPopupDate;
import de.ralbetra.homeserver.timerpopup.models.TimerPopupModel;
import de.ralbetra.homeserver.util.Log;

/**
 * Transforms the data of a TimerModel into a binary character sequence
 * ({@code String}). The same way this sequence can be converted back to a
 * TimerModel.
 */
public class TimerCommunicationUtils {
    /**
     * Tag used for all error logs from the decoding helpers.
     */
    private static final String TAG = Log.getLogTag(TimerCommunicationUtils.class);

    /**
     * Two-digit field at offsets 25-26, the last field of the string.
     */
    private static void addActionId(TimerPopupModel model, StringBuffer sb) {
        sb.append(addZeros(model.getTimerActionId(), 2));
    }

    /**
     * Writes the two-character mode field at offsets 13-14. The first digit selects plain (0),
     * astro (1) or astro plus random (2). The second digit picks the astro variant, or 1 for plain
     * and 2 for random without astro. This must stay in step with evaluateAstroAndRandomSettings.
     */
    private static void addAstroAndRandomBinData(TimerPopupModel model, StringBuffer sb) {
        if (!model.isAstroModeEnabled() && !model.isRandomModeEnabled()) {
            sb.append("01");
        }
        if (!model.isAstroModeEnabled() && model.isRandomModeEnabled()) {
            sb.append("02");
        } else if (model.isRandomModeEnabled()) {
            // secondly ASTRO + RANDOM-Mode
            if (model.getAstroState() == AstroState.SUNRISE_MINUS_OFFSET) {
                sb.append("20");
            } else if (model.getAstroState() == AstroState.SUNRISE_PLUS_OFFSET) {
                sb.append("21");
            } else if (model.getAstroState() == AstroState.SUNSET_MINUS_OFFSET) {
                sb.append("22");
            } else if (model.getAstroState() == AstroState.SUNSET_PLUS_OFFSET) {
                sb.append("23");
            }
        } else if (!model.isRandomModeEnabled()) {
            // thirdly ASTRO-Mode
            if (model.getAstroState() == AstroState.SUNRISE_MINUS_OFFSET) {
                sb.append("10");
            } else if (model.getAstroState() == AstroState.SUNRISE_PLUS_OFFSET) {
                sb.append("11");
            } else if (model.getAstroState() == AstroState.SUNSET_MINUS_OFFSET) {
                sb.append("12");
            } else if (model.getAstroState() == AstroState.SUNSET_PLUS_OFFSET) {
                sb.append("13");
            }
        }
    }

    /**
     * Writes the 13-character date block: "3" plus YYMMDD plus six zeros for a single date, or "2"
     * plus the from and to YYMMDD values for a frame. Each wildcard part is written as "**" and
     * read back by charsContainWildcards. The frame branch expects both frame dates to be set.
     */
    private static void addCalBinData(TimerPopupModel model, StringBuffer sb) {
        if (model.getCalDate() != null) {
            // SINGLE DATE
            TimerPopupDate date = model.getCalDate();
            sb.append("3");
            if (date.hasWildCardYear()) {
                sb.append("**");
            } else {
                sb.append(addZeros(date.getYear(), 2));
            }
            if (date.hasWildCardMonth()) {
                sb.append("**");
            } else {
                sb.append(addZeros(date.getMonth(), 2));
            }
            if (date.hasWildCardDay()) {
                sb.append("**");
            } else {
                sb.append(addZeros(date.getDay(), 2));
            }
            sb.append("000000");
        } else {
            // DATEFRAME
            sb.append("2");
            TimerPopupDate from = model.getCalTimeFrameFrom();
            TimerPopupDate to = model.getCalTimeFrameTo();
            sb.append(addZeros(from.getYear(), 2));
            sb.append(addZeros(from.getMonth(), 2));
            sb.append(addZeros(from.getDay(), 2));
            sb.append(addZeros(to.getYear(), 2));
            sb.append(addZeros(to.getMonth(), 2));
            sb.append(addZeros(to.getDay(), 2));
        }
    }

    /**
     * Only the first digit is read back by evaluateFilterSettings. A filter that matches none of
     * the listed values is written as ALL_DAYS.
     */
    private static void addFilterData(TimerPopupModel model, StringBuffer sb) {
        if (model.getFilter() == Filter.ALL_DAYS) {
            sb.append("00");
        } else if (model.getFilter() == Filter.NO_SPECIAL_DAYS) {
            sb.append("10");
        } else if (model.getFilter() == Filter.PUBLIC_HOLIDAYS) {
            sb.append("20");
        } else if (model.getFilter() == Filter.VACATION) {
            sb.append("30");
        } else if (model.getFilter() == Filter.LOCKED) {
            sb.append("40");
        } else {
            sb.append("00");
        }
    }

    /**
     * Splits minutes into HHMM, for example 95 minutes becomes "0135".
     */
    private static void addRandomTimeData(TimerPopupModel model, StringBuffer sb) {
        int timeInMinutes = model.getRandomTimeInMinutes();
        int hours = timeInMinutes / 60;
        int minutes = timeInMinutes % 60;

        sb.append(addZeros(hours, 2));
        sb.append(addZeros(minutes, 2));
    }

    /**
     * "1" marker, seven day flags in WeekdaySlots.values() order, then padding to 13 characters.
     * The decoder places flags by getDayOfWeek(), so that order must match the day indices.
     */
    private static void addWeekdayBinData(TimerPopupModel model, StringBuffer sb) {
        sb.append("1");
        for (WeekdaySlots weekday : WeekdaySlots.values()) {
            if (model.getWeekdayState(weekday)) {
                sb.append("1");
            } else {
                sb.append("0");
            }
        }
        sb.append("00000");
    }

    /**
     * Converts an {@code Integer} to {@code String} and adds zeros in front
     * (length defined by parameter).
     * 
     * <b>NOTE:</b> Can only convert to a maximum of lengths of 3 at the moment.
     * 
     * @param integerValue
     *            the Integer value which should be converted to String
     * @param length
     *            the target length of the String
     * @return a filled String with zeros
     */
    public static String addZeros(int integerValue, int length) {
        // Values longer than the requested length are not cut. For example, addZeros(123, 2) gives
        // "123" because the zero count is negative. addZeros(7, 2) gives "07". Negative values are
        // treated as one digit long.
        if (length > 3) {
            throw new IllegalArgumentException("only length <= 3 supported");
        }
        StringBuffer sb = new StringBuffer();
        int originalValueLenght = 0;
        if (integerValue < 10) {
            originalValueLenght = 1;
        } else if (integerValue >= 10 && integerValue < 100) {
            originalValueLenght = 2;
        } else {
            originalValueLenght = 3;
        }
        int numberOfZeros = length - originalValueLenght;
        for (int i = 0; i < numberOfZeros; i++) {
            sb.append("0");
        }
        sb.append(integerValue);
        return sb.toString();
    }

    /**
     * The end index is inclusive, so (1, 2) checks the two characters at offsets 1 and 2.
     */
    private static boolean charsContainWildcards(String data, int start, int end) {
        return data.substring(start, end + 1).contains("*");
    }

    /**
     * Converts as binary string to a model.
     * 
     * @param actionId the actionId of the model
     * @param id the database id of the model to create
     * @param binData the binary data, 26 or 27 characters long
     * @return null if the binary data has an invalid length
     */
    public static TimerPopupModel convertBinDataToModel(long actionId, long id, String binData) {
        TimerPopupModel model = new TimerPopupModel(actionId, id);
        if (binData != null) {
            // The last field is read with substring(25), so a 26-character string yields a
            // one-digit action id.
            if (binData.length() >= 26 && binData.length() <= 27) {
                // The first character selects the date block format. Main mode ("1" followed by
                // zeros) is read as weekday mode with every day off.
                switch (binData.charAt(0)) {
                case '1':
                    model = getWeekdayStates(binData, model);
                    break;
                case '2':
                    model = getCalTimeFrame(binData, model);
                    break;
                case '3':
                    model = getCalModeSingleDate(binData, model);
                    break;
                default:
                    break; // neither weekday nor date configuration
                }
                // These fields sit at the same offsets in every format, so they are decoded
                // regardless of the first character.
                model = evaluateMainTime(binData, model);
                model = evaluateAstroAndRandomSettings(binData, model);
                model = evaluateFilterSettings(binData, model);
                model = evaluateActionIdSettings(binData, model);
            } else {
                model = null; // invalid value
            }
        }
        return model;
    }

    private static TimerPopupModel evaluateActionIdSettings(String binData, TimerPopupModel model) {
        String actionIdString = binData.substring(25);
        // Falls back to 1 when the field is not numeric.
        int actionId = 1;
        try {
            actionId = Integer.parseInt(actionIdString);
        } catch (NumberFormatException e) {
            Log.e(TAG, "LOG01240:", e); //$NON-NLS-1$
        }
        model.setTimerActionId(actionId);
        return model;
    }

    private static TimerPopupModel evaluateAstroAndRandomSettings(String binData, TimerPopupModel model) {
        String modeIndicatorString = binData.substring(13, 15);
        // Reset first so that codes outside the table leave neither astro nor random set.
        model.setAstro(AstroState.NO_ASTRO);
        model.setRandomTimeInMinutes(0);
        boolean randomModeActive = true;
        if ("02".equals(modeIndicatorString)) {
            // random mode without astro
        } else if ("10".equals(modeIndicatorString)) {
            model.setAstro(AstroState.SUNRISE_MINUS_OFFSET);
            randomModeActive = false;
        } else if ("11".equals(modeIndicatorString)) {
            model.setAstro(AstroState.SUNRISE_PLUS_OFFSET);
            randomModeActive = false;
        } else if ("12".equals(modeIndicatorString)) {
            model.setAstro(AstroState.SUNSET_MINUS_OFFSET);
            randomModeActive = false;
        } else if ("13".equals(modeIndicatorString)) {
            model.setAstro(AstroState.SUNSET_PLUS_OFFSET);
            randomModeActive = false;
        } else if ("20".equals(modeIndicatorString)) {
            model.setAstro(AstroState.SUNRISE_MINUS_OFFSET);
        } else if ("21".equals(modeIndicatorString)) {
            model.setAstro(AstroState.SUNRISE_PLUS_OFFSET);
        } else if ("22".equals(modeIndicatorString)) {
            model.setAstro(AstroState.SUNSET_MINUS_OFFSET);
        } else if ("23".equals(modeIndicatorString)) {
            model.setAstro(AstroState.SUNSET_PLUS_OFFSET);
        } else {
            randomModeActive = false;
        }
        if (randomModeActive) {
            // Unlike the main time, the random time is not parsed inside a try block. A
            // non-numeric random field therefore throws NumberFormatException to the caller.
            String randomHoursString = binData.substring(19, 21);
            String randomMinsString = binData.substring(21, 23);
            int randomHours = Integer.parseInt(randomHoursString);
            int randomMin = Integer.parseInt(randomMinsString);
            model.setRandomTimeInMinutes(randomHours * 60 + randomMin);
        }
        return model;
    }

    private static TimerPopupModel evaluateFilterSettings(String binData, TimerPopupModel model) {
        String filterString = binData.substring(23, 24);
        // Only the first of the two filter characters is significant. An unknown digit leaves the
        // model's filter unchanged.
        if ("0".equals(filterString)) {
            model.setFilter((Filter.ALL_DAYS));
        } else if ("1".equals(filterString)) {
            model.setFilter((Filter.NO_SPECIAL_DAYS));
        } else if ("2".equals(filterString)) {
            model.setFilter(Filter.PUBLIC_HOLIDAYS);
        } else if ("3".equals(filterString)) {
            model.setFilter(Filter.VACATION);
        } else if ("4".equals(filterString)) {
            model.setFilter(Filter.LOCKED);
        }
        return model;
    }

    private static TimerPopupModel evaluateMainTime(String binData, TimerPopupModel model) {
        String mainHoursString = binData.substring(15, 17);
        String mainTimeMinString = binData.substring(17, 19);
        // If either part of the main time is not numeric, the main time is left unchanged.
        try {
            int mainTimeHours = Integer.parseInt(mainHoursString);
            int mainTimeMins = Integer.parseInt(mainTimeMinString);
            model.setMainTime(mainTimeHours, mainTimeMins);
        } catch (NumberFormatException e) {
            Log.e(TAG, "LOG01250:", e); //$NON-NLS-1$
        }
        return model;
    }

    /**
     * Creates a binary data {@code String} from a
     * {@link TimerPopupModel}.
     * 
     * @param model
     *            the TimerModel from the UI
     * @return a binary data String
     */
    public static String getBinDataForModel(TimerPopupModel model) {
        // Each branch must produce exactly 13 characters so that all later fields land at the
        // fixed offsets the decoder reads. The full string is 27 characters.
        StringBuffer sb = new StringBuffer();
        if (model.isWeekdayModeEnabled()) {
            addWeekdayBinData(model, sb);
        } else if (model.isCalModeEnabled()) {
            addCalBinData(model, sb);
        } else {
            sb.append("10000000000"); // => Main-Mode
            sb.append("00");
        }
        addAstroAndRandomBinData(model, sb);
        sb.append(addZeros(model.getMainTimeHours(), 2));
        sb.append(addZeros(model.getMainTimeMin(), 2));
        addRandomTimeData(model, sb);
        addFilterData(model, sb);
        addActionId(model, sb);
        return sb.toString();
    }

    /**
     * Creates a {@link TimerPopupDate} from the current selection of
     * the operator, but only for the first set date.
     * 
     * @param binData
     *            the binary string for the date
     * @param model
     *            the new model to add the date
     * @return the new model
     */
    static TimerPopupModel getCalModeSingleDate(String binData, TimerPopupModel model) {
        char[] dateString = new char[6];
        binData.getChars(1, 6, dateString, 0); // get only chars describing the
                                               // date
        TimerPopupDate calDate = new TimerPopupDate();
        // Year is at offsets 1-2, month at 3-4 and day at 5-6. getIntFromCharacters takes a start
        // and a length, while charsContainWildcards takes an inclusive start and end.
        if (charsContainWildcards(binData, 1, 2)) {
            calDate.setYear(TimerPopupDate.WILDCARD);
        } else {
            calDate.setYear(getIntFromCharacters(binData, 1, 2));
        }
        if (charsContainWildcards(binData, 3, 4)) {
            calDate.setMonth(TimerPopupDate.WILDCARD);
        } else {
            calDate.setMonth(getIntFromCharacters(binData, 3, 2));
        }
        if (charsContainWildcards(binData, 5, 6)) {
            calDate.setDay(TimerPopupDate.WILDCARD);
        } else {
            calDate.setDay(getIntFromCharacters(binData, 5, 2));
        }
        model.setCalDate(calDate);
        return model;
    }

    /**
     * Creates a {@link TimerPopupDate} from the current selection of
     * the operator.
     * 
     * @param binData
     *            the binary string for the date
     * @param model
     *            the new model to add the date frames
     * @return the new model
     */
    static TimerPopupModel getCalTimeFrame(String binData, TimerPopupModel model) {
        int fromYear = getIntFromCharacters(binData, 1, 2);
        int fromMonth = getIntFromCharacters(binData, 3, 2);
        int fromDay = getIntFromCharacters(binData, 5, 2);
        int toYear = getIntFromCharacters(binData, 7, 2);
        int toMonth = getIntFromCharacters(binData, 9, 2);
        int toDay = getIntFromCharacters(binData, 11, 2);
        // Integer.MIN_VALUE marks a part that failed to parse. If any part is invalid, the time
        // frame is left unset.
        if (fromYear != Integer.MIN_VALUE && fromMonth != Integer.MIN_VALUE && fromDay != Integer.MIN_VALUE
                && toYear != Integer.MIN_VALUE && toMonth != Integer.MIN_VALUE && toDay != Integer.MIN_VALUE) {
            TimerPopupDate fromDate = new TimerPopupDate(fromYear, fromMonth, fromDay);
            TimerPopupDate toDate = new TimerPopupDate(toYear, toMonth, toDay);
            model.setTimeFrame(fromDate, toDate);
        }
        return model;
    }

    /**
     * Returns Integer.MIN_VALUE when the substring is not numeric. Callers test for that value.
     */
    private static int getIntFromCharacters(String binData, int beginIndex, int length) {
        String intString = binData.substring(beginIndex, beginIndex + length);
        int dateItem = Integer.MIN_VALUE; // initialization with value which can
                                          // never happen in normal flow
        try {
            dateItem = Integer.parseInt(intString);
        } catch (NumberFormatException numberFormatException) {
            Log.e(TAG, "LOG01260:", numberFormatException); //$NON-NLS-1$
        }
        return dateItem;
    }

    /**
     * Sets all weekday data and the mode for the weekdays
     * (weekday-selection-mode).
     * 
     * @param binData
     *            the binary string for the weekdays
     * @param model
     *            the new model to add the weekdays
     * @return the new model
     */
    static TimerPopupModel getWeekdayStates(String binData, TimerPopupModel model) {
        char[] dateString = new char[7];
        binData.getChars(1, 8, dateString, 0); // get only chars describing the
                                               // date
        for (WeekdaySlots weekday : WeekdaySlots.values()) {
            // getDayOfWeek() must lie in 0..6 to index the seven flags copied from offsets 1-7.
            boolean weekDayState = dateString[weekday.getDayOfWeek()] == '1';
            model.setWeekDayButton(weekday, weekDayState);
        }
        return model;
    }
}
