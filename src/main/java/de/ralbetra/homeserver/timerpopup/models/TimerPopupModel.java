package de.ralbetra.homeserver.timerpopup.models;

import de.ralbetra.homeserver.receiver.TagValue;
import de.ralbetra.homeserver.service.TimerEvent;
import de.ralbetra.homeserver.timerpopup.TimerCommunicationUtils;
import de.ralbetra.homeserver.timerpopup.TimerStringUtils;
import de.ralbetra.homeserver.timerpopup.enums.AstroState;
import de.ralbetra.homeserver.timerpopup.enums.Filter;
import de.ralbetra.homeserver.timerpopup.enums.FunctionSlots;
import de.ralbetra.homeserver.timerpopup.enums.ModeSlots;
import de.ralbetra.homeserver.timerpopup.enums.WeekdaySlots;
import de.ralbetra.homeserver.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentMap;

/**
 * Structure for one modified timer-object.
 * 
 */

public class TimerPopupModel {

    /**
     * Tag for logging.
     */
    private static final String TAG = Log.getLogTag(TimerPopupModel.class);

    /**
     * calendar date mode from date.
     */
    TimerPopupDate calFromDate;

    /**
     * calendar date mode selection date.
     */
    TimerPopupDate calSingleDate;

    /**
     * calendar date mode to date.
     */
    TimerPopupDate calToDate;

    /**
     * hour part of main time.
     */
    int hours;

    /**
     * minute part of main time.
     */
    int minutes;

    /**
     * random mode. guaranteed to zero for all deactivated random modes.
     */
    int randomTimeInMinutes = 0;

    /**
     * astro state
     */
    AstroState astroState = AstroState.NO_ASTRO;

    /**
     * map for weekday button states.
     */
    Map<WeekdaySlots, Boolean> weekdayButtonEnabled = new HashMap<WeekdaySlots, Boolean>();

    /**
     * currently selected filter. filter value for none.
     */
    Filter filter = Filter.ALL_DAYS;

    /**
     * Timer action id.
     */
    private int timerActionId = 0;


    /**
     * Set only by the TimerEvent constructor; not copied by copyValuesFromModel.
     */
    private int typeEventChange = 0;
    private long timerId;
    /**
     * Event id.
     */
    private long eventId;

    /**
     * Passes the new value to every receiver in the list.
     * 
     * @param receivers
     *            The list of receivers for the updates.
     * @param value
     *            The new value.
     */
    private static void notifyReceivers(Vector<TagValue> receivers, String value) {
        // A null list means no receivers for this tag and is silently skipped.
        if (receivers != null) {
            for (TagValue receiver : receivers) {
                receiver.onReceive(value);
            }
        }
    }

    /**
     * Constructor for the timer model. All weekday buttons are disabled.
     * 
     * @param timerId
     *            Timer object id.
     * @param eventId
     *            Event object id.
     */
    public TimerPopupModel(long timerId, long eventId) {
        this.timerId = timerId;
        this.eventId = eventId;
        // Every slot gets an entry, so getWeekdayState and isWeekdayModeEnabled never see a
        // missing key.
        for (WeekdaySlots wds : WeekdaySlots.values()) {
            weekdayButtonEnabled.put(wds, false);
        }
    }

    /**
     * Constructor for the timer model.
     * 
     * @param previousEvent
     *            Event with the timer id, event id and encoded data.
     */
    public TimerPopupModel(TimerEvent previousEvent) {
        this.timerId = previousEvent.getTimerId();
        this.eventId = previousEvent.getEventId();
        this.typeEventChange = previousEvent.getTypeEventChange();
        // Decodes the event's binary data into a temporary model whose values are then copied into
        // this one.
        TimerPopupModel timerPopupModel = TimerCommunicationUtils.convertBinDataToModel(timerId, eventId,
                previousEvent.getBinData());
        // Undecodable data is rejected here instead of producing a half-filled model.
        if (timerPopupModel == null) {
            throw new IllegalArgumentException("invalid event data received");
        }
        copyValuesFromModel(timerPopupModel);
    }

    /**
     * Copy constructor which generates a copy of the given object.
     * 
     * @param timerPopupModel
     *            The original object.
     */
    public TimerPopupModel(TimerPopupModel timerPopupModel) {

        // Fields start at their defaults, so copyValuesFromModel fills every weekday slot before
        // any lookup.
        copyValuesFromModel(timerPopupModel);
    }

