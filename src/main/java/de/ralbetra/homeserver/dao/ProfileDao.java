/*
 * Maps Profile objects to one SQLite table of the system database: static onCreate and onUpgrade
 * build or alter the table when SystemDatabase calls them, and instance methods read and write
 * rows through the generic AbstractDao machinery. Reads go through findEntities, which queries the
 * columns from getAllColumns and hands each row to createEntity; writes go through persist, which
 * takes its values from getContentValues. The column names in SQL_CREATE, COLUMNS_ALL,
 * createEntity and getContentValues must stay in step, since each lists the same nine columns by
 * literal name.
 */
package de.ralbetra.homeserver.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import de.ralbetra.homeserver.model.Profile;
import de.ralbetra.homeserver.util.Log;

import java.util.LinkedList;
import java.util.List;

/**
 * Implement the DAO for {@link de.ralbetra.homeserver.model.Profile}.
 * 
 */
public final class ProfileDao extends AbstractDao<Profile>
{

  /** Tag for logging. */
  @SuppressWarnings( "hiding" )
  private static final String TAG = Log.getLogTag(ProfileDao.class);

  /**
   * The table is named after the simple name of the model class, so it is "Profile"; every SQL
   * string below quotes it.
   */
  private static final String TABLE_NAME = Profile.class.getSimpleName();

  /**
   * _id is an INTEGER PRIMARY KEY AUTOINCREMENT, so an insert that leaves _id out, as
   * getContentValues does for an entity with ID -1, gets a fresh key from SQLite.
   */
  private static final String SQL_CREATE = new StringBuilder() //
      .append("CREATE TABLE \"")
      .append(TABLE_NAME)
      .append("\"")
      .append("(\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT")
      .append(", \"name\" TEXT")
      .append(", \"address1\" TEXT")
      .append(", \"address2\" TEXT")
      .append(", \"address3\" TEXT")
      .append(", \"username\" TEXT")
      .append(", \"password\" TEXT")
      .append(", \"systemid\" TEXT")
      .append(", \"projectid\" TEXT")
      .append(" )")
      .toString();

  private static final String SQL_DROP = "DROP TABLE IF EXISTS \"" + TABLE_NAME + "\"";

  /**
   * Removes every row but keeps the table, unlike SQL_DROP.
   */
  private static final String SQL_DELETE_ALL = "DELETE FROM \"" + TABLE_NAME + "\"";

  /**
   * Consulted by onUpgrade in list order; each entry's statement runs only when its fromVersion is
   * above the old version.
   */
  private static final List<Alter_Statement> SQL_ALTER = new LinkedList<Alter_Statement>();

  private static final String[] COLUMNS_ALL = new String[] { //
  BaseColumns._ID, //
      "name", //
      "address1", //
      "address2", //
      "address3", //
      "username", //
      "password", //
      "systemid", //
      "projectid" //
  };

  /**
   * Callback for creating the DB table.
   * <p>
   * Drops any existing table and creates it anew.
   * 
   * @param db Database to create the table in.
   */
  public static void onCreate(final SQLiteDatabase db)
  {
    Log.d(TAG, "+ onCreate\n> db         = %1$s" + db);

    // Dropping first makes onCreate repeatable: an existing table and all its rows are replaced by
    // an empty one.
    db.execSQL(SQL_DROP);
    db.execSQL(SQL_CREATE);

    Log.d(TAG, "- onCreate");
  }

  /**
   * Callback for upgrading the DB table.
   * <p>
   * Executes all alteration statements whose version is newer than the old database version.
   * 
   * @param db Database to upgrade.
   * @param oldVersion Old database version. A positive integer.
   * @param newVersion New database version. A positive integer bigger than oldVersion.
   */
  public static void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
  {
    Log.d(TAG, "+ onUpgrade\n> db         = %1$s\n> oldVersion = %2$d\n> newVersion = %3$d", db,
          oldVersion, newVersion);

    if (newVersion > oldVersion) {
      for (Alter_Statement statement : SQL_ALTER) {
        // Example: upgrading from 1 to 2 runs entries with fromVersion 2 or higher and skips those
        // at 1; newVersion only gates the loop and does not bound which entries run.
        if (statement.fromVersion > oldVersion) {
          db.execSQL(statement.statement);
        }
      }
    }

    Log.d(TAG, "- onUpgrade");
  }

