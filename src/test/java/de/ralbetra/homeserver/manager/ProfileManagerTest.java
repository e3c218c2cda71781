/*
 * Tests ProfileManager against system.db through SystemDatabase. Saved profiles must be found
 * again by a separately built ProfileManager and looked up by name, duplicates included. Removing
 * a profile must also remove its folder and its default setting. The save helper follows the
 * manager's two-step save, in which the profile goes into tmpProfile before saveProfile stores it.
 * A last test checks the Utils table and column probes on the opened database.
 */
package de.ralbetra.homeserver.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.solvirio.database.Utils;

import de.ralbetra.homeserver.TestApp;
import de.ralbetra.homeserver.dao.ProfileDao;
import de.ralbetra.homeserver.dao.SystemDatabase;
import de.ralbetra.homeserver.model.Profile;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Profiles kept in system.db, through ProfileManager as the app calls it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileManagerTest {

    private ProfileManager profiles;

    @Before
    public void start() {
        TestApp.startHomeServerActivity();
        profiles = ManagerFactory.getProfileManager();
    }

    @After
    public void reset() {
        TestApp.reset();
    }

    /**
     * saveProfile takes no argument, so tmpProfile must be set first; the tmpProfile read back
     * afterwards carries the id the store assigned.
     */
    private Profile save(String name, String address) {
        Profile profile = new Profile();
        profile.setName(name);
        profile.setAddress1(address);
        profile.setUsername("user");
        profile.setPassword("secret");
        profiles.tmpProfile = profile;
        profiles.saveProfile();
        return profiles.tmpProfile;
    }

    @Test
    public void savedProfileIsFoundAgainAfterReopening() {
        Profile saved = save("Home", "127.0.0.1:8080");
        assertTrue(saved.getId() > 0);

        // The lookup goes through a separately built ProfileManager and SystemDatabase, so it does
        // not reuse the first manager's objects.
        ProfileManager reopened = new ProfileManager(ManagerFactory.getSettingsManager(), new ProfileDao(new SystemDatabase()));
        Profile found = reopened.findProfileById((int) saved.getId());
        assertEquals("Home", found.getName());
        assertEquals("127.0.0.1:8080", found.getAddress1());
        // Address 2 was never set, yet it reads back as an empty string, not null.
        assertEquals("", found.getAddress2());
        assertEquals("secret", found.getPassword());
        assertEquals(1, reopened.getAllProfiles().size());
    }

    @Test
    public void profilesWithTheSameNameAreFoundByName() {
        save("Home", "127.0.0.1:1");
        save("Home", "127.0.0.1:2");
        save("Office", "127.0.0.1:3");
        assertEquals(2, profiles.findProfileByName("Home").size());
        // A name containing an apostrophe must be handled by the lookup and simply find nothing.
        assertEquals(0, profiles.findProfileByName("it's").size());
    }

    @Test
    public void removingTheDefaultProfileRemovesItsFilesAndTheDefault() {
        Profile saved = save("Home", "127.0.0.1:1");
        profiles.setDefaultProfile(saved);
        ManagerFactory.getSettingsManager().useDefaultProfile(true);
        File folder = FileManager.getProfileDirectory(saved);
        // A quad subfolder is created, so the profile folder exists with content that removal must
        // delete.
        assertTrue(new File(folder, "quad").mkdirs());
        assertEquals(saved.getId(), profiles.getDefaultProfile().getId());
        assertTrue(ManagerFactory.getSettingsManager().useDefaultProfile());

        // removeProfile must report true, and afterwards the list is empty, the folder is gone and
        // getDefaultProfile returns null.
        assertTrue(profiles.removeProfile(saved));
        assertTrue(profiles.getAllProfiles().isEmpty());
        assertFalse(folder.exists());
        assertNull(profiles.getDefaultProfile());
    }

    @Test
    public void upgradeSeesTablesAndColumns() {
        SQLiteDatabase db = new SystemDatabase().getWritableDatabase();
        assertTrue(Utils.tableExist(db, "Profile"));
        assertTrue(Utils.columnExist(db, "Profile", "projectid"));
        // The Profile table has no usetls column, so columnExist must answer false rather than
        // fail.
        assertFalse(Utils.columnExist(db, "Profile", "usetls"));
        assertFalse(Utils.tableExist(db, "Missing"));
    }
}
