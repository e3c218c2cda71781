package de.ralbetra.homeserver.timerpopup.models;

import de.ralbetra.homeserver.timerpopup.TimerCommunicationUtils;

import java.util.Calendar;

/**
 * Date structure to help apply the date set by the user.
 * 
 */
public class TimerPopupDate {

    /**
     * Constant for selected wildcard.
     */
    static public int WILDCARD = Integer.MIN_VALUE;

    /**
     * year selected.
     */
    int year = WILDCARD;

    /**
     * month selected.
     */
    int month = WILDCARD;

    /**
     * day selected.
     */
    int day = WILDCARD;

    /**
     * Constructor for empty TimerPopupDate objects. All fields contain the
     * wildcard value after construction.
     */
    public TimerPopupDate() {

    }

    /**
     * Constructor for TimerPopupDate with value.
     * 
     * @param year
     *            the year
     * @param month
     *            the month
     * @param day
     *            the day
     */
    public TimerPopupDate(int year, int month, int day) {
        // Only two-digit years are accepted, so a wildcard can never pass this constructor;
        // wildcards come from the no-argument constructor or the setters, which do no range
        // checks.
        if (year < 0 || year > 99) {
            throw new IllegalArgumentException("Invalid year; 2-digits, no negative values");
        } else if (month < 0 || month > 12) {
            throw new IllegalArgumentException("Invalid month");
        } else if (day < 0 || day > 31) {
            throw new IllegalArgumentException("Invalid day");
        }
        // Fields are assigned only after all three checks pass, so a rejected call leaves no
        // partly set object.
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Constructor for TimerPopupDate with calender date.
     * 
     * @param cal
     *            the calender
     */
    public TimerPopupDate(Calendar cal) {
        // Stores the year as an offset from 2000, for example 2024 becomes 24, to match the
        // two-digit form used by the other constructor.
        year = (cal.get(Calendar.YEAR) - 2000);
        // Calendar.MONTH is zero-based, so one is added and January is stored as 1 here.
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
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
        TimerPopupDate other = (TimerPopupDate) obj;
        if (day != other.day) {
            return false;
        } else if (month != other.month) {
            return false;
        } else if (year != other.year) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Getter for the day.
     * 
     * @return the day
     */
    public int getDay() {
        return day;
    }

    /**
     * Generates the display of the date. If a wildcard is selected, "**" is
     * displayed for the corresponding date-part.
     * 
     * @return String with the readable date.
     */
    public String getDialogString() {
        // Builds day.month.year, for example 5, 3, 24 gives "05.03.24" and a wildcard day gives
        // "**.03.24".
        return getStringForDateField(day) + "." + getStringForDateField(month) + "." + getStringForDateField(year);
    }

    /**
     * Getter for the month.
     * 
     * @return the month
     */
    public int getMonth() {
        return month;
    }

    /**
     * Generates the String for the displayed date. In case of global wildcard,
     * the wildcard-String "**" is delivered.
     * 
     * @param dateFieldValue
     *            the int value of a date part
     * @return the String
     */
    private String getStringForDateField(int dateFieldValue) {
        // The wildcard is checked first so Integer.MIN_VALUE is never passed to the zero-padding
        // helper.
        if (dateFieldValue == WILDCARD) {
            return "**";
        } else {
            return TimerCommunicationUtils.addZeros(dateFieldValue, 2);
        }

    }

    /**
     * Getter for the year.
     * 
     * @return the year
     */
    public int getYear() {
        return year;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prim = 31;
        int result = 1;
        // Uses the same three fields as equals, so equal dates always hash alike.
        result = prim * result + day;
        result = prim * result + month;
        result = prim * result + year;
        return result;
    }

    /**
     * Checks for wildcard in day selection.
     * 
     * @return true, if wildcard is selected in day field
     */
    public boolean hasWildCardDay() {
        return (this.day == WILDCARD);
    }

    /**
     * Checks for wildcard in month selection.
     * 
     * @return true, if wildcard is selected in month field
     */
    public boolean hasWildCardMonth() {
        return (this.month == WILDCARD);
    }

    /**
     * Checks for wildcard in year selection.
     * 
     * @return true, if wildcard is selected in year field
     */
    public boolean hasWildCardYear() {
        return (this.year == WILDCARD);
    }

    /**
     * Sets the date.
     * 
     * @param date
     *            the new date
     */
    public void setDate(TimerPopupDate date) {
        // Copies the values rather than the reference, so later changes to the source do not reach
        // this object.
        this.day = date.day;
        this.month = date.month;
        this.year = date.year;
    }

    /**
     * Sets the date-part for day.
     * 
     * @param day
     *            the new day
     */
    public void setDay(int day) {
        // No range check here; any int, including WILDCARD, is stored as given.
        this.day = day;
    }

    /**
     * Sets the date-part for month.
     * 
     * @param month
     *            the new month
     */
    public void setMonth(int month) {
        this.month = month;
    }

    /**
     * Sets the date-part for year.
     * 
     * @param year
     *            the new year
     */
    public void setYear(int year) {
        this.year = year;
    }

}
