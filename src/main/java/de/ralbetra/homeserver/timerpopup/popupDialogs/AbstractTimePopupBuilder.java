package de.ralbetra.homeserver.timerpopup.popupDialogs;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import de.ralbetra.homeserver.util.Log;

public abstract class AbstractTimePopupBuilder {

    private static final String TAG = Log.getLogTag(AbstractTimePopupBuilder.class);

    /**
     * Variablen zur Unterscheidung, ob der Inhalt des Textfelds verändert wurde, weil das Hinzufügen und Entfernen einen weiteren
     * Listener-Aufruf bedingt
     */
    static String formattedText = "00:00";

    /**
     * Expects "HH:MM". Shorter text throws from substring, and non-digits throw
     * NumberFormatException, which is not caught here. Example: "23:59" is valid and "24:00" is
     * not.
     */
    public static boolean isValidTime(String currentText) {
        String strHours = currentText.substring(0, 2);
        String strMinutes = currentText.substring(3, 5);
        int iHours = Integer.parseInt(strHours);
        int iMinutes = Integer.parseInt(strMinutes);

        return ((iHours < 24) && (iMinutes < 60));
    }

    static class EnterDateWatcher extends RandomSettingsInputWatcher {

        /**
         * Cursorrichtung, in die der curser verschoben wird
         */
        enum CursorDirection {
            CURSOR_MOVED_RIGHT,
            CURSOR_MOVED_LEFT,
            CURSOR_DIDNT_MOVE
        }

        /**
         * Cursorposition aus dem vorherigen Durchlauf, anfangs -1. Achtung: 0-basierte Positionierung
         */
        private int oldCursorPosition = -1;

        /**
         * Maps the cursor after the typed character to a field. Cursor 0..2 edits the hours, 3
         * (just after the colon) changes nothing and 4..5 edits the minutes. Example: cursor 4
         * writes the first minute digit.
         */
        public static String getFormatedDateInputText(String changedString, String currentText, int cursorPosition)
                throws IllegalArgumentException {
            char c;
            String strHours;
            String strMinutes;
            String tmpHours;
            String tmpMinutes;

            // if adding up to length 5, set last charAt relative to cursorPosition
            if (cursorPosition > 5) {
                cursorPosition = 5;
            }
            // Das neu eingegebene Zeichen steht direkt vor dem Cursor

            if (cursorPosition > 0) {
                // The new character sits just before the cursor. Cursor 0 falls back to the first
                // character.
                c = changedString.charAt(cursorPosition - 1);
            }
            else {
                c = changedString.charAt(0);
            }

            // Stunden- und Minutenbereich getrennt behandeln
            strHours = currentText.substring(0, 2);
            strMinutes = currentText.substring(3, 5);

            // Steht der Cursor im Stundenbereich
            if (cursorPosition < 3) {
                // Cursor 1 gives index 0 and cursor 2 gives index 1. Cursor 0 gives -1, which the
                // helper treats as the second digit.
                tmpHours = getHoursFromInputIfValid(strHours, c, cursorPosition - 1);
                tmpMinutes = strMinutes;
            }
            // Steht der Cursor im Minutenbereich
            else if ((cursorPosition > 3) && (cursorPosition < 6)) {
                tmpHours = strHours;
                tmpMinutes = getMinutesFromInputIfValid(strMinutes, c, cursorPosition - 4);
            }
            // Cursor hinter dem Doppelpunkt: nichts ändern
            else {
                tmpHours = strHours;
                tmpMinutes = strMinutes;

            }
            return tmpHours + ":" + tmpMinutes;
        }

        /**
         * The first hour digit may be 0..2. The second digit is not checked, so "29" passes here
         * and is left to isValidTime.
         */
        protected static String getHoursFromInputIfValid(String strHours, char c, int cursorPosition)
                throws IllegalArgumentException {
            String tmpHours;
            int iHours = Integer.parseInt("" + c);

            if (cursorPosition == 0) {
                if (iHours > 2) {
                    throw new IllegalArgumentException();
                }
                else {
                    tmpHours = "" + c + strHours.charAt(1);
                }
            }
            else {
                tmpHours = "" + strHours.charAt(0) + c;
            }
            return tmpHours;
        }

