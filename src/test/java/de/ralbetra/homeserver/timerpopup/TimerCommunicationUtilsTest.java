/*
 * Round-trips TimerPopupModel through the string format of TimerCommunicationUtils. A weekday
 * event is encoded, decoded and re-encoded to identical text. A literal string is parsed for its
 * astro mode and random time, and a string that is too short must decode to null. The timer id and
 * event number reach the decoder as separate arguments, not from the data.
 */
package de.ralbetra.homeserver.timerpopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.ralbetra.homeserver.timerpopup.enums.AstroState;
import de.ralbetra.homeserver.timerpopup.enums.Filter;
import de.ralbetra.homeserver.timerpopup.enums.WeekdaySlots;
import de.ralbetra.homeserver.timerpopup.models.TimerPopupModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The timer events' binary data, as sent to and read from the HomeServer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimerCommunicationUtilsTest {

    @Test
    public void weekdayEventSurvivesEncodingAndDecoding() {
        TimerPopupModel model = new TimerPopupModel(40, 1);
        model.setWeekDayButton(WeekdaySlots.values()[0], true);
        model.setWeekDayButton(WeekdaySlots.values()[4], true);
        model.setMainTime(7, 30);
        model.setFilter(Filter.NO_SPECIAL_DAYS);
        model.setTimerActionId(2);

        String binData = TimerCommunicationUtils.getBinDataForModel(model);
        // A weekday event starts with '1', as the literal in astroWithRandomTimeIsRead also does;
        // the accepted length is 26 or 27 characters.
        assertEquals('1', binData.charAt(0));
        assertTrue(binData.length() >= 26 && binData.length() <= 27);

        TimerPopupModel read = TimerCommunicationUtils.convertBinDataToModel(40, 1, binData);
        assertTrue(read.getWeekdayState(WeekdaySlots.values()[0]));
        assertFalse(read.getWeekdayState(WeekdaySlots.values()[1]));
        assertTrue(read.getWeekdayState(WeekdaySlots.values()[4]));
        assertEquals(7, read.getMainTimeHours());
        assertEquals(30, read.getMainTimeMin());
        assertEquals(Filter.NO_SPECIAL_DAYS, read.getFilter());
        assertEquals(2, read.getTimerActionId());
        // Re-encoding the decoded model must give the same string, so no field is lost or
        // defaulted along the way.
        assertEquals(binData, TimerCommunicationUtils.getBinDataForModel(read));
    }

    @Test
    public void astroWithRandomTimeIsRead() {
        // weekday block, mode 21 (after sunrise, with random time), 00:10 offset, 01:15 random, all days, action 1
        TimerPopupModel read = TimerCommunicationUtils.convertBinDataToModel(40, 2, "11111111000002100100115001");
        assertEquals(AstroState.SUNRISE_PLUS_OFFSET, read.getAstroState());
        // The random time 01:15 comes back in minutes: 60 + 15 = 75.
        assertEquals(75, read.getRandomTimeInMinutes());
        assertEquals(Filter.ALL_DAYS, read.getFilter());
        assertEquals(1, read.getTimerActionId());
    }

    @Test
    public void dataOfAWrongLengthIsRefused() {
        // Thirteen characters, about half an encoded event, must give null rather than a partly
        // filled model.
        assertNull(TimerCommunicationUtils.convertBinDataToModel(40, 3, "1000000000000"));
    }
}
