/*
 * Backs up one database file by reaching from the files directory into the sibling databases
 * directory.
 */
package de.ralbetra.homeserver.backup;

import android.app.backup.FileBackupHelper;
import android.content.Context;

public class DbBackupHelper
    extends FileBackupHelper
{

    public DbBackupHelper(Context context, String dbName)
    {
        super(context, "../databases/" + dbName);
    }
}
