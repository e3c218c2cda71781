package de.ralbetra.homeserver.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.solvirio.Required;

import de.ralbetra.homeserver.model.Entity;
import de.ralbetra.homeserver.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Base DAO mapping one entity type to one table keyed by BaseColumns._ID; an ID of -1 marks an
 * entity that has not been persisted yet.
 */
public abstract class AbstractDao<Entity_Type extends Entity>
{

  /** Tag for logging. */
  @SuppressWarnings( { "unused", "hiding" } )
  private static final String TAG = Log.getLogTag(AbstractDao.class);
  // ---------------------------------------------------------------------------

  /** The entity class. */
  private final Class<Entity_Type> entityClass;

  /** The helper to open the database. */
  protected SQLiteOpenHelper sqLiteOpenHelper;
  // ---------------------------------------------------------------------------

  /**
   * Protected constructor - no instantiation possible bye client code.
   * 
   * @param entityClass must not be <code>null</code>.
   * @param openHelper must not be <code>null</code>.
   */
  protected AbstractDao(final Class<Entity_Type> entityClass, final SQLiteOpenHelper openHelper)
  {
    // Only entityClass is checked here; a null openHelper is stored as is and only fails once a
    // database method is called.
    Required.notNull(entityClass, "entityClass");

    this.entityClass = entityClass;
    this.sqLiteOpenHelper = openHelper;
  }
  // ---------------------------------------------------------------------------

  /**
   * Get the name of the table representing this entity.
   * 
   * @return The name of the table.
   */
  protected abstract String getTableName();

  /**
   * Get the names of all columns representing the attributes of this entity.
   * 
   * @return The names of all columns - must never return <code>null</code>.
   */
  protected abstract String[] getAllColumns();
  // ---------------------------------------------------------------------------

  /**
   * Delete the provided <b>persisted</b> entity from the database.
   * <p>
   * Note that this method WILL NOT attempt any check, if the provided entity is at all persisted!
   * Passing in an entity with an ID value NOT representing a persisted entity will make this method
   * delete nothing!
   * 
   * @param entity The entity to delete.
   * @return <code>true</code> if the entity has been deleted, <code>false</code> otherwise.
   */
  public boolean delete(final Entity_Type entity)
  {
    // Entities with ID -1 were never inserted, so no delete is issued and false is returned
    // without touching the database.
    if (entity.getId() != -1L) {
      // The ID is concatenated into the WHERE clause; being a long it needs no escaping. True only
      // if at least one row was removed.
      return (this.sqLiteOpenHelper.getWritableDatabase().delete(getTableName(),
                                                                 BaseColumns._ID + '=' +
                                                                     entity.getId(), null) > 0);
    }
    else {
      return false;
    }
  }
  // ---------------------------------------------------------------------------

  /**
   * Find the stored entities matching the given selection.
   * 
   * @param selection
   * @return The found entities, never <code>null</code>.
   */
  protected List<Entity_Type> findEntities(final String selection)
  {
    Log.d(TAG, "+ findEntities %1$s", selection);
    List<Entity_Type> entities = new ArrayList<Entity_Type>();
    // Rows come back in ascending _id order, so callers see insertion order for autoincrement
    // keys. A null selection returns every row.
    Cursor cursor =
        this.sqLiteOpenHelper.getWritableDatabase().query(getTableName(), getAllColumns(),
                                                          selection, null, null, null, "_id ASC");
    // On an empty result moveToFirst leaves the cursor after the last row, so the loop never runs
    // and an empty list is returned.
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      // createEntity may yield null when instantiation fails, so the list can contain null
      // elements.
      entities.add(createEntity(cursor));
      cursor.moveToNext();
    }
    // close the cursor
    cursor.close();
    Log.d(TAG, "- findEntities %1$s", entities);
    return entities;
  }

  /**
   * Find the stored entities with the given ID.
   * 
   * @param id
   * @return The found entity or <code>null</code>.
   */
  protected Entity_Type findEntityById(final long id)
  {
    Log.d(TAG, "+ findEntityById %1$l", id);
    // _ID is the primary key, so at most one row matches; an empty list means no entity with that
    // ID.
    List<Entity_Type> entities = findEntities(BaseColumns._ID + '=' + id);
    Entity_Type resultEntity = null;
    if (entities.size() > 0) {
      resultEntity = entities.get(0);
    }

    Log.d(TAG, "- findEntityById %1$s", resultEntity);
    return resultEntity;
  }

  // ---------------------------------------------------------------------------

  /**
   * Create the ContentValues representing the given entity.
   * 
   * @param entity The entity to create the ContentValues for.
   * @return The equivalent ContentValues - never <code>null</code>.
   */
  protected ContentValues getContentValues(final Entity_Type entity)
  {
    ContentValues values = new ContentValues();
    long id = entity.getId();
    // when creating a new entity, no ID is set and thus we can't take it from the DB
    if (id > -1L) {
      values.put(BaseColumns._ID, id);
    }
    return values;
  }

  /**
   * Create an entity from the current row of the given cursor.
   * 
   * @param cursor The cursor positioned on the row to read.
   * @return The created entity, or <code>null</code> if it could not be instantiated.
   */
  protected Entity_Type createEntity(final Cursor cursor)
  {

    Entity_Type result = null;
    try {
      // newInstance needs a public no-argument constructor on the entity class; otherwise the
      // error is logged and null returned.
      result = this.entityClass.newInstance();
      // for all entities, persisted or nor, an ID has to be set when reading the entity from the DB
      result.setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
    }
    catch (InstantiationException | IllegalAccessException exc) {
      Log.e(TAG, "LOG00280:", exc);
    }

    return result;
  }
  // ---------------------------------------------------------------------------

  /**
   * Persist the provided entity.
   * <p>
   * If the provided entity is not persisted yet (i.e. it has an ID of <code>-1</code>) then a new
   * entry to the database table is created and the returned entity has the same values as the
   * passed entity, <em>but</em> has an ID <em>other</em> than <code>-1</code> indicating that it is
   * being persisted now.
   * <p>
   * If the provided entity <em>is</em> already persisted (i.e. it has an ID <em>other</em> than
   * <code>-1</code>) then the corresponding database table entry is updated and the returned entity
   * is exactly the same as the passed entity.
   * 
   * @param entity The entity to persist.
   * @return The persisted entity, with its ID either being set (if it wasn't persisted before) or
   *         unchanged (if it already was).
   */
  public Entity_Type persist(final Entity_Type entity)
  {
    // Build the values before branching so both insert and update write the same subclass columns.
    ContentValues values = getContentValues(entity);
    SQLiteDatabase db = this.sqLiteOpenHelper.getWritableDatabase();
    if (entity.getId() == -1L) {
      // create a new entry, remember the ID and use the very same entity
      entity.setId(db.insert(getTableName(), null, values));
    }
    else {
      // update values in DB - the ID is set explicitly again
      values.put(BaseColumns._ID, entity.getId());
      // The return value is ignored; if no row has this ID nothing is written and the entity is
      // returned unchanged.
      db.update(getTableName(), values, BaseColumns._ID + '=' + entity.getId(), null);
    }
    return entity;
  }
  // ---------------------------------------------------------------------------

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
    return "AbstractDao{" +
           "\nsuper=" +
           super.toString() +
           ",\nentityClass=" +
           this.entityClass +
           ",\nsqLiteOpenHelper=" +
           this.sqLiteOpenHelper + '}';
  }
}
