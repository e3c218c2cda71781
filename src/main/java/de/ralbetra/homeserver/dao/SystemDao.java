package de.ralbetra.homeserver.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.ralbetra.homeserver.enums.SdaProfileState;
import de.ralbetra.homeserver.model.BaseModel;
import de.ralbetra.homeserver.model.Profile;
import de.ralbetra.homeserver.util.LogUtil;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

/**
 * Data access object for the system settings of the smart home
 * system (e.g. uri of the home server etc.). Offers methods
 * for finding smart home systems by ID or name.
 *
 */
public final class SystemDao extends AbstractDao {

    /**
     * Read opens a readable database, Write a writable one; the constructor rejects a Write
     * instance whose database came back read-only.
     */
    public enum Mode {
        Read, Write,
    }

    private static final String TAG = LogUtil.getTag(SystemDao.class);

    /**
     * The table is named after the model class, so renaming Profile changes the table name and
     * orphans existing rows.
     */
    private static final String TABLE_NAME = Profile.class.getSimpleName();
    /**
     * Fresh installs get every column here; each column added later must also appear in MIGRATIONS
     * so upgraded databases match this schema.
     */
    private static final String CREATE_TABLE = //
            "CREATE TABLE \"" + TABLE_NAME + "\"" + //
                    "(\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, " + //
                    "\"name\" TEXT, " + //
                    "\"address1\" TEXT, " + //
                    "\"address2\" TEXT, " + //
                    "\"address3\" TEXT, " + //
                    "\"username\" TEXT, " + //
                    "\"password\" TEXT, " + //
                    "\"systemid\" TEXT, " + //
                    "\"projectid\" TEXT, " + //
                    "\"usergroupid\" BIGINT, " + //
                    "\"pushgroupkey\" TEXT, " + //
                    "\"pushpasswd\" TEXT, " + //
                    "\"pushstate\" INTEGER DEFAULT -1, " + //
                    "\"pushgroupname\" TEXT, " + //
                    "\"sdaprofilestate\" INTEGER, " + //
                    "\"sdashortid\" TEXT, " + //
                    "\"sdaactivationkey\" TEXT, " + //
                    "\"sdaauthkey\" TEXT, " + //
                    "\"usetls\" BOOLEAN, " + //
                    "\"terminalid\" BIGINT )";
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS \"" + TABLE_NAME + "\"";
    private static final String DELETE_ALL = "DELETE FROM \"" + TABLE_NAME + "\"";

    /**
     * Each entry runs when the stored version is below its fromVersion, so an upgrade from version
     * 3 runs the version 4 to 7 entries and skips the version 3 ones.
     */
    private static final List<Migration> MIGRATIONS;
    private static final String[] COLUMNS;

    static {
        MIGRATIONS = new LinkedList<>();
        MIGRATIONS.add(new Migration(3,
            "ALTER TABLE \"" + TABLE_NAME + "\" ADD \"pushgroupkey\" TEXT"));
        MIGRATIONS.add(new Migration(3,
            "ALTER TABLE \"" + TABLE_NAME + "\" ADD \"pushpasswd\" TEXT "));
        // This column is added without a type, so on upgraded databases it has no declared
        // affinity, unlike the INTEGER column in CREATE_TABLE.
        MIGRATIONS.add(new Migration(3,
            "ALTER TABLE \"" + TABLE_NAME + "\" ADD \"pushstate\" DEFAULT -1 "));
        MIGRATIONS.add(new Migration(3,
            "ALTER TABLE \"" + TABLE_NAME + "\" ADD \"pushgroupname\" TEXT "));
        MIGRATIONS.add(new Migration(4,
            "ALTER TABLE \"" + TABLE_NAME + "\" ADD \"sdaprofilestate\" INTEGER"));
        MIGRATIONS.add(new Migration(4,
            "ALTER TABLE \"" + TABLE_NAME + "\" ADD \"sdashortid\" TEXT"));
        MIGRATIONS.add(new Migration(4,
            "ALTER TABLE \"" + TABLE_NAME + "\" ADD \"sdaactivationkey\" TEXT "));
        MIGRATIONS.add(new Migration(4,
            "ALTER TABLE \"" + TABLE_NAME + "\" ADD \"sdaauthkey\" TEXT "));
        MIGRATIONS.add(new Migration(5,
            "ALTER TABLE \"" + TABLE_NAME + "\" ADD \"usetls\" BOOLEAN "));
        MIGRATIONS.add(new Migration(6,
            "ALTER TABLE \"" + TABLE_NAME + "\" ADD \"usergroupid\" BIGINT "));
        MIGRATIONS.add(new Migration(7,
            "ALTER TABLE \"" + TABLE_NAME + "\" ADD \"terminalid\" BIGINT "));

        // The order and names must match CREATE_TABLE and the keys used in toContentValues and
        // cursorToProfile.
        COLUMNS = new String[]{"_id", "name", "address1", "address2", "address3", "username", "password",
                "systemid", "projectid", "usergroupid", "pushgroupkey", "pushpasswd", "pushstate", "pushgroupname",
                "sdaprofilestate", "sdashortid", "sdaactivationkey", "sdaauthkey", "usetls", "terminalid"};
    }

