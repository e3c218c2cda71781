/*
 * Shared logic for dialogs that edit a fixed-width date text in place. The watcher reacts to each
 * edit by taking the typed character and passing it, with its index inside the day, month or year
 * field, to the validators here. It then writes back a rebuilt string of unchanged layout. The
 * static formattedText holds the last accepted text and is shared by all builders and watchers of
 * both subclasses, and constructing any builder resets it to the subclass default.
 */
package de.ralbetra.homeserver.timerpopup.popupDialogs;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import de.ralbetra.homeserver.util.Log;

public abstract class AbstractCalendarPopupBuilder {

    private static final String TAG = Log.getLogTag(AbstractCalendarPopupBuilder.class);

    /**
     * Variablen zur Unterscheidung, ob der Inhalt des Textfelds verändert wurde,
     * weil das Hinzufügen und Entfernen einen weiteren Listener-Aufruf bedingt
     */
    static String formattedText;
    public static enum CursorDirection {
        CURSOR_MOVED_RIGHT, CURSOR_MOVED_LEFT, CURSOR_DIDNT_MOVE
    };

    public AbstractCalendarPopupBuilder() {
        formattedText = getDefaultFormattedText();
    }

    abstract String getDefaultFormattedText();

    /**
     * Returns the two-character day after putting c at index cursorPosition of the current day, so
     * day "05" with '2' at 0 gives "25" and at 1 gives "02". Only the first position is parsed and
     * checked. A non-digit there makes parseInt throw NumberFormatException, a subclass of
     * IllegalArgumentException, so afterTextChanged treats it as rejected. Any index other than 0,
     * including -1, takes the second-digit branch.
     */
    protected String getDayFromInputIfValid(String formattedDate, char c, int cursorPosition)
            throws NumberFormatException, IllegalArgumentException {
        String tmpDay;
        if (cursorPosition == 0) {
            // Abfrage, ob gültiges Datum
            int iDay = Integer.parseInt("" + c);
            String strDay;
            // first digit > 3 is not a valid day
            if (iDay > 3) {
                throw new IllegalArgumentException("Not a valid day-date");
            }
            else {
                strDay = "" + c + formattedDate.charAt(1);
            }
            tmpDay = strDay;
        }
        else {
            tmpDay = "" + formattedDate.charAt(0) + c;
        }
        return tmpDay;
    }

    /**
     * Here c is parsed at both positions. At index 1 the month is rejected when the stored first
     * digit is not 0 and c exceeds 2, so "1" plus '3' throws while "0" plus '9' gives "09".
     */
    protected String getMonthFromInputIfValid(String formattedDate, char c, int cursorPosition)
            throws IllegalArgumentException, NumberFormatException {
        String tmpMonth;
        int iMonth = Integer.parseInt("" + c);

        if (cursorPosition == 0) {
            // if month > 19 not valid
            if (iMonth > 1) {
                throw new IllegalArgumentException("Not a valid month-date");
            }
            else {
                tmpMonth = "" + c + formattedDate.charAt(1);
            }
        }
        else {
            int iMonthPart2 = Integer.parseInt("" + formattedDate.charAt(0));
            if ((iMonthPart2 > 0) && (iMonth > 2)) {
                throw new IllegalArgumentException("Not a valid month-date");
            }
            else {
                tmpMonth = "" + formattedDate.charAt(0) + c;
            }
        }
        return tmpMonth;
    }

    /**
     * Years are not checked: c replaces the first character at index 0 and the second at any other
     * index.
     */
    protected String getYearFromInputIfValid(String formattedDate, char c, int cursorPosition) {
        String tmpYear;
        if (cursorPosition == 0) {
            tmpYear = "" + c + formattedDate.charAt(1);
        }
        else {
            tmpYear = "" + formattedDate.charAt(0) + c;
        }
        return tmpYear;
    }

    /**
     * Subclasses supply the formatting, the validity test and the cursor jump, while
     * afterTextChanged fixes their order. The dialog and the EditText must both be set before the
     * first edit.
     */
    abstract static class DateTextWatcher implements TextWatcher {