        /**
         * The first minute digit may be 0..5, which together with any second digit keeps the
         * minutes below 60.
         */
        protected static String getMinutesFromInputIfValid(String strMinutes, char c, int cursorPosition)
                throws IllegalArgumentException {
            String tmpMinutes;
            int iMinutes = Integer.parseInt("" + c);

            if (cursorPosition == 0) {
                if (iMinutes > 5) {
                    throw new IllegalArgumentException();
                }
                else {
                    tmpMinutes = "" + c + strMinutes.charAt(1);
                }
            }
            else {
                tmpMinutes = "" + strMinutes.charAt(0) + c;
            }
            return tmpMinutes;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Wird nicht benötigt
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            // Mache nur etwas, wenn sich der String durch Nutzereingabe
            // unterscheidet und nicht nur durch setText
            String changedString = editText.getText().toString();
            // Skips the repeat call caused by setTextKeepState, whose text already equals
            // formattedText.
            if (!changedString.equals(formattedText)) {
                /**
                 * Cursorposition, an der verändert wird. VORSICHT: Position ist 0-basiert!
                 */
                int cursorPosition = editText.getSelectionStart();
                try {
                    formattedText = getFormatedDateInputText(changedString, formattedText, cursorPosition);
                }
                // Sollte der Nutzer einen Fehler machen abfangen
                catch (IllegalArgumentException e) {
                    Log.e(TAG, "LOG01290:", e, new Object[0]);
                    editText.setSelection(editText.getSelectionStart() - 1);
                }
                editText.setTextKeepState(formattedText);
                /**
                 * Ermittle den Index, auf dem der Nutzer den Cursor platziert hat (Position im String, nicht physikalische
                 * position)
                 */
                cursorPosition = editText.getSelectionStart();
                // Equal positions count as moving right, the same rule as in the calendar watcher.
                CursorDirection cursorDirection = CursorDirection.CURSOR_DIDNT_MOVE;
                /**
                 * Bestimme die Richtung, in die der Cursor bewegt wurde
                 */
                if (editText.getSelectionStart() < oldCursorPosition) {
                    cursorDirection = CursorDirection.CURSOR_MOVED_LEFT;
                }
                else {
                    cursorDirection = CursorDirection.CURSOR_MOVED_RIGHT;
                }

                /**
                 * Berechne die Position, auf die der Cursor springen soll
                 */
                int nextPosition = cursorPosition;
                if (cursorDirection == CursorDirection.CURSOR_MOVED_RIGHT) {
                    if (cursorPosition < (formattedText.length() - 1)) {
                        nextPosition = cursorPosition + 1;
                    }
                    else {
                        nextPosition = (formattedText.length() - 1);
                    }

                }
                else if (cursorDirection == CursorDirection.CURSOR_MOVED_LEFT) {
                    if (cursorPosition > 0) {
                        nextPosition = cursorPosition - 1;
                    }
                    else {
                        nextPosition = 0;
                    }
                }

                /*
                 * Steht der Cursor vor dem Doppelpunkt, wird er in Bewegungsrichtung
                 * eine Stelle weiter gesetzt, sodass der Doppelpunkt übersprungen wird.
                 */
                if ((cursorPosition < formattedText.length()) && (formattedText.charAt(cursorPosition) == ':')
                    && (cursorDirection == CursorDirection.CURSOR_MOVED_RIGHT)) {
                    editText.setSelection(nextPosition);
                    oldCursorPosition = nextPosition;
                }
                else if ((cursorPosition < formattedText.length())
                         && (formattedText.charAt(cursorPosition) == ':')
                         && (cursorDirection == CursorDirection.CURSOR_MOVED_LEFT)) {
                    editText.setSelection(nextPosition);
                    oldCursorPosition = nextPosition;
                }
                else {
                    // set the current cursor position for determining the cursor direction in the
                    // next run
                    oldCursorPosition = cursorPosition;
                }

                /**
                 * Setze Status des Dialog-Buttons dem Eingabestring entsprechend
                 */

                if (isValidTime(editText.getText().toString())) {
                    alertDialog.getButton(-1).setEnabled(true);
                }
                else {
                    alertDialog.getButton(-1).setEnabled(false);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Wird nicht benötigt
        }

    }

    /**
     * Shared holder for the dialog and field. Both setters must be called before afterTextChanged
     * runs, because it uses both without checks.
     */
    static abstract class RandomSettingsInputWatcher implements TextWatcher
    {
        protected AlertDialog alertDialog = null;
        protected EditText editText = null;

        public void setAlertDialog(AlertDialog alertDialog) {
            this.alertDialog = alertDialog;

        }

        public void setEditText(EditText editText) {
            this.editText = editText;
        }
    }
}