    private final Mode mode;
    private final SQLiteOpenHelper helper;
    private final SQLiteDatabase database;

    /**
     * Constructs a new instance of this class and initializes the
     * {@link SQLiteDatabase} instance according to the given opening mode. As soon as
     * the object is not needed anymore clients should call the {@link #close()}
     * method on the object to make sure the database is correctly closed.
     *
     * @param mode
     *     The opening mode.
     *
     * @throws SQLException
     *     In case the database is not available.
     */
    public SystemDao(Mode mode) throws SQLException {
        super(Profile.class);

        this.mode = mode;
        this.helper = new SystemDbHelper();

        // Any mode other than Read, including null, opens the database for writing.
        if (mode == Mode.Read) {
            database = helper.getReadableDatabase();
        } else {
            database = helper.getWritableDatabase();
        }

        // Failing here stops an unusable instance from being built, so the other methods can rely
        // on an open database.
        if (database == null || !database.isOpen()) {
            throw new SQLException("Unable to open system database.");
        }

        // A writable request can still return a read-only database, so Write mode checks for it
        // explicitly.
        if (mode == Mode.Write && database.isReadOnly()) {
            throw new SQLException("Unable to open writeable system database.");
        }
    }

    /**
     * Drops and recreates the system table in the given {@link SQLiteDatabase}.
     *
     * @param database
     *     The {@link SQLiteDatabase} to create the table in.
     */
    public static void createTables(SQLiteDatabase database) throws SQLException {
        // Dropping first makes this call repeatable, and it deletes every stored profile.
        try {
            database.execSQL(DROP_TABLE);
            database.execSQL(CREATE_TABLE);
        } catch (android.database.SQLException e) {
            throw new SQLException("Unable to 'onCreate' in system database.", e);
        }
    }

    /**
     * Upgrades the system table from the given old version of the database
     * to the given new version of the database.
     *
     * @param database
     *     The {@link SQLiteDatabase} to upgrade the table in.
     * @param oldVersion
     *     The old version of the database.
     * @param newVersion
     *     The new version of the database.
     */
    public static void upgradeTables(SQLiteDatabase database, int oldVersion, int newVersion)
            throws SQLException {
        // A downgrade or an unchanged version runs nothing.
        if (newVersion > oldVersion) {
            // Entries run in list order, and newVersion only acts as a gate. A failure stops at
            // the failing statement and leaves earlier ones applied.
            for (Migration migration : MIGRATIONS) {
                if (migration.fromVersion > oldVersion) {
                    try {
                        database.execSQL(migration.statement);
                    } catch (android.database.SQLException e) {
                        throw new SQLException("Unable to 'onUpgrade' in system database.", e);
                    }
                }
            }
        }
    }

    /**
     * Converts a given {@link Profile} model to a {@link ContentValues} instance that
     * can be used for inserting / updating the {@link SQLiteDatabase}.
     *
     * @param model
     *     The model to convert into {@link ContentValues}.
     * @return the converted {@link ContentValues}.
     */
    protected ContentValues toContentValues(Profile model) {
        // The base class fills the shared fields; the profile fields are added on top of them.
        ContentValues values = super.toContentValues(model);
        values.put("name", model.getName());
        values.put("address1", model.getAddress1());
        values.put("address2", model.getAddress2());
        values.put("address3", model.getAddress3());
        values.put("username", model.getUsername());
        values.put("password", model.getPassword());
        values.put("systemid", model.getSystemId());
        values.put("projectid", model.getProjectId());
        values.put("usergroupid", model.getUserGroupId());
        values.put("pushgroupkey", model.getPushGroupKey());
        values.put("pushpasswd", model.getPushPassword());
        values.put("pushstate", model.getPushState());
        values.put("pushgroupname", model.getPushGroupName());
        // Calling getCode on a null state throws, so a profile must carry a state before it is
        // saved.
        values.put("sdaprofilestate", model.getSdaProfileState().getCode());
        values.put("sdashortid", model.getSdaShortId());
        values.put("sdaactivationkey", model.getSdaActivationKey());
        values.put("sdaauthkey", model.getSdaAuthKey());
        // The terminalid column is never written here, so inserts and updates leave it unchanged.
        values.put("usetls", model.isUseTls());
        return values;
    }

