/*
 * Reads Constants from the config asset that ships with the app and from a one-line stream. The
 * first test pins the expiry settings, keeps test profiles off and expects a license URL with the
 * content scheme. The second shows that a required numeric entry that is absent makes the
 * constructor throw NumberFormatException.
 */
package de.ralbetra.homeserver.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConstantsTest {

    private static InputStream shippedConfig() throws IOException {
        // Opens the asset through the Robolectric application's AssetManager; the stream goes
        // straight into the Constants constructor.
        return RuntimeEnvironment.getApplication().getAssets().open("config-current/homeserver.config");
    }

    @Test
    public void shippedConfigKeepsTheTrialCheckOn() throws IOException {
        Constants constants = new Constants(shippedConfig());
        assertTrue(constants.EXPIRATION_DATE_ENABLED);
        assertEquals("2020-06-30", constants.EXPIRATION_DATE);
        assertFalse(constants.CREATE_TEST_PROFILES);
        assertEquals("content", constants.LICENSE_URL.getScheme());
    }

    @Test(expected = NumberFormatException.class)
    public void missingNumberIsRefused() throws IOException {
        // The stream holds only a boolean entry. The expected NumberFormatException comes from a
        // number the constructor needs and does not find.
        new Constants(new ByteArrayInputStream("FORCE_DOWNLOAD=true\n".getBytes(StandardCharsets.ISO_8859_1)));
    }
}
