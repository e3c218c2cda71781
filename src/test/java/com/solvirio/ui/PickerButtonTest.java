/*
 * Robolectric tests that click each picker button in a bare activity and drive the dialog it
 * opens, found as the latest shown dialog. Each test confirms the dialog and checks the text the
 * button then shows. The last test checks that a scene intent keeps its action. Every test ends in
 * TestApp.reset, so app singletons do not leak into the next one.
 */
package com.solvirio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.util.AttributeSet;

import com.michaelnovakjr.numberpicker.NumberPicker;

import de.ralbetra.homeserver.TestApp;
import de.ralbetra.homeserver.android.R;
import de.ralbetra.homeserver.intents.HomeServerCommandSceneIntent;
import de.ralbetra.homeserver.model.SceneAction;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The library's picker buttons, in an activity as a layout would place them. */
@RunWith(RobolectricTestRunner.class)
public class PickerButtonTest {

    @After
    public void reset() {
        TestApp.reset();
    }

    private static Activity activity() {
        // setup takes the activity through create, start and resume, so views can be set and
        // dialogs shown.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void numberPickerStepsWithinItsRangeAndSetsTheButton() {
        Activity activity = activity();
        // The picker gets a range of 1 to 3 from layout attributes, as inflation would pass them.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.minValue, "1").addAttribute(R.attr.maxValue, "3").build();
        NumberPickerButton button = new NumberPickerButton(activity, attrs);
        activity.setContentView(button);
        // Before any choice the button shows 0, below the range.
        assertEquals("0", button.getText().toString());

        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) TestApp.views(dialog.getWindow().getDecorView(), v -> v instanceof NumberPicker).get(0);
        // The opened picker starts at the range minimum, not at the button's 0.
        assertEquals(1, picker.getCurrent());
        TestApp.find(picker, "+").performClick();
        TestApp.find(picker, "+").performClick();
        TestApp.find(picker, "+").performClick();
        // Three steps up from 1 end at 3, so the picker stops at the maximum instead of wrapping
        // to 1.
        assertEquals(3, picker.getCurrent());
        TestApp.find(picker, "-").performClick();
        // After one step down to 2, the confirm is followed by idle, which runs posted work so the
        // button text is updated before the check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals("2", button.getText().toString());
    }

    @Test
    public void dateAndTimeButtonsTakeTheChosenDateAndTime() {
        Activity activity = activity();
        DatePickerButton date = new DatePickerButton(activity, null);
        date.performClick();
        DatePickerDialog dateDialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from 0, so MARCH is used rather than a literal.
        dateDialog.updateDate(2024, Calendar.MARCH, 5);
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        Calendar expected = Calendar.getInstance();
        expected.set(2024, Calendar.MARCH, 5);
        // The expected text uses the JVM's default locale short format, so the check follows
        // whatever locale the test runs in.
        assertEquals(java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT).format(expected.getTime()), date.getText().toString());

        TimePickerButton time = new TimePickerButton(activity, null);
        time.performClick();
        TimePickerDialog timeDialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timeDialog.updateTime(7, 45);
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // The reused calendar still holds the chosen date, but the short time format shows only
        // hour and minute.
        expected.set(Calendar.HOUR_OF_DAY, 7);
        expected.set(Calendar.MINUTE, 45);
        assertEquals(java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(expected.getTime()), time.getText().toString());
        // valueChanged is set once a time has been confirmed.
        assertTrue(time.valueChanged);
    }

    @Test
    public void sceneIntentCarriesItsAction() {
        HomeServerCommandSceneIntent intent = new HomeServerCommandSceneIntent(1L, 7, SceneAction.RECALL);
        // The action given to the constructor is read back from the intent through the static
        // getter.
        assertEquals(SceneAction.RECALL, HomeServerCommandSceneIntent.getSceneAction(intent));
    }
}