        /**
         * Starts at -1, so the first edit always counts as a move to the right; subclasses update
         * it in moveCursorToNextPosition.
         */
        int oldCursorPosition = -1;
        protected AlertDialog alertDialog = null;
        protected EditText editText = null;

        abstract String getFormatedDateInputText(String newSequence, String currentText, int cursorStart);

        abstract boolean isValidDate(String date);

        abstract void moveCursorToNextPosition(int cursorStart, CursorDirection cursorDirection, int nextPosition);

        /**
         * Yields left only when the cursor is before the remembered position and right otherwise,
         * even for an unchanged position.
         */
        CursorDirection getCursorDirection(int cursorStart) {
            // Bestimme die Richtung, in die der Cursor bewegt wurde
            CursorDirection cursorDirection = CursorDirection.CURSOR_DIDNT_MOVE;
            if (cursorStart < oldCursorPosition)
                cursorDirection = CursorDirection.CURSOR_MOVED_LEFT;
            else {
                cursorDirection = CursorDirection.CURSOR_MOVED_RIGHT;
            }
            return cursorDirection;
        }

        /**
         * Steps one place, clamped to 0 and to the last index, so on an 8-character text cursor 7
         * moving right stays at 7.
         */
        int getNextPosition(CursorDirection cursorDirection, int cursorStart, String textstring) {
            // Berechne die Position, auf die der Cursor springen soll
            int nextPosition = cursorStart;
            if (cursorDirection == CursorDirection.CURSOR_MOVED_RIGHT) {
                if (cursorStart < (textstring.length() - 1)) {
                    nextPosition = cursorStart + 1;
                }
                else {
                    nextPosition = (textstring.length() - 1);
                }
            }
            else if (cursorDirection == CursorDirection.CURSOR_MOVED_LEFT) {
                if (cursorStart > 0) {
                    nextPosition = cursorStart - 1;
                }
                else {
                    nextPosition = 0;
                }
            }
            return nextPosition;
        }

        void setOkButtonStateForCurrentText(String currentText) {
            // Setzt den Status des Ok-Knopfs
            if (isValidDate(currentText)) {
                // -1 is DialogInterface.BUTTON_POSITIVE, the OK button.
                alertDialog.getButton(-1).setEnabled(true);
            }
            else {
                alertDialog.getButton(-1).setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Wird nicht benötigt.
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Wird nicht benötigt.
        }

        @Override
        public void afterTextChanged(Editable s) {
            String changedString = editText.getText().toString();
            // setTextKeepState below fires this watcher again; the text then equals formattedText,
            // so the nested call only refreshes the OK button.
            if (!changedString.equals(formattedText)) {
                /**
                 * Cursorposition, an der verändert wird. VORSICHT: Position ist 0-basiert!
                 */
                int cursorPosition = editText.getSelectionStart();
                try {
                    formattedText = getFormatedDateInputText(changedString, formattedText, cursorPosition);
                }
                // Ungültige Eingabe: Cursor zurücksetzen
                catch (IllegalArgumentException e) {
                    // A rejected character leaves formattedText unchanged, so the reset below
                    // removes it. For example, '4' typed as the first day digit fails because 4 >
                    // 3.
                    Log.e(TAG, "LOG01280:", e, new Object[0]);
                    editText.setSelection(editText.getSelectionStart() - 1); // move cursor back
                }

                /**
                 * Setze den String
                 */
                editText.setTextKeepState(formattedText);
                cursorPosition = editText.getSelectionStart();
                /**
                 * Bestimme die Richtung, in die der Cursor bewegt wurde
                 */
                CursorDirection cursorDirection = getCursorDirection(cursorPosition);

                /**
                 * Berechne die Position, auf die der Cursor springen soll
                 */
                int nextPosition = getNextPosition(cursorDirection, cursorPosition, formattedText);

                /**
                 * Setze den Cursor auf die gefundene Position
                 */
                moveCursorToNextPosition(cursorPosition, cursorDirection, nextPosition);
            }
            // Setze Status des Dialog-Buttons dem Eingabestring entsprechend
            setOkButtonStateForCurrentText(formattedText);
        }

		public void setAlertDialog(AlertDialog alertDialog) {
			this.alertDialog = alertDialog;

		}

		public void setEditText(EditText editText) {
			this.editText = editText;
		}
    }
}