    @Override
    protected SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    protected BaseModel fromCursor(Cursor cursor) {
        return cursorToProfile(cursor);
    }

    @Override
    protected ContentValues toContentValues(BaseModel model) {
        return toContentValues((Profile) model);
    }

    /**
     * Finds a smart home system based on the given ID.
     *
     * @param id
     *     The ID of the smart home system.
     * @return the looked up smart home system.
     */
    public Profile findById(long id) throws SQLException {
        return (Profile) findModelById(id);
    }

    /**
     * Converts the current data of the {@link Cursor} to a {@link Profile} model.
     *
     * @param cursor
     *     The {@link Cursor} to convert to a {@link Profile}.
     * @return the converted {@link Profile}.
     */
    protected Profile cursorToProfile(Cursor cursor) {
        // A null from the base conversion is returned unchanged, without reading any columns.
        Profile profile = (Profile) super.fromCursor(cursor);
        if (profile != null) {
            profile.setName(cursor.getString(cursor.getColumnIndex("name")));
            profile.setAddress1(cursor.getString(cursor.getColumnIndex("address1")));
            profile.setAddress2(cursor.getString(cursor.getColumnIndex("address2")));
            profile.setAddress3(cursor.getString(cursor.getColumnIndex("address3")));
            profile.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            profile.setPassword(cursor.getString(cursor.getColumnIndex("password")));
            profile.setSystemId(cursor.getString(cursor.getColumnIndex("systemid")));
            profile.setProjectId(cursor.getString(cursor.getColumnIndex("projectid")));
            // SQLite NULL is read back as 0 for long and int columns.
            profile.setUserGroupId(cursor.getLong(cursor.getColumnIndex("usergroupid")));
            profile.setPushGroupKey(cursor.getString(cursor.getColumnIndex("pushgroupkey")));
            profile.setPushPassword(cursor.getString(cursor.getColumnIndex("pushpasswd")));
            profile.setPushState(cursor.getInt(cursor.getColumnIndex("pushstate")));
            profile.setPushGroupName(cursor.getString(cursor.getColumnIndex("pushgroupname")));
            // Unknown codes, and NULL read as 0, both map to NO_SDA_PROFILE.
            profile.setSdaProfileState(
                    SdaProfileState.fromCode(cursor.getInt(cursor.getColumnIndex("sdaprofilestate"))));
            profile.setSdaShortId(cursor.getString(cursor.getColumnIndex("sdashortid")));
            profile.setSdaActivationKey(cursor.getString(cursor.getColumnIndex("sdaactivationkey")));
            profile.setSdaAuthKey(cursor.getString(cursor.getColumnIndex("sdaauthkey")));
            // Any positive stored value counts as true; 0 or NULL counts as false.
            profile.setUseTls(cursor.getInt(cursor.getColumnIndex("usetls")) > 0);
        }
        return profile;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Finds smart home systems based on the given name.
     *
     * @param name
     *     The name of the smart home system.
     * @return the looked up smart home systems.
     */
    public List<Profile> findByName(String name) throws SQLException {
        // Double quotes are doubled so the name cannot leave the quoted token.
        return query("name=\"" + String.valueOf(name).replace("\"", "\"\"") + "\"");
    }

    @Override
    protected Mode getMode() {
        return mode;
    }

    @Override
    protected String[] getColumnNames() {
        // A copy is returned so callers cannot change the shared column list.
        return COLUMNS.clone();
    }

    public void close() throws SQLException {
        // Closing twice throws instead of doing nothing.
        if (!database.isOpen()) {
            throw new SQLException("Unable to 'close' already closed system database.");
        }
        helper.close();
    }

    public List<Profile> findAll() throws SQLException {
        // A null selection returns every row in the table.
        return query((String) null);
    }

    /**
     * Container for upgrading the database.
     */
    private static final class Migration {

        String statement;
        int fromVersion;

        private Migration(int fromVersion, String statement) {
            this.statement = statement;
            this.fromVersion = fromVersion;
        }

        @Override
        public String toString() {
            // The output uses the DAO's log tag, not the migration's class name.
            return TAG + "{" + //
                    "super=" + super.toString() + '\n' + //
                    ", fromVersion=" + fromVersion + '\n' + //
                    ", statement=“" + statement + '”' + '}';
        }
    }

}
