/*
 * Backs up shared preferences, every file under the files directory and every database by
 * registering one helper per item just before each backup. Restore writes the raw entity bytes
 * back itself. The helper key decides where restored data goes: a key beginning with pref maps to
 * shared_prefs, one beginning with file maps to the files directory, and anything else maps to
 * databases. Each restore target is checked to lie inside its directory before it is written.
 */
package de.ralbetra.homeserver.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HSBackupManager
    extends BackupAgentHelper
{

    /**
     * Numbers the file helpers in the order the files are found: file0, file1, and so on.
     */
    private int fileCounter = 0;

    @Override
    public void onCreate()
    {
    }

    /**
     * Walks the tree depth first and makes each path relative to the files directory; for example,
     * files directory /x/files and child /x/files/a/b.txt give /a/b.txt.
     */
    private void backupFilesDirectory(File file)
    {
        for(File child : file.listFiles())
        {
            if(child.isDirectory())
            {
                backupFilesDirectory(child);
            } else
            {
                addHelper("file" + Integer.toString(fileCounter), new FileBackupHelper(this, child.getAbsolutePath().replace(getFilesDir().getAbsolutePath(), "")));
                fileCounter++;
            }
        }
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException
    {
        File prefsDir = new File(getFilesDir() + "/../shared_prefs");
        String[] prefsFiles = prefsDir.list();
        for(int i = 0; i < prefsFiles.length; i++)
        {
            String prefsFile = prefsFiles[i];
            // Helper names are preference file names without .xml, so settings.xml becomes
            // settings; the keys are pref0, pref1 and so on by list position.
            addHelper("pref" + Integer.toString(i), new SharedPreferencesBackupHelper(this, prefsFile.replace(".xml", "")));
        }

        backupFilesDirectory(getFilesDir());

        for(String databsae : databaseList())
        {
            // Database helpers are keyed by the database name itself, which is why restore treats
            // every unmatched prefix as a database.
            addHelper(databsae, new DbBackupHelper(this, databsae));
        }
        // All helpers must be registered before this call, which runs them.
        super.onBackup(oldState, data, newState);
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException
    {
        File prefsDir = new File(getFilesDir() + "/../shared_prefs");
        prefsDir.mkdir();
        File dbsDir = new File(getFilesDir() + "/../databases");
        dbsDir.mkdir();
        while(data.readNextHeader())
        {
            String key = data.getKey();
            // BackupAgentHelper stores each entity key as the helper key, a colon, then the entity
            // name. This splits at the first colon: file3:/a/b.txt gives prefix file3 and name
            // /a/b.txt.
            int i = key.indexOf(':');
            if(i > 0)
            {

                String prefix = key.substring(0, i);
                String name = key.substring(i + 1);
                int size = data.getDataSize();
                // Read the entity's data from the data stream.
                byte[] buffer = new byte[size];
                data.readEntityData(buffer, 0, size);

                File file;
                File baseDir;
                if(prefix.startsWith("pref"))
                {
                    baseDir = prefsDir;
                    file = new File(prefsDir, name + ".xml");
                } else if(prefix.startsWith("file"))
                {
                    baseDir = getFilesDir();
                    // File names keep the leading separator from backup, so plain concatenation
                    // rebuilds the path.
                    file = new File(getFilesDir() + name);
                } else
                {
                    baseDir = dbsDir;
                    file = new File(dbsDir, name);
                }
                // Canonical paths resolve .. and links; an entry whose target lands outside its
                // base directory is skipped, and its data has already been consumed.
                if(!isInsideDirectory(baseDir, file))
                {
                    continue;
                }
                if(prefix.startsWith("file"))
                {
                    // Nested file paths may need parent directories that do not exist yet.
                    file.getParentFile().mkdirs();
                }
                // the first 16 bytes of each entity are skipped
                BufferedOutputStream oStream = new BufferedOutputStream(new FileOutputStream(file));
                oStream.write(buffer, 16, size - 16);
                oStream.flush();
                oStream.close();
            } else
            {
                // Keys with no colon, or with one at position zero, are skipped.
                data.skipEntityData();
            }
        }

        super.onRestore(data, appVersionCode, newState);
    }

    private static boolean isInsideDirectory(File baseDir, File file) throws IOException
    {
        // The trailing separator stops a sibling such as /x/files2 from matching the base
        // /x/files.
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }
}