    /**
     * Checks whether the astro state has changed or not.
     * 
     * @param model
     *            The TimerPopupModel which has to be compared with.
     * @return Returns true if the astro state has changed.
     */
    private boolean astroStateChanged(TimerPopupModel model) {
        return this.astroState != model.astroState;
    }

    /**
     * Checks for changes in the calendar date settings.
     * 
     * @param model
     *            The TimerPopupModel which has to be compared with.
     * @return Returns true if date settings have been changed.
     */
    private boolean calChanged(TimerPopupModel model) {
        // The first test is true when exactly one side has a single date; the second compares the
        // parts only when both sides have one.
        return (this.calSingleDate != null ^ model.calSingleDate != null)
                || ((this.calSingleDate != null && model.calSingleDate != null) && (this.calSingleDate.day != model.calSingleDate.day
                        || this.calSingleDate.month != model.calSingleDate.month
                        || this.calSingleDate.year != model.calSingleDate.year))
                || this.fromDateChanged(model)
                || this.toDateChanged(model);
    }

    /**
     * Copies the values of model to 'this'.
     * 
     * @param model
     *            Original object.
     */
    public void copyValuesFromModel(TimerPopupModel model) {
        this.randomTimeInMinutes = model.randomTimeInMinutes;
        this.astroState = model.astroState;
        this.hours = model.hours;
        this.minutes = model.minutes;
        // Existing date objects are reused and overwritten, and a null in the source clears the
        // field here too.
        if (model.calSingleDate != null) {
            if (this.calSingleDate == null) {
                this.calSingleDate = new TimerPopupDate();
            }
            this.calSingleDate.setDate(model.calSingleDate);
        } else {
            this.calSingleDate = null;
        }
        if (model.calFromDate != null) {
            if (this.calFromDate == null) {
                this.calFromDate = new TimerPopupDate();
            }
            this.calFromDate.setDate(model.calFromDate);
        } else {
            this.calFromDate = null;
        }
        if (model.calToDate != null) {
            if (this.calToDate == null) {
                this.calToDate = new TimerPopupDate();
            }
            this.calToDate.setDate(model.calToDate);
        } else {
            this.calToDate = null;
        }

        this.filter = model.filter;

        // Reads each slot through getWeekdayState, so the source must have an entry for every
        // slot.
        for (WeekdaySlots wds : WeekdaySlots.values()) {
            this.weekdayButtonEnabled.put(wds, model.getWeekdayState(wds));
        }

        // Ids are copied too, so the copy compares equal to the source except for typeEventChange.
        this.timerId = model.timerId;
        this.eventId = model.eventId;
        this.timerActionId = model.timerActionId;
    }

    /**
     * Checks if two objects are the same.
     * 
     * @param obj
     *            Other object.
     * @return Returns true if two objects are the same.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        }
        TimerPopupModel other = (TimerPopupModel) obj;
        if (astroState != other.astroState) {
            return false;
        } else if (calFromDate == null) {
            if (other.calFromDate != null) {
                return false;
            }
        } else if (!calFromDate.equals(other.calFromDate)) {
            return false;
        }
        if (calSingleDate == null) {
            if (other.calSingleDate != null) {
                return false;
            }
        } else if (!calSingleDate.equals(other.calSingleDate)) {
            return false;
        }
        if (calToDate == null) {
            if (other.calToDate != null) {
                return false;
            }
        } else if (!calToDate.equals(other.calToDate)) {
            return false;
        }
        if (eventId != other.eventId) {
            return false;
        }
        if (filter != other.filter) {
            return false;
        }
        if (hours != other.hours) {
            return false;
        }
        if (minutes != other.minutes) {
            return false;
        }
        if (randomTimeInMinutes != other.randomTimeInMinutes) {
            return false;
        }
        if (timerActionId != other.timerActionId) {
            return false;
        }
        if (timerId != other.timerId) {
            return false;
        }
        if (typeEventChange != other.typeEventChange) {
            return false;
        }
        if (weekdayButtonEnabled == null) {
            if (other.weekdayButtonEnabled != null) {
                return false;
            }
        } else if (!weekdayButtonEnabled.equals(other.weekdayButtonEnabled)) {
            return false;
        }
        return true;
    }

    /**
     * Checks whether the selected filter has changed or not.
     * 
     * @param model
     *            The TimerPopupModel which has to be compared with.
     * @return Returns true if he filter is not the same as the filter of the
     *         other object.
     */
    private boolean filterChanged(TimerPopupModel model) {
        return (this.filter != model.filter);
    }

