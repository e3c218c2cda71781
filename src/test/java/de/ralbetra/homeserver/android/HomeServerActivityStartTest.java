/*
 * Starts the main activity through the test app with no saved profile, checks which page the grid
 * shows first, then checks that back leads from Profiles to System; the test app is reset after
 * each test, so the controller's page does not carry over into the next test.
 */
package de.ralbetra.homeserver.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.ralbetra.homeserver.TestApp;
import de.ralbetra.homeserver.gridgui.adapter.ProfileListArrayAdapter;
import de.ralbetra.homeserver.gridgui.adapter.SystemPageArrayAdapter;
import de.ralbetra.homeserver.gridgui.engine.GridContentPresenter;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.model.PageType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HomeServerActivity_ started directly, behind the trial check. */
@RunWith(RobolectricTestRunner.class)
public class HomeServerActivityStartTest {

    @After
    public void reset() {
        TestApp.reset();
    }

    @Test
    public void withoutProfileShowsTheProfilesPageOverTheSystemPage() {
        TestApp.startHomeServerActivity();
        GridUiController controller = GridUiController.getInstance();
        assertEquals(PageType.Profiles, controller.displayedContent);
        // Both the controller's recorded page and the adapter actually set on the content list are
        // checked, so the two cannot disagree unnoticed.
        assertTrue(GridContentPresenter.getInstance().getContentListView().getAdapter() instanceof ProfileListArrayAdapter);

        controller.handleBackButton();
        // Idling runs the page change that was posted to the main looper before the second pair of
        // checks.
        TestApp.idle();
        assertEquals(PageType.System, controller.displayedContent);
        assertTrue(GridContentPresenter.getInstance().getContentListView().getAdapter() instanceof SystemPageArrayAdapter);
    }
}
