/*
 * Builds and shows a dialog for a date range written as two dotted dates joined by '-', each field
 * two digits wide, with no wildcard case. The initial text goes into the shared formattedText. The
 * UI thread then builds the dialog with an inner watcher that folds each typed digit into the
 * right field of either date. OK parses both dates for the observer. OK starts enabled only for a
 * valid initial range, and validity also requires the start not to lie after the end.
 */
package de.ralbetra.homeserver.timerpopup.popupDialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.timerpopup.models.TimerPopupDate;
import de.ralbetra.homeserver.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarTimeframeInputPopupBuilder extends AbstractCalendarPopupBuilder{

    static final String TAG = Log.getLogTag(CalendarTimeframeInputPopupBuilder.class);

    @Override
    String getDefaultFormattedText() {
        return "00.00.00-00.00.00";
    }

    /**
     * The text is set before the watcher is attached, so setting it causes no watcher call while
     * the watcher has no dialog yet.
     */
    static AlertDialog.Builder getAlertDialogBuilder(CharSequence title,
            DateTextWatcher textWatcher, final DateDialogObserver observer) {
        // alertDialog with area for editing the dates
        AlertDialog.Builder alert = new AlertDialog.Builder(
                HomeServerActivity.getInstance());
        alert.setTitle(title);
        final EditText editText = new EditText(HomeServerActivity.getInstance());
        // set input-type to pure numbers
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // disable soft input fullscreen
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setText(formattedText);
        alert.setView(editText);

        // add listener to register relevant output
        editText.addTextChangedListener(textWatcher);
        textWatcher.setEditText(editText);

        alert.setPositiveButton(
                ManagerFactory.getLanguageManager().getLocalization("#ok"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        /**
                         * Erstelle die Strings mit den verwendeten Varibalen aus dem
                         * aktuellen String
                         */
                        String strFromDay;
                        String strFromMonth;
                        String strFromYear;

                        // Erhalte die DateInformationen für return
                        strFromDay = formattedText.substring(0, 2);
                        // Start fields sit at offsets 0, 3 and 6, and the end fields below at 9,
                        // 12 and 15, with the '-' at 8.
                        strFromMonth = formattedText.substring(3, 5);
                        strFromYear = formattedText.substring(6, 8);

                        TimerPopupDate fromDate = new TimerPopupDate();
                        // Every field is parsed as a number with no wildcard handling, in line
                        // with the numeric input type.
                        fromDate.setDay(Integer.parseInt(strFromDay));
                        fromDate.setMonth(Integer.parseInt(strFromMonth));
                        fromDate.setYear(Integer.parseInt(strFromYear));

                        // Erhalte die DateInformationen für return
                        String strTillDay = formattedText.substring(9, 11);
                        String strTillMonth = formattedText.substring(12, 14);
                        String strTillYear = formattedText.substring(15, 17);

                        TimerPopupDate tillDate = new TimerPopupDate();
                        tillDate.setDay(Integer.parseInt(strTillDay));
                        tillDate.setMonth(Integer.parseInt(strTillMonth));
                        tillDate.setYear(Integer.parseInt(strTillYear));

                        // Both dates reach the observer as separate objects, and only OK reports
                        // anything.
                        observer.timeframeEntered(fromDate, tillDate);
                    } // end onClick(DialogInterface dialog, int whichButton)
                } // end new DialogInterface.OnClickListener()
        );
        alert.setNegativeButton(
                ManagerFactory.getLanguageManager().getLocalization("#esc"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        return alert;
    }

    public void showEnterDateDialog(final String title,
            String initialText, final DateDialogObserver observer) {
        // The initial text must follow the 17-character layout, since both isValidDate and the
        // watcher cut it at fixed offsets.
        CalendarTimeframeInputPopupBuilder.formattedText = initialText;
        HomeServerActivity.getInstance()
                .runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EnterDateWatcher textWatcher = new EnterDateWatcher();
                        AlertDialog.Builder alert = getAlertDialogBuilder(title, textWatcher, observer);
                        // OK starts enabled when the preset range already passes isValidDate, so
                        // an unchanged valid range can be confirmed.
                        final AlertDialog alertDialog = alert.show();
                        // enable OK button only for a valid initial text
                        if(textWatcher.isValidDate(initialText))
                            alertDialog.getButton(-1).setEnabled(true);
                        else
                            alertDialog.getButton(-1).setEnabled(false);
                        // remap soft-input for dialog
                        alertDialog.getWindow()
                                .setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        textWatcher.setAlertDialog(alertDialog);
                    }
                });

    }

    /**
     * Inner class; this builder overrides no field validator, so the base rules apply without the
     * wildcard case.
     */
    class EnterDateWatcher extends DateTextWatcher {

        /**
         * Parses each half as day, month and two-digit year. SimpleDateFormat is lenient by
         * default, so an impossible day such as 31.02 rolls into the next month instead of
         * failing.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");

        /**
         * Rejects a "00" day or month in either date, then compares the parsed dates. Example:
         * "10.05.24-01.05.24" fails because the start is after the end, while equal dates pass, as
         * after() is false for them. A ParseException is logged and counts as invalid.
         */
        @Override
        boolean isValidDate(String currentText) {
            /**
             * Tag und Monat beider Daten dürfen nicht 00 sein,
             * und das Startdatum darf nicht nach dem Enddatum liegen
             */

            if (currentText.substring(3, 5).equals("00")
                    || currentText.substring(0, 2).equals("00")
                    || currentText.substring(9, 11).equals("00")
                    || currentText.substring(12, 14).equals("00"))
                return false;

            Date startDate = null;
            Date tillDate = null;
            try {
                startDate = sdf.parse(currentText.substring(0, 8));
                tillDate = sdf.parse(currentText.substring(9, 17));
                if (startDate.after(tillDate))
                    return false;
            } catch (ParseException e) {
                Log.e(TAG, "LOG01300:", e);
                return false;
            }

            return true;
        }

        public EnterDateWatcher() {

        };

        /**
         * The cursor is first reduced by one, so positions below are indexes of the typed
         * character. Indexes 0-1, 3-4 and 6-7 go to the start date, and 9-10, 12-13 and 15 upward
         * to the end date. Separator indexes 2, 5, 8, 11 and 14 change nothing. Example: '4' at
         * index 13 of "01.05.24-01.05.24" gives end-month index 1, so that month becomes "04".
         */
        @Override
        public String getFormatedDateInputText(String changedString, String currentText,
                int cursorPosition) throws IllegalArgumentException {

            char c;
            String strDay;
            String strMonth;
            String strYear;
            String tmpDay;
            String tmpMonth;
            String tmpYear;
            // Position des neu eingegebenen Zeichens (vor dem Cursor)
            cursorPosition--;
            // if adding up to 17, set last charAt relative to cursorPosition
            if (cursorPosition > 17) {
                cursorPosition = 17;
            }
            if (cursorPosition > 0) {
                c = changedString.charAt(cursorPosition);
            } else {
                // At cursor 0 the index becomes -1, the first character is used and the day
                // validator then replaces the second digit.
                c = changedString.charAt(0);
            }

            // Startdatum: Tag, Monat und Jahr getrennt behandeln
            strDay = currentText.substring(0, 2);
            strMonth = currentText.substring(3, 5);
            strYear = currentText.substring(6, 8);
            if (cursorPosition < 2) {
                tmpDay = getDayFromInputIfValid(strDay, c, cursorPosition);
                tmpMonth = strMonth;
                tmpYear = strYear;
            } else if ((cursorPosition > 2) && (cursorPosition < 5)) {
                tmpDay = strDay;
                tmpMonth = getMonthFromInputIfValid(strMonth, c, cursorPosition - 3);
                tmpYear = strYear;
            } else if ((cursorPosition > 5) && (cursorPosition < 8)) {
                tmpDay = strDay;
                tmpMonth = strMonth;
                tmpYear = getYearFromInputIfValid(strYear, c, cursorPosition - 6);
            } else {
                tmpDay = strDay;
                tmpMonth = strMonth;
                tmpYear = strYear;
            }

            strDay = tmpDay;
            strMonth = tmpMonth;
            strYear = tmpYear;

            String strDayTill;
            String strMonthTill;
            String strYearTill;
            String tmpDayTill;
            String tmpMonthTill;
            String tmpYearTill;

            // Enddatum
            strDayTill = currentText.substring(9, 11);
            strMonthTill = currentText.substring(12, 14);
            strYearTill = currentText.substring(15, 17);

            // No start-date index satisfies these tests, so only one half changes per edit.
            if (cursorPosition > 8 && (cursorPosition < 11)) {
                tmpDayTill = getDayFromInputIfValid(strDayTill, c, cursorPosition - 9); 
                tmpMonthTill = strMonthTill;
                tmpYearTill = strYearTill;
            } else if ((cursorPosition > 11) && (cursorPosition < 14)) {
                tmpDayTill = strDayTill;
                tmpMonthTill = getMonthFromInputIfValid(strMonthTill, c, cursorPosition - 12);
                tmpYearTill = strYearTill;
            } else if (cursorPosition > 14) {
                tmpDayTill = strDayTill;
                tmpMonthTill = strMonthTill;
                tmpYearTill = getYearFromInputIfValid(strYearTill, c, cursorPosition - 15);
            } else {
                tmpDayTill = strDayTill;
                tmpMonthTill = strMonthTill;
                tmpYearTill = strYearTill;
            }

            strDayTill = tmpDayTill;
            strMonthTill = tmpMonthTill;
            strYearTill = tmpYearTill;


            return strDay + "." + strMonth + "." + strYear + "-" + strDayTill + "." + strMonthTill + "." + strYearTill;
        }

        /**
         * Jumps over a '.' or '-' under the cursor and remembers the target, so cursor 8 on '-'
         * moving right goes to 9. On a digit, oldCursorPosition keeps its earlier value, and at or
         * past the end it becomes the last index.
         */
        @Override
        void moveCursorToNextPosition(int cursorStart, CursorDirection cursorDirection,
                int nextPosition) {
            // Wenn nun eine der Stellen mit dem Trennzeichen nach dem Cursor ist
            if ((cursorStart < formattedText.length())) {
                if ((formattedText.charAt(cursorStart)) == '.'
                        || (formattedText.charAt(cursorStart) == '-')) {
                    if ((cursorDirection == CursorDirection.CURSOR_MOVED_RIGHT)
                            || (cursorDirection == CursorDirection.CURSOR_MOVED_LEFT)) {
                        editText.setSelection(nextPosition);
                        oldCursorPosition = nextPosition;
                    }
                }
            } else {
                oldCursorPosition = formattedText.length() - 1;
            }
            
        }
        
        /**
         * Combines Object's toString of the watcher with the SimpleDateFormat's own text.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder(100);
            builder.append("EnterDateWatcher");
            builder.append("{\n");
            builder.append("super=");
            builder.append(super.toString());
            builder.append(",\n");
            builder.append("sdf=");
            builder.append(sdf);
            builder.append('}');
            return builder.toString();
        }      
    }
}