    /**
     * Checks for changes in the from date.
     * 
     * @param model
     *            The TimerPopupModel which has to be compared with.
     * @return Returns true if the from date has changed or not.
     */
    private boolean fromDateChanged(TimerPopupModel model) {
        // True when only one side has a from date, or when both have one and the dates differ.
        return ((this.calFromDate != null ^ model.calFromDate != null)
                || ((this.calFromDate != null && model.calFromDate != null) && !calFromDate.equals(model.calFromDate)));
    }

    public AstroState getAstroState() {
        return this.astroState;
    }

    /**
     * Getter for the serialized object that is sent over the network.
     * 
     * @return Encoded data for the refresh status request
     */
    public String getBinData() {
        return TimerCommunicationUtils.getBinDataForModel(this);
    }

    /**
     * Getter for the cal date object.
     * 
     * @return The cal date object.
     */
    public TimerPopupDate getCalDate() {
        return calSingleDate;
    }

    /**
     * Getter for the start date in calendar-mode.
     * 
     * @return Start date object.
     */
    public TimerPopupDate getCalTimeFrameFrom() {
        return calFromDate;
    }

    /**
     * Getter for the end date in calendar-mode.
     * 
     * @return End date object.
     */
    public TimerPopupDate getCalTimeFrameTo() {
        return calToDate;
    }

    /**
     * Getter for the event id.
     * 
     * @return The event id.
     */
    public long getEventId() {
        return eventId;
    }

    /**
     * Getter for the filter object.
     * 
     * @return The filter object.
     */
    public Filter getFilter() {
        return filter;
    }

    /**
     * Getter for the hour part of the time set for the main state.
     * 
     * @return hours for main time.
     */
    public int getMainTimeHours() {
        return hours;
    }

    /**
     * Getter for the minute part of the time set for the main state.
     * 
     * @return minutes for main time.
     */
    public int getMainTimeMin() {
        return minutes;
    }

    /**
     * getter for random time.
     * 
     * @return the random time in minutes
     */
    public int getRandomTimeInMinutes() {
        return randomTimeInMinutes;
    }

    /**
     * Getter for the timer action id.
     * 
     * @return the timer action id to be assigned for this object.
     */
    public int getTimerActionId() {
        return timerActionId;
    }

    /**
     * Getter for the timer id.
     * 
     * @return The timer id.
     */
    public long getTimerId() {
        return timerId;
    }

    /**
     * getter for the type of the event change.
     * 
     * @return the current chosen setting
     */
    public int getTypeEventChange() {
        return typeEventChange;
    }

    /**
     * Getter for the state of a weekday-button.
     * 
     * @param weekdaySlot
     *            the mode slot of the button to be gotten
     * @return true if Button selected/enabled, false if button not seleted.
     */
    public boolean getWeekdayState(WeekdaySlots weekdaySlot) {
        return weekdayButtonEnabled.get(weekdaySlot).booleanValue();
    }

    /**
     * Method which calculates a different hash value for every timer.
     */
    @Override
    public int hashCode() {
        final int prim = 31;
        int result = 1;
        // Hashes the same fields that equals compares, so equal models share a hash code.
        result = prim * result + ((astroState == null) ? 0 : astroState.hashCode());
        result = prim * result + ((calFromDate == null) ? 0 : calFromDate.hashCode());
        result = prim * result + ((calSingleDate == null) ? 0 : calSingleDate.hashCode());
        result = prim * result + ((calToDate == null) ? 0 : calToDate.hashCode());
        // Folds the high 32 bits into the low ones so both halves of the long affect the hash.
        result = prim * result + (int) (eventId ^ (eventId >>> 32));
        result = prim * result + ((filter == null) ? 0 : filter.hashCode());
        result = prim * result + hours;
        result = prim * result + minutes;
        result = prim * result + randomTimeInMinutes;
        result = prim * result + timerActionId;
        result = prim * result + (int) (timerId ^ (timerId >>> 32));
        result = prim * result + typeEventChange;
        result = prim * result + ((weekdayButtonEnabled == null) ? 0 : weekdayButtonEnabled.hashCode());
        return result;
    }

