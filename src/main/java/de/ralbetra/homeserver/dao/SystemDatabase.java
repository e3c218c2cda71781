package de.ralbetra.homeserver.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.ralbetra.homeserver.util.HomeServerContext;
import de.ralbetra.homeserver.util.Log;

/**
 * Opens helper for "system.db", which holds the Profile table managed by ProfileDao.
 */
public class SystemDatabase extends SQLiteOpenHelper
{

    /** Tag for logging. */
    @SuppressWarnings( { "unused", "hiding" } )
    private static final String TAG = Log.getLogTag(SystemDatabase.class);
    // ---------------------------------------------------------------------------

    /** Database version. */

    private static final int VERSION = 2;

    /** Database file name. */
    private static final String FILE_NAME = "system.db";

    public SystemDatabase()
    {
        super(HomeServerContext.getInstance(), FILE_NAME, null, VERSION);

    }

    /**
     * Creates completely new DB tables for a first time using this DB.
     * <p>
     * Called whenever {@link #getWritableDatabase()} "finds" that no database exists. This new
     * database is on version {@link #VERSION} then.
     * 
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(final SQLiteDatabase db)
    {
        Log.d(TAG, "+ onCreate\n> db         = %1$s" + db);

        // New tables for each DAO have to be created here, as this is the only create hook for
        // this file.
        ProfileDao.onCreate(db);

        Log.d(TAG, "- onCreate");
    }
    // ---------------------------------------------------------------------------

    /**
     * Upgrade the DB tables.
     * <p>
     * Called iff {@link #getWritableDatabase()} "finds" a database on an older version than
     * {@link #VERSION}.
     * 
     * @param db Database to upgrade.
     * @param oldVersion Old database version. A positive integer.
     * @param newVersion New database version. A positive integer bigger than oldVersion.
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase,
     *      int, int)
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
    {
        Log.d(TAG, "+ onUpgrade\n> db         = %1$s\n> oldVersion = %2$d\n> newVersion = %3$d",
              db,
              oldVersion,
              newVersion);

        // Every DAO that owns a table in this file has to be upgraded here as well.
        ProfileDao.onUpgrade(db, oldVersion, newVersion);

        Log.d(TAG, "- onUpgrade");
    }
    // ---------------------------------------------------------------------------

}