  /**
   * Create a DAO based on the given {@link SQLiteOpenHelper}.
   * 
   * @param openHelper Database to work on.
   */
  public ProfileDao(final SystemDatabase openHelper)
  {
    super(Profile.class, openHelper);
  }

  // ---------------------------------------------------------------------------
  // --- CRUD Methods ----------------------------------------------------------
  // ---------------------------------------------------------------------------

  /**
   * @see de.ralbetra.homeserver.dao.AbstractDao#createEntity(android.database.Cursor)
   */
  @Override
  protected Profile createEntity(final Cursor cursor)
  {
    // The base class sets the ID from the _id column; null means the instance could not be
    // created, and then no other column is read.
    Profile entity = super.createEntity(cursor);

    if (entity != null) {
      // Columns are looked up by name, so this needs a cursor queried with these names, as
      // findEntities does with getAllColumns.
      entity.setName(cursor.getString(cursor.getColumnIndex("name")));
      entity.setAddress1(cursor.getString(cursor.getColumnIndex("address1")));
      entity.setAddress2(cursor.getString(cursor.getColumnIndex("address2")));
      entity.setAddress3(cursor.getString(cursor.getColumnIndex("address3")));
      entity.setUsername(cursor.getString(cursor.getColumnIndex("username")));
      entity.setPassword(cursor.getString(cursor.getColumnIndex("password")));
      entity.setSystemId(cursor.getString(cursor.getColumnIndex("systemid")));
      entity.setProjectId(cursor.getString(cursor.getColumnIndex("projectid")));
    }
    return entity;
  }

  public void deleteAll()
  {
    this.sqLiteOpenHelper.getWritableDatabase().execSQL(SQL_DELETE_ALL);
  }

  public List<Profile> findAllProfiles()
  {
    // A null selection adds no WHERE clause, so all rows come back, ordered by _id.
    return findEntities(null);
  }

  public Profile findProfileById(final long projectId)
  {
    return findEntityById(projectId);
  }

  public List<Profile> findProfileByName(final String projectName)
  {
    // String.valueOf turns a null name into the text "null", and sqlEscapeString wraps the value
    // in single quotes with inner quotes doubled, so it is compared as a literal. Several rows can
    // share a name, hence a list.
    return findEntities("name=" + DatabaseUtils.sqlEscapeString(String.valueOf(projectName)));
  }

  /**
   * {@inheritDoc}
   * 
   * @see de.ralbetra.homeserver.dao.AbstractDao#getAllColumns()
   */
  @Override
  protected String[] getAllColumns()
  {
    // A copy, so a caller changing the array cannot alter COLUMNS_ALL.
    return COLUMNS_ALL.clone();
  }

  /**
   * {@inheritDoc}
   * 
   * @see de.ralbetra.homeserver.dao.AbstractDao#getContentValues(de.ralbetra.homeserver.model.Entity)
   */
  @Override
  protected ContentValues getContentValues(final Profile entity)
  {
    // The base values hold _id only for an ID above -1; persist adds it again for updates.
    ContentValues values = super.getContentValues(entity);

    values.put("name", entity.getName());
    values.put("address1", entity.getAddress1());
    values.put("address2", entity.getAddress2());
    values.put("address3", entity.getAddress3());
    values.put("username", entity.getUsername());
    values.put("password", entity.getPassword());
    values.put("systemid", entity.getSystemId());
    values.put("projectid", entity.getProjectId());

    return values;
  }
  // ---------------------------------------------------------------------------

  /**
   * {@inheritDoc}
   * 
   * @see de.ralbetra.homeserver.dao.AbstractDao#getTableName()
   */
  @Override
  protected String getTableName()
  {
    return TABLE_NAME;
  }
  // ---------------------------------------------------------------------------

  // ---------------------------------------------------------------------------
  // --- NORMAL SUBCLASS -------------------------------------------------------
  // ---------------------------------------------------------------------------

  /**
   * Simple class to represent an alteration statement for database entities.
   */
  private static final class Alter_Statement
  {
    int fromVersion;

    String statement;

    // ---------------------------------------------------------------------------
    // --- CLASS @Override METHODS -----------------------------------------------
    // ---------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
      return TAG + "{" + "super=" + super.toString() + "\n, fromVersion=" + this.fromVersion +
             "\n, statement=“" + this.statement + "”}";
    }
  }
}
