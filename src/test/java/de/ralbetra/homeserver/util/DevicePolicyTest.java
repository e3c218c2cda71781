/*
 * Checks DevicePolicy.isExpired first against the configured expiry date, which must count as
 * expired, then against a far-future date and against text that is not a date. Neither of the last
 * two may count as expired, and TestApp.reset runs after the test.
 */
package de.ralbetra.homeserver.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.ralbetra.homeserver.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The expiry rule of the trial check. */
@RunWith(RobolectricTestRunner.class)
public class DevicePolicyTest {

    @After
    public void reset() {
        TestApp.reset();
    }

    @Test
    public void pastDateIsExpiredAndFutureOrUnreadableIsNot() throws Exception {
        assertTrue(DevicePolicy.isExpired());
        TestApp.useConfig("EXPIRATION_DATE", "2999-12-31");
        assertFalse(DevicePolicy.isExpired());
        TestApp.useConfig("EXPIRATION_DATE", "end of June");
        assertFalse(DevicePolicy.isExpired());
    }
}
