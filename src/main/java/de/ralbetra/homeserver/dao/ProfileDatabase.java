package de.ralbetra.homeserver.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.ralbetra.homeserver.dao.gridgui.UniversalDao;
import de.ralbetra.homeserver.manager.DatabaseManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.util.HomeServerContext;
import de.ralbetra.homeserver.util.Log;

/**
 * This class is responsible for managing the profile databases.
 * 
 */
public class ProfileDatabase extends SQLiteOpenHelper
{
    /** Tag for logging. */
    @SuppressWarnings( { "unused", "hiding" } )
    private static final String TAG = Log.getLogTag(ProfileDatabase.class);

    // ---------------------------------------------------------------------------

    public static UniversalDao getProfileDao()
    {
        return ManagerFactory.getDatabaseManager().getProfileDao();
    }

    // ---------------------------------------------------------------------------

    /**
     * Indicates whether the database is empty or not.
     */
    private boolean isEmpty;

    /**
     * Constructor.
     * 
     * @param projectId Id of the project
     */
    public ProfileDatabase(int projectId)
    {
        // Every project has its own file, for example project 7 opens "profile7.db". The schema
        // version is fixed at 4.
        super(HomeServerContext.getInstance(), "profile" + projectId + ".db", null, 4);

        // The argument is appended to the format string instead of being passed to it.
        Log.d(TAG, "+ ProfileDatabase\n> profileId   = %1$s" + projectId);
        this.isEmpty = false;
        Log.d(TAG, "- ProfileDatabase");
    }

    // ---------------------------------------------------------------------------

    /**
     * The indicating the emptiness of this database.
     * <p>
     * A database can either be newly created or already upgraded. If it had been created, then this
     * flag will be <code>true</code>, otherwise, it will be <code>false</code>.
     * 
     * @return <code>true</code> if this database was created when opening it, <code>false</code>
     *         otherwise.
     */
    public boolean isEmpty()
    {
        return this.isEmpty;
    }

    // ---------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     * 
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     * @see SystemDatabase#onCreate(SQLiteDatabase)
     */
    @Override
    public void onCreate(final SQLiteDatabase db)
    {
        Log.d(TAG, "+ onCreate\n> db         = %1$s" + db);

        UniversalDao dao = getProfileDao();
        // Each model table is dropped before it is created, so a rebuild starts from empty tables.
        for (Class model : DatabaseManager.ALL_PROFILE_MODELS) {
            dao.drop(db, model);
            dao.create(db, model);
        }

        // isEmpty only turns true once onCreate has run, which happens when the database is first
        // opened, not in the constructor.
        this.isEmpty = true;

        Log.d(TAG, "- onCreate");
    }
    // ---------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     * 
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase,
     *      int, int)
     * @see SystemDatabase#onUpgrade(SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
    {
        Log.d(TAG, "+ onUpgrade\n> db         = %1$s\n> oldVersion = %2$d\n> newVersion = %3$d",
              db,
              oldVersion,
              newVersion);

        // Version numbers are not passed on; each model's upgrade has to decide on its own what to
        // change.
        UniversalDao dao = getProfileDao();
        for (Class model : DatabaseManager.ALL_PROFILE_MODELS) {
            dao.upgrade(db, model);
        }

        Log.d(TAG, "- onUpgrade");
    }

    // ---------------------------------------------------------------------------
    // --- NON-CLASS @Override METHODS -------------------------------------------
    // ---------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return "ProfileDatabase{\n" + "super=" + super.toString() + ",\nisEmpty=" + this.isEmpty +
               "}";
    }
}
