/*
 * Builds and shows a dialog for one date of two-digit day, month and year separated by dots, where
 * '*' in a field stands for a wildcard. showEnterDateDialog stores the initial text in the shared
 * formattedText. It then builds the dialog on the UI thread with an inner watcher and hands the
 * shown dialog to that watcher. Each edit goes through the watcher, which uses this builder's
 * overridden field validators. The OK handler splits formattedText into day, month and year for
 * the observer.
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

public class CalendarInputPopupBuilder extends AbstractCalendarPopupBuilder {

    static final String TAG = Log.getLogTag(CalendarInputPopupBuilder.class);


    @Override
    String getDefaultFormattedText() {
        return "00.00.00";
    }

    @Override
    protected String getDayFromInputIfValid(String formattedDate, char c, int cursorPosition) throws NumberFormatException, IllegalArgumentException {
        // A '*' turns the whole field into "**" whichever position it was typed at, and the day
        // limits are skipped for it.
        if(c == '*')
            return "**";
        return super.getDayFromInputIfValid(formattedDate, c, cursorPosition);
    }

    @Override
    protected String getMonthFromInputIfValid(String formattedDate, char c, int cursorPosition) throws IllegalArgumentException, NumberFormatException {
        if (c == '*')
            return "**";
        return super.getMonthFromInputIfValid(formattedDate, c, cursorPosition);
    }

    @Override
    protected String getYearFromInputIfValid(String formattedDate,
                                          char c, int cursorPosition) {
        if (c == '*')
            return "**";
        return super.getYearFromInputIfValid(formattedDate, c, cursorPosition);
    }

    /**
     * The EditText is filled before the watcher is attached, so the initial text does not reach
     * afterTextChanged while the watcher has no dialog yet.
     */
    static AlertDialog.Builder getAlertDialogBuilder(String title,
                                              final DateTextWatcher textWatcher,
                                              final DateDialogObserver observer)
    {
        // alertDialog with area for editing the date
        AlertDialog.Builder alert = new AlertDialog.Builder(HomeServerActivity.getInstance());
        alert.setTitle(title);
        final EditText editText = new EditText(HomeServerActivity.getInstance());
        // phone keypad, so that '*' can be entered as wildcard
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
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
                         * Erstelle die Strings mit den verwendeten Varibalen aus dem aktuellen String
                         */
                        String strDay;
                        String strMonth;
                        String strYear;

                        // Fields are cut at the fixed offsets 0, 3 and 6 of the shared
                        // formattedText, which the watcher rebuilds in that layout.
                        strDay = formattedText.substring(0, 2);
                        strMonth = formattedText.substring(3, 5);
                        strYear = formattedText.substring(6, 8);

                        TimerPopupDate simpleDate = new TimerPopupDate();

                        /** Wildcards übernehmen
                         */

                        if (strDay.contains("*"))
                            simpleDate.setDay(TimerPopupDate.WILDCARD);
                        else
                            simpleDate.setDay(Integer.parseInt(strDay));

                        // As with the day, any '*' in the field, even a single one such as "*5",
                        // yields a wildcard; otherwise the digits are parsed, so "09" gives 9.
                        if (strMonth.contains("*"))
                            simpleDate.setMonth(TimerPopupDate.WILDCARD);
                        else
                            simpleDate.setMonth(Integer.parseInt(strMonth));

                        if (strYear.contains("*"))
                            simpleDate.setYear(TimerPopupDate.WILDCARD);
                        else
                            simpleDate.setYear(Integer.parseInt(strYear));

                        observer.dateEntered(simpleDate);
                    } // end onClick(DialogInterface dialog, int whichButton)
                } // end new DialogInterface.OnClickListener()
        );
        // The cancel listener does nothing, so only OK reports to the observer.
        alert.setNegativeButton(
                ManagerFactory.getLanguageManager().getLocalization("#esc"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        return alert;
    }

    /**
     * formattedText is set on the calling thread before the UI-thread work, because
     * getAlertDialogBuilder fills the field from it. It must follow the "00.00.00" layout, since
     * every substring call uses fixed offsets.
     */
    public void showEnterDateDialog(final String title,
            String initialText, final DateDialogObserver observer) {
        CalendarInputPopupBuilder.formattedText = initialText;
        HomeServerActivity.getInstance()
                .runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EnterDateWatcher textWatcher = new EnterDateWatcher();
                        AlertDialog.Builder alert = getAlertDialogBuilder(title, textWatcher, observer);
                        final AlertDialog alertDialog = alert.show();
                        // disable OK button per default
                        alertDialog.getButton(-1).setEnabled(false);
                        // remap soft-input for dialog
                        alertDialog.getWindow()
                                .setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        // Handed over last, after the OK button was disabled; from now on each
                        // edit sets OK by isValidDate.
                        textWatcher.setAlertDialog(alertDialog);
                    }
                });

    }

    /**
     * Inner, non-static class, so the validators it calls are this builder's overrides and '*'
     * works in every field.
     */
    class EnterDateWatcher extends DateTextWatcher {

        /**
         * Only "00" as day or month fails, while "**", any year and combinations such as 31.02
         * pass.
         */
        @Override
        boolean isValidDate(String currentText) {
            /**
             * Tag und Monat dürfen nicht 00 sein
             */
            if (currentText.substring(0, 2).equals("00")
                    || currentText.substring(3, 5).equals("00"))
                    return false;
            else
                return true;
        }

        public EnterDateWatcher() {
        };

        /**
         * Takes the character just before the cursor as the typed one and routes it by cursor: 1-2
         * to the day, 4-5 to the month, 7-8 to the year. Example: "12.05.24" with '3' inserted
         * after the '1' becomes "132.05.24" with cursor 2. Then c is '3', the day index is 1 and
         * the result is "13.05.24". Cursor 3 or 6, just after a dot, changes nothing.
         */
        @Override
        String getFormatedDateInputText(String changedString, String currentText,
                int cursorPosition) throws IllegalArgumentException {

            char c;
            String strDay;
            String strMonth;
            String strYear;
            String tmpDay;
            String tmpMonth;
            String tmpYear;
            // if adding up to length 8, set last charAt relative to cursorPosition
            if (cursorPosition > 8) {
                cursorPosition = 8;
            }
            // Das neu eingegebene Zeichen steht direkt vor dem Cursor

            if (cursorPosition > 0) {
                c = changedString.charAt(cursorPosition - 1);
            } else {
                // At cursor 0 the first character is used and -1 reaches the day validator, which
                // takes its second-digit branch.
                c = changedString.charAt(0);
            }

            // Tag, Monat und Jahr getrennt behandeln
            strDay = currentText.substring(0, 2);
            strMonth = currentText.substring(3, 5);
            strYear = currentText.substring(6, 8);

            // Steht der Cursor im Tagesbereich
            if (cursorPosition < 3) {
                tmpDay = getDayFromInputIfValid(strDay, c, cursorPosition - 1);
                tmpMonth = strMonth;
                tmpYear = strYear;
            }
            // Steht der Cursor im Monatsbereich
            else if ((cursorPosition > 3) && (cursorPosition < 6)) {
                tmpDay = strDay;
                tmpMonth = getMonthFromInputIfValid(strMonth, c, cursorPosition - 4);
                tmpYear = strYear;
            }
            // Steht der Cursor im Jahresbereich
            else if (cursorPosition > 6) {
                tmpDay = strDay;
                tmpMonth = strMonth;
                tmpYear = getYearFromInputIfValid(strYear, c, cursorPosition - 7);
            }
            // Cursor direkt hinter einem Punkt: nichts ändern
            else {
                tmpDay = strDay;
                tmpMonth = strMonth;
                tmpYear = strYear;
            }

            strDay = tmpDay;
            strMonth = tmpMonth;
            strYear = tmpYear;

            return strDay + "." + strMonth + "." + strYear;
        }

        /**
         * Since the direction is only left or right, a cursor resting on a dot always jumps past
         * it. Example: after the second day digit the cursor is 2, on the dot, moving right, so it
         * goes to 3.
         */
        @Override
        void moveCursorToNextPosition(int cursorStart, CursorDirection cursorDirection,
                int nextPosition) {
            /**
             * Setze den Cursor auf die gefundene Position
             */
            if ((cursorStart < formattedText.length())
                    && (formattedText.charAt(cursorStart) == '.')
                    && (cursorDirection == CursorDirection.CURSOR_MOVED_RIGHT)) {
                editText.setSelection(nextPosition);
                oldCursorPosition = nextPosition;
            } else if ((cursorStart < formattedText.length())
                    && (formattedText.charAt(cursorStart) == '.')
                    && (cursorDirection == CursorDirection.CURSOR_MOVED_LEFT)) {
                editText.setSelection(nextPosition);
                oldCursorPosition = nextPosition;
            }
            else {
                // set the current cursor position for determining the cursor direction in the next
                // run
                oldCursorPosition = cursorStart;
            }

        }
    }
}
