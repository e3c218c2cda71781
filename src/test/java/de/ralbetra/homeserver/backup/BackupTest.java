/*
 * Checks that saving a profile signals the backup manager, and that the HSBackupManager agent
 * restores shared preferences and the system database from backup entities. The restore test saves
 * a profile, copies the database file, empties the profile table, and then feeds the agent three
 * entities: preferences, the database, and a file whose key climbs out of the files folder.
 */
package de.ralbetra.homeserver.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.backup.BackupDataInput;
import android.app.backup.BackupManager;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import de.ralbetra.homeserver.TestApp;
import de.ralbetra.homeserver.dao.ProfileDao;
import de.ralbetra.homeserver.dao.SystemDatabase;
import de.ralbetra.homeserver.manager.ManagerFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.ShadowBackupManager;

/** Backup of the settings, files and databases, and their restore into the app. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @After
    public void reset() {
        TestApp.reset();
    }

    /** An entity as the agent's helpers write it: a 16-byte header, then the file. */
    private static BackupDataEntity entity(String key, byte[] file) {
        // The first 16 bytes are left unwritten and the file follows them: a 3-byte file gives a
        // 19-byte entity with the file at offsets 16 to 18.
        byte[] data = new byte[16 + file.length];
        System.arraycopy(file, 0, data, 16, file.length);
        return BackupDataEntity.create(key, data);
    }

    @Test
    public void savingAProfileAsksForABackup() {
        TestApp.startHomeServerActivity();
        TestApp.saveProfile("Home", "127.0.0.1:80", "admin", "secret");
        ShadowBackupManager backup = Shadow.extract(new BackupManager(RuntimeEnvironment.getApplication()));
        // The shadow records whether dataChanged was requested, so this passes only if saving the
        // profile asked for a backup.
        assertTrue(backup.isDataChanged());
    }

    @Test
    public void restoreBringsBackProfilesAndSettingsAndStaysInTheAppsFolders() throws Exception {
        TestApp.startHomeServerActivity();
        TestApp.saveProfile("Home", "127.0.0.1:80", "admin", "secret");
        Context app = RuntimeEnvironment.getApplication();
        File systemDb = app.getDatabasePath("system.db");
        new SystemDatabase().close();
        byte[] savedDb = Files.readAllBytes(systemDb.toPath());
        // The preferences entity holds a single boolean, shakingEnabled set to true, so the
        // restore shows up against the default of false read below.
        byte[] prefs = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?><map><boolean name=\"shakingEnabled\" value=\"true\" /></map>"
                .getBytes(StandardCharsets.UTF_8);

        // a fresh app: no profiles
        new ProfileDao(new SystemDatabase()).deleteAll();
        assertTrue(ManagerFactory.getProfileManager().getAllProfiles().isEmpty());

        BackupDataInput input = BackupDataInputBuilder.newBuilder()
                .addEntity(entity("pref0:restored_prefs", prefs))
                .addEntity(entity("system.db:system.db", savedDb))
                .addEntity(entity("file0:/../../../escaped.txt", "x".getBytes(StandardCharsets.UTF_8)))
                .build();
        HSBackupManager agent = BackupAgentController.of(new HSBackupManager()).create().get();
        File state = File.createTempFile("state", null);
        // Version 1 and an empty temporary file are passed as the app version and the new-state
        // descriptor of the restore.
        agent.onRestore(input, 1, ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_READ_WRITE));

        assertEquals("Home", new ProfileDao(new SystemDatabase()).findAllProfiles().get(0).getName());
        assertTrue(app.getSharedPreferences("restored_prefs", Context.MODE_PRIVATE).getBoolean("shakingEnabled", false));
        // The canonical path resolves the dots, so this checks the real location above the files
        // folder, which must hold no escaped file.
        assertFalse(new File(app.getFilesDir(), "../../../escaped.txt").getCanonicalFile().exists());
    }
}