    /**
     * Checks if astro mode is enabled.
     * 
     * @return True if astro mode is enabled. False if not.
     */
    public boolean isAstroModeEnabled() {
        return astroState != AstroState.NO_ASTRO;
    }

    /**
     * Checks if cal mode is enabled.
     * 
     * @return True if cal mode is enabled. False if not.
     */
    public boolean isCalModeEnabled() {
        // Calendar mode needs either a single date or a complete from and to pair; a from date
        // alone does not count.
        return this.calSingleDate != null || (this.calFromDate != null && this.calToDate != null);
    }

    /**
     * Checks if filter is enabled.
     * 
     * @return True if filter mode is enabled. False if not.
     */
    public boolean isFilterModeEnabled() {
        return (filter != Filter.ALL_DAYS);
    }

    /**
     * Checks if random mode is enabled.
     * 
     * @return True if random mode is enabled. False if not.
     */
    public boolean isRandomModeEnabled() {
        return (randomTimeInMinutes > 0);
    }

    /**
     * Checks if any of the weekday is enabled. If this returns true, then the
     * cal and date modes must be disabled.
     * 
     * @return True if weekday mode is enabled. False if not.
     */
    public boolean isWeekdayModeEnabled() {
        for (WeekdaySlots wds : WeekdaySlots.values()) {
            // Throws if a slot has no entry; the constructors fill all slots.
            if (weekdayButtonEnabled.get(wds).equals(true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the main time has changes or not.
     * 
     * @param model
     *            The TimerPopupModel which has to be compared with.
     * @return Returns true if the main time has been changed.
     */
    private boolean mainTimeChanged(TimerPopupModel model) {
        return (this.hours != model.hours || this.minutes != model.minutes);
    }

    /**
     * Notifies the subscribers of specific TagValues if the value has changed.
     * 
     * @param currentTagValues
     *            The TagValues to update.
     * @param timerPopupModel
     *            The TimerPopupModel which has to be compared with.
     */
    public void notifyReceiversForChangedFields(ConcurrentMap<String, Vector<TagValue>> currentTagValues,
            TimerPopupModel timerPopupModel) {

        // Each changed weekday slot sends "1" or "0" for this model's state to the receivers of
        // its tag.
        for (WeekdaySlots wds : WeekdaySlots.values()) {
            if (weekdayButtonChanged(wds, timerPopupModel)) {
                String value = "0";
                if (weekdayButtonEnabled.get(wds)) {
                    value = "1";
                }
                notifyReceivers(currentTagValues.get(wds.getSlot()), value);
            }
        }

        // Each mode check below sends only whether the mode is on, not its detailed value.
        if (astroStateChanged(timerPopupModel)) {
            String value = isAstroModeEnabled() ? "1" : "0";
            notifyReceivers(currentTagValues.get(ModeSlots.BUTTON_ASTRO_MODE.getSlot()), value);
        }

        if (calChanged(timerPopupModel)) {
            String value = isCalModeEnabled() ? "1" : "0";
            notifyReceivers(currentTagValues.get(ModeSlots.BUTTON_DATE_TIME_MODE.getSlot()), value);
        }

        if (randomTimeChanged(timerPopupModel)) {
            String value = isRandomModeEnabled() ? "1" : "0";
            notifyReceivers(currentTagValues.get(ModeSlots.BUTTON_RANDOM_MODE.getSlot()), value);
        }

        if (filterChanged(timerPopupModel)) {
            String value = isFilterModeEnabled() ? "1" : "0";
            notifyReceivers(currentTagValues.get(ModeSlots.BUTTON_FILTER_MODE.getSlot()), value);
        }

        // The main time text starts with the astro prefix, followed by the time string.
        if (mainTimeChanged(timerPopupModel) || astroStateChanged(timerPopupModel)) {
            notifyReceivers(currentTagValues.get(FunctionSlots.FIELD_MAIN_TIME.getSlot()),
                    TimerStringUtils.getAstroTimePraefix(this) + TimerStringUtils.getTimeString(this));
        }
    }

    /**
     * Checks whether the random time has changed or not.
     * 
     * @param model
     *            The TimerPopupModel which has to be compared with.
     * @return Returns true if the random time has been changed.
     */
    private boolean randomTimeChanged(TimerPopupModel model) {
        return randomTimeInMinutes != model.randomTimeInMinutes;
    }

    /**
     * resets the cal mode values.
     */
    public void resetCal() {
        this.calSingleDate = null;
        this.calFromDate = null;
        this.calToDate = null;
    }

    /**
     * Resets the filter to all days.
     */
    public void resetFilter() {
        filter = Filter.ALL_DAYS;
    }

    /**
     * Updates all weekday buttons to disabled.
     */
    private void resetWeekDayButtons() {
        for (WeekdaySlots wds : WeekdaySlots.values()) {
            weekdayButtonEnabled.put(wds, false);
        }
    }

    /**
     * Setter for the astro state.
     * 
     * @param newAstroState
     *            The value to set.
     */
    public void setAstro(AstroState newAstroState) {
        this.astroState = newAstroState;
    }

    /**
     * Setter for the astro mode.
     * 
     * @param astroMode
     *            the astro mode selected
     */
    public void setAstroState(AstroState astroMode) {
        this.astroState = astroMode;
    }

    /**
     * Setter for calendar date mode.
     * 
     * @param date
     *            the selected date
     */
    public void setCalDate(TimerPopupDate date) {
        // if cal is set, then weekday is not set
        this.resetWeekDayButtons();
        this.calSingleDate = date;
    }

    /**
     * Setter for the filter.
     * 
     * @param newFilter
     *            the filter.
     */
    public void setFilter(Filter newFilter) {
        filter = newFilter;
    }

    /**
     * Sets time of main state.
     * 
     * @param hours
     *            hour part of time
     * @param minutes
     *            minute part of time
     */
    public void setMainTime(int hours, int minutes) {
        this.hours = hours;
        this.minutes = minutes;
    }

    /**
     * setter for set random time.
     * 
     * @param randomTimeInMinutes
     *            the random time in minutes selected.
     */
    public void setRandomTimeInMinutes(int randomTimeInMinutes) {
        this.randomTimeInMinutes = randomTimeInMinutes;
    }

    /**
     * Setter for time frame.
     * 
     * @param calFromDateObject
     *            from date
     * @param calToDateObject
     *            to date
     */
    public void setTimeFrame(TimerPopupDate calFromDateObject, TimerPopupDate calToDateObject) {
        // if cal is set, then weekday is not set
        this.resetWeekDayButtons();
        this.calFromDate = calFromDateObject;
        this.calToDate = calToDateObject;
    }

    /**
     * Setter for the timer action id.
     * 
     * @param timerActionId
     *            the timer action id to be assigned for this object.
     */
    public void setTimerActionId(int timerActionId) {
        this.timerActionId = timerActionId;
    }

    /**
     * Setter for a weekday button.
     * 
     * @param weekdaySlot
     *            the id of the button to be set
     * @param weekday
     *            true if the button is selected/enabled, else false.
     */
    public void setWeekDayButton(WeekdaySlots weekdaySlot, boolean weekday) {
        // if weekday is set, then cal is not set
        this.resetCal();
        weekdayButtonEnabled.put(weekdaySlot, weekday);
    }

    /**
     * Checks for changes in the to date.
     * 
     * @param model
     *            The TimerPopupModel which has to be compared with.
     * @return Returns true if the to date has changed or not.
     */
    private boolean toDateChanged(TimerPopupModel model) {
        // True when only one side has a to date, or when both have one and the dates differ.
        return (this.calToDate != null ^ model.calToDate != null)
                || ((this.calToDate != null && model.calToDate != null) && !calToDate.equals(model.calToDate));
    }

    /**
     * Checks whether a weekday button has been changed.
     * 
     * @param wds
     *            ID of the weekday button.
     * @param model
     *            Other object to compare with.
     * @return Return true if the button has been changed.
     */
    private boolean weekdayButtonChanged(WeekdaySlots wds, TimerPopupModel model) {
        return (weekdayButtonEnabled.get(wds) != model.weekdayButtonEnabled.get(wds));
    }
}
