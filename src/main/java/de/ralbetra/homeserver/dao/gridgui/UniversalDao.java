/*
 * Maps the public fields of DbModel subclasses onto SQLite tables by reflection: it creates and
 * extends tables, reads rows back into objects and inserts whole object graphs. Each class's
 * simple name is its table, and each public field that is not static or transient becomes a quoted
 * column, except list fields, whose elements are stored as child rows linked back through parent,
 * parentClass, parentFieldName and order. Reads run through getObject, which recurses into
 * findObjectById for single references and into findObjectsByParent for lists. persist recurses
 * the other way, inserting referenced objects before the owner and list children after it.
 * Per-class field metadata is cached in five maps keyed by table name, and lookups by string id
 * share a per-table object cache on GridUiController, which the constructor resets.
 */
package de.ralbetra.homeserver.dao.gridgui;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvirio.Assumed;
import com.solvirio.database.Utils;

import de.ralbetra.homeserver.enums.Orientation;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.gridgui.model.ADesign;
import de.ralbetra.homeserver.gridgui.model.DbModel;
import de.ralbetra.homeserver.gridgui.model.GuiArea;
import de.ralbetra.homeserver.gridgui.model.GuiButton;
import de.ralbetra.homeserver.gridgui.model.GuiCell;
import de.ralbetra.homeserver.gridgui.model.GuiCellDynamic;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.GuiImage;
import de.ralbetra.homeserver.gridgui.model.GuiShape;
import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TODO handle orphaned dbobjects or those with lost parents
 */
public class UniversalDao {
	private static final String TAG = Log.getLogTag(UniversalDao.class);

	/**
	 * Captures the text between the first pair of double quotes; upgrade uses it to pull the
	 * column name out of a column fragment, e.g. "\"color\" TEXT , " gives color.
	 */
	private static final Pattern Extract_Column = Pattern.compile("\"(.*?)\"");
	/**
	 * Five parallel maps keyed by table name; cacheFields fills all of them from one getFields
	 * call, so index i in every array describes the same field, and persist relies on that.
	 */
	private final HashMap<String, boolean[]> fieldEnums;
	private final HashMap<String, String[]> fieldNames;
	private final HashMap<String, String[]> fieldTypes;
	private final HashMap<String, boolean[]> fieldTransient;
	private final HashMap<String, boolean[]> fieldStatic;
	private final SQLiteOpenHelper sqLiteOpenHelper;

	public UniversalDao(SQLiteOpenHelper sqLiteOpenHelper) {
		this.sqLiteOpenHelper = sqLiteOpenHelper;
		// Replaces the controller's shared object cache, so objects cached through an earlier dao
		// instance are no longer found after a new one is built.
		GridUiController.getInstance().dbCache = new HashMap<String, HashMap<String, DbModel>>();
		fieldEnums = new HashMap<String, boolean[]>();
		fieldNames = new HashMap<String, String[]>();
		fieldTypes = new HashMap<String, String[]>();
		fieldTransient = new HashMap<String, boolean[]>();
		fieldStatic = new HashMap<String, boolean[]>();
	}

	/**
	 * Puts each element at the list index given by its order, padding with nulls until that index
	 * exists. For example, order 2 in an empty list gives [null, null, e]. An element placed at
	 * an index that is already taken replaces what is there. Callers strip the padding
	 * nulls afterwards.
	 */
	private void addOrdered(List<DbModel> retval, Iterable<DbModel> elems) {
		for (DbModel e : elems) {
			while (retval.size() <= e.order)
				retval.add(null);
			retval.set(e.order, e);
		}
	}

	/**
	 * Records name, simple type name and the enum, transient and static flags of each public field
	 * under the table name. The getField* accessors call it lazily on their first miss.
	 */
	private void cacheFields(Class<? extends DbModel> dbObjectClass) {
		String[] names;
		String[] typesNames;
		final Field[] fields;
		fields = dbObjectClass.getFields();
		names = new String[fields.length];
		typesNames = new String[fields.length];
		final boolean[] isEnum = new boolean[fields.length];
		final boolean[] transients = new boolean[fields.length];
		final boolean[] isStatic = new boolean[fields.length];
		for (int i = 0; i < fields.length; i++) {
			names[i] = fields[i].getName();
			final Class<?> fieldClass = fields[i].getType();
			// Only the simple name is kept, so persist's switch matches on strings such as "int",
			// "Integer" or "List". Any type whose simple name is one of these falls into that
			// case, whatever its package.
			typesNames[i] = fieldClass.getSimpleName();
			isEnum[i] = fieldClass.isEnum();
			transients[i] = Modifier.isTransient(fields[i].getModifiers());
			isStatic[i] = Modifier.isStatic(fields[i].getModifiers());
		}
		fieldNames.put(tableName(dbObjectClass), names);
		fieldTypes.put(tableName(dbObjectClass), typesNames);
		fieldEnums.put(tableName(dbObjectClass), isEnum);
		fieldTransient.put(tableName(dbObjectClass), transients);
		fieldStatic.put(tableName(dbObjectClass), isStatic);
	}

	/**
	 * Runs the table creation only if the helper returned an open database, and closes that
	 * database afterwards. The two-argument overload works on a database the caller already holds
	 * and does not close it.
	 */
	public void create(Class<? extends DbModel> dbObjectClass) {
		final SQLiteDatabase database = sqLiteOpenHelper.getWritableDatabase();
		if (database.isOpen())
			create(database, dbObjectClass);
		database.close();
	}

	public void create(final SQLiteDatabase database, Class<? extends DbModel> dbObjectClass) {
		// _id is declared here as the autoincrementing key, and getCreateColumnSql returns nothing
		// for a field named _id in any case, so the column is not declared twice.
		String sql = "CREATE TABLE " + tableName(dbObjectClass) + "(\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, ";
		for (final Field current : dbObjectClass.getFields()) {
			sql += getCreateColumnSql(current);
		}
		// Every fragment ends in ", ", so the last two characters are cut off. With no mapped
		// fields, this removes the ", " after the _id definition and leaves a one-column table.
		sql = sql.substring(0, sql.length() - 2);
		sql += ")";
		database.execSQL(sql);
	}

	/**
	 * The simple name is used, so two DbModel classes with the same simple name in different
	 * packages share one table and one cache entry.
	 */
	private String tableName(Class<? extends DbModel> dbObjectClass) {
		return dbObjectClass.getSimpleName();
	}

	/**
	 * Brings an existing table up to the class by adding only the columns it lacks; existing
	 * columns are neither retyped nor dropped. A missing table is created whole.
	 */
	public void upgrade(SQLiteDatabase database, Class<? extends DbModel> dbObjectClass) {
		Log.d(TAG, "+ upgrade\n" + "> db            = %1$s\n" + "> dbObjectClass = %2$s", database, dbObjectClass);
		final String tableName = tableName(dbObjectClass);
		if (Utils.tableExist(database, tableName)) {
			for (final Field current : dbObjectClass.getFields()) {
				final String columnSql = getCreateColumnSql(current);
				Log.v(TAG, "> columnSql     = %1$s", columnSql);
				final Matcher matcher = Extract_Column.matcher(columnSql);
				// Skipped fields yield an empty fragment with no quote, so find() fails and
				// nothing is altered for them.
				if (matcher.find()) {
					final String columnName = matcher.group(1);
					// Strips the trailing ", " so the fragment, e.g. "\"color\" TEXT ", can follow
					// ADD in the ALTER statement.
					final String finalColumnSql = columnSql.substring(0, columnSql.length() - 2);
					Log.v(TAG, "> columnName    = %1$s", columnName);
					if (!Utils.columnExist(database, tableName, columnName))
						database.execSQL("ALTER TABLE \"" + tableName + "\" ADD " + finalColumnSql);
				}
			}
		} else {
			create(database, dbObjectClass);
		}
		Log.d(TAG, "- upgrade");
	}

	public void drop(Class<? extends DbModel> dbObjectClass) {
		final SQLiteDatabase database = sqLiteOpenHelper.getWritableDatabase();
		drop(database, dbObjectClass);
		database.close();
	}

	public void drop(final SQLiteDatabase database, Class<? extends DbModel> dbObjectClass) {
		database.execSQL("DROP TABLE IF EXISTS \"" + tableName(dbObjectClass) + "\"");
	}

	/**
	 * Same as the three-argument form with the cache enabled.
	 */
	public <Entity_Type extends DbModel> Entity_Type findObjectById(Class<Entity_Type> dbObjectClass, String id) {
		Log.d(TAG, "+ findObjectById\n" + "> dbObjectClass  = %1$s\n" + "> id             = %2$s", dbObjectClass, id);
		Entity_Type retval = findObjectById(dbObjectClass, id, true);
		Log.d(TAG, "- findObjectById\n" + "> retval         = %1$s", DbModel.debugInfo(retval));
		return retval;
	}

	@SuppressWarnings("unchecked")
	public <Entity_Type extends DbModel> Entity_Type findObjectById(Class<Entity_Type> dbObjectClass, String id,
			boolean cached) {
		// Matches the given string against a column named id, not the _id key. A null id returns
		// null without a query. A cache hit skips the database entirely, so rows changed after
		// caching are not seen through this path.
		Log.d(TAG, "+ findObjectById\n" + "> dbObjectClass  = %1$s\n" + "> id             = %2$S\n"
				+ "> cached         = %3$s", dbObjectClass, id, cached);
		HashMap<String, DbModel> tableCache = null;
		Entity_Type retval = null;
		if (id != null) {
			if (cached) {
				final GridUiController controller = GridUiController.getInstance();
				tableCache = controller.dbCache.get(tableName(dbObjectClass));
				if (tableCache == null) {
					tableCache = new HashMap<String, DbModel>();
					controller.dbCache.put(tableName(dbObjectClass), tableCache);
				}
				retval = (Entity_Type) tableCache.get(id);
			}
			if (retval == null) {
				final String[] dbValues = new String[] { id };
				final SQLiteDatabase database = sqLiteOpenHelper.getWritableDatabase();
				if (database.isOpen()) {
					final Cursor cursor = database.query(tableName(dbObjectClass), null, "id = ?", dbValues, null, null,
							null);
					// When no row matches, the cursor sits after the last row and getObject
					// returns null. Storing that null means the next call queries again.
					cursor.moveToFirst();
					retval = (Entity_Type) getObject(dbObjectClass, cursor);
					if (cached)
						tableCache.put(id, retval);
					cursor.close();
				}
			}
		}

		Log.d(TAG, "- findObjectById\n" + "> retval         = %1$s", DbModel.debugInfo(retval));
		return retval;
	}

	/**
	 * Looks up by the autoincrement _id and bypasses the cache. getObject uses it to resolve
	 * single DbModel references, so each load builds a fresh instance of the referenced object.
	 */
	@SuppressWarnings("unchecked")
	public <Entity_Type extends DbModel> Entity_Type findObjectById(Class<Entity_Type> dbObjectClass, long id) {
		Log.d(TAG, "+ findObjectById\n" + "> type    = %1$s\n" + "> _id     = %2$s", dbObjectClass, id);
		final String[] dbValues = new String[] { String.valueOf(id) };
		final SQLiteDatabase database = sqLiteOpenHelper.getWritableDatabase();
		final Cursor cursor = database.query(tableName(dbObjectClass), null, "_id = ?", dbValues, null, null, null);
		cursor.moveToFirst();
		final Entity_Type retval = (Entity_Type) getObject(dbObjectClass, cursor);
		cursor.close();
		Log.d(TAG, "- findObjectById\n" + "> retval         = %1$s", DbModel.debugInfo(retval));
		return retval;
	}

	/**
	 * Loads the child rows of one list field. All three link columns written by persist must
	 * match, and "order" is quoted because ORDER is an SQL keyword; rows come back in ascending
	 * order.
	 */
	private Iterable<DbModel> findObjectsByParent(Class<? extends DbModel> dbObjectClass, String parentClass,
			Long parent, String parentFieldName) {
		Collection<DbModel> retval = new ArrayList<DbModel>();
		// The parent is passed as text, so a null parent becomes the string "null".
		final String[] dbValues = new String[] { parentClass, String.valueOf(parent), parentFieldName };
		final SQLiteDatabase database = sqLiteOpenHelper.getWritableDatabase();
		final Cursor cursor = database.query(tableName(dbObjectClass), null,
				"parentClass = ? AND parent = ? AND parentFieldName = ?", dbValues, null, null, "\"order\" ASC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			retval.add(getObject(dbObjectClass, cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return retval;
	}

	@SuppressWarnings("unchecked")
	public <Entity_Type extends DbModel> Iterable<Entity_Type> getAllObjects(Class<? extends Entity_Type> dbObjectClass) {
		Collection<Entity_Type> retval = new ArrayList<Entity_Type>();
		final SQLiteDatabase database = sqLiteOpenHelper.getWritableDatabase();
		final Cursor cursor = database.query(tableName(dbObjectClass), null, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			retval.add((Entity_Type) getObject(dbObjectClass, cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return retval;
	}

	/**
	 * Returns one quoted column definition ending in ", ", or "" for _id, transient, static or
	 * unmapped fields, lists included. For example, an int width gives "\"width\" MEDIUMINT , ".
	 * Enums use TINYINT for their stored number, and references use INTEGER for the referenced
	 * row's _id.
	 */
	private String getCreateColumnSql(Field current) {
		String retval = "";
		final String currentName = current.getName();
		final boolean isTransient = Modifier.isTransient(current.getModifiers());
		final boolean isStatic = Modifier.isStatic(current.getModifiers());
		if (currentName.equalsIgnoreCase("_id") || isTransient || isStatic) {
			return retval;
		}
		final Class<?> fieldType = current.getType();
		if (fieldType.equals(String.class)) {
			retval = "\"" + currentName + "\" TEXT ";
		} else if (fieldType.equals(Byte.class) || fieldType.equals(byte.class)) {
			retval = "\"" + currentName + "\" TINYINT ";
		} else if (fieldType.equals(Short.class) || fieldType.equals(short.class)) {
			retval = "\"" + currentName + "\" SMALLINT ";
		} else if (fieldType.equals(Integer.class) || fieldType.equals(int.class)) {
			retval = "\"" + currentName + "\" MEDIUMINT ";
		} else if (fieldType.equals(Long.class) || fieldType.equals(long.class)) {
			retval = "\"" + currentName + "\" BIGINT ";
		} else if (fieldType.equals(Float.class) || fieldType.equals(float.class)) {
			retval = "\"" + currentName + "\" FLOAT ";
		} else if (fieldType.equals(Boolean.class) || fieldType.equals(boolean.class)) {
			retval = "\"" + currentName + "\" BOOLEAN ";
		} else if (fieldType.isEnum()) {
			retval = "\"" + currentName + "\" TINYINT ";
		} else {
			// Only classes whose superclass or grand-superclass is DbModel get a reference column;
			// deeper subclasses get none. getObject uses the same two-level test when reading.
			final Class<?> superclass = fieldType.getSuperclass();
			if (DbModel.class.equals(superclass)) {
				retval = "\"" + currentName + "\" INTEGER ";
			} else if (superclass != null && DbModel.class.equals(superclass.getSuperclass())) {
				retval = "\"" + currentName + "\" INTEGER ";
			}
		}
		if (!retval.equals("")) {
			retval += ", ";
		}
		return retval;
	}

	@SuppressWarnings("unchecked")
	public <Design_Type extends ADesign> Design_Type getDesign(Class<Design_Type> dbObjectClass) {
		Log.d(TAG, "+ getDesign\n" + "> dbObjectClass  = %1$s", dbObjectClass);
		final GridUiController controller = GridUiController.getInstance();
		Design_Type retval = null;
		double screenSizeInInch = controller.getScreenSizeInInch();
		Orientation orientation = controller.getDeviceOrientation();
		Log.v(TAG, "> orientation = «%1$s», size = %2$,.1f", orientation.image, screenSizeInInch);
		final String[] dbValues = new String[] { Double.toString(screenSizeInInch), Integer.toString(orientation.pos) };
		final SQLiteDatabase database = sqLiteOpenHelper.getWritableDatabase();
		final Cursor cursor = database.query(tableName(dbObjectClass), null,
				"minSize <= ? AND (orientation = 0 OR orientation = ?)", dbValues, null, null, "minSize DESC");
		cursor.moveToFirst();
		retval = (Design_Type) getObject(dbObjectClass, cursor);
		cursor.close();
		Log.d(TAG, "- getDesign\n" + "> retval  = %1$s", retval);
		return retval;
	}

	/**
	 * Each of the five metadata getters works the same way: a miss calls cacheFields, which fills
	 * all five maps under the same key, so the second lookup finds the entry the notNull
	 * assumption checks.
	 */
	private boolean[] getFieldEnums(Class<? extends DbModel> dbObjectClass) {
		boolean[] retval;
		retval = fieldEnums.get(tableName(dbObjectClass));
		if (retval == null) {
			cacheFields(dbObjectClass);
			retval = fieldEnums.get(tableName(dbObjectClass));
		}
		Assumed.notNull(retval, "after cacheFields: retval");
		return retval;
	}

	private boolean[] getFieldTransient(Class<? extends DbModel> dbObjectClass) {
		boolean[] retval;
		retval = fieldTransient.get(tableName(dbObjectClass));
		if (retval == null) {
			cacheFields(dbObjectClass);
			retval = fieldTransient.get(tableName(dbObjectClass));
		}
		Assumed.notNull(retval, "after cacheFields: retval");
		return retval;
	}

	private boolean[] getFieldStatic(Class<? extends DbModel> dbObjectClass) {
		boolean[] retval;
		retval = fieldStatic.get(tableName(dbObjectClass));
		if (retval == null) {
			cacheFields(dbObjectClass);
			retval = fieldStatic.get(tableName(dbObjectClass));
		}
		Assumed.notNull(retval, "after cacheFields: retval");
		return retval;
	}

	private String[] getFieldNames(Class<? extends DbModel> dbObjectClass) {
		String[] retval;
		retval = fieldNames.get(tableName(dbObjectClass));
		if (retval == null) {
			cacheFields(dbObjectClass);
			retval = fieldNames.get(tableName(dbObjectClass));
		}
		Assumed.notNull(retval, "after cacheFields: retval");
		return retval;
	}

	private String[] getFieldTypes(Class<? extends DbModel> dbObjectClass) {
		String[] retval;
		retval = fieldTypes.get(tableName(dbObjectClass));
		if (retval == null) {
			cacheFields(dbObjectClass);
			retval = fieldTypes.get(tableName(dbObjectClass));
		}
		Assumed.notNull(retval, "after cacheFields: retval");
		return retval;
	}

	/**
	 * Expects the cursor on a row. It creates an instance through the no-argument constructor,
	 * then fills each mapped field with the reader for its type. It returns null past the last row
	 * or when reflection fails.
	 */
	@SuppressWarnings("unchecked")
	private DbModel getObject(Class<? extends DbModel> dbObjectClass, final Cursor cursor) {
		Log.d(TAG, "+ getObject\n" + "> dbObjectClass  = %1$s\n" + "> cursor         = %2$s", dbObjectClass, cursor);
		DbModel retval;
		if (!cursor.isAfterLast()) {
			try {
				retval = dbObjectClass.newInstance();
				for (final Field current : dbObjectClass.getFields()) {
					final Class<?> currentClass = current.getType();
					final String name = current.getName();
					// getColumnIndex gives -1 when the row has no such column, as for list fields,
					// which get no column.
					final int index = cursor.getColumnIndex(name);
					final int modifiers = current.getModifiers();
					final boolean isTransient = Modifier.isTransient(modifiers);
					final boolean isStatic = Modifier.isStatic(modifiers);
					Log.v(TAG, "Current column:\n" + "name          = %1$s\n" + "type          = %2$s\n"
							+ "transient     = %3$b\n" + "static        = %4b", name, currentClass, isTransient, isStatic);
					if (isTransient || isStatic)
						continue;

					if (currentClass.equals(ArrayList.class) || currentClass.equals(List.class)) {
						final ParameterizedType parameterizedType = (ParameterizedType) current.getGenericType();
						final Class<DbModel> type = (Class<DbModel>) parameterizedType.getActualTypeArguments()[0];
						// A list declared with GuiElement elements is assembled from all six
						// concrete element tables and merged by order. For example, a button with
						// order 0, a text with order 1 and a cell with order 2 give [button, text,
						// cell]. If two tables hold the same order, the one queried later replaces
						// the earlier entry.
						if (tableName(type).equals(tableName(GuiElement.class))) {
							List<DbModel> list = new ArrayList<DbModel>();

							addOrdered(list, findObjectsByParent(GuiButton.class, tableName(dbObjectClass),
									cursor.getLong(cursor.getColumnIndex("_id")), name));
							addOrdered(list, findObjectsByParent(GuiImage.class, tableName(dbObjectClass),
									cursor.getLong(cursor.getColumnIndex("_id")), name));
							addOrdered(list, findObjectsByParent(GuiText.class, tableName(dbObjectClass),
									cursor.getLong(cursor.getColumnIndex("_id")), name));
							addOrdered(list, findObjectsByParent(GuiArea.class, tableName(dbObjectClass),
									cursor.getLong(cursor.getColumnIndex("_id")), name));
							addOrdered(list, findObjectsByParent(GuiCell.class, tableName(dbObjectClass),
									cursor.getLong(cursor.getColumnIndex("_id")), name));
							addOrdered(list, findObjectsByParent(GuiCellDynamic.class, tableName(dbObjectClass),
									cursor.getLong(cursor.getColumnIndex("_id")), name));
							// Removes the null padding that addOrdered leaves where an order
							// number has no element.
							list.removeAll(Collections.singleton(null));

							set(retval, name, list);
						} else {
							set(retval, name, findObjectsByParent(type, tableName(dbObjectClass),
									cursor.getLong(cursor.getColumnIndex("_id")), name));
						}
					} else if (index != -1 && cursor.isNull(index)) {
						set(retval, name, null);
					} else if (currentClass.equals(String.class)) {
						set(retval, name, cursor.getString(index));
					} else if (currentClass.equals(Byte.class) || currentClass.equals(byte.class)) {
						set(retval, name, (byte) cursor.getShort(index));
					} else if (currentClass.equals(Short.class) || currentClass.equals(short.class)) {
						set(retval, name, cursor.getShort(index));
					} else if (currentClass.equals(Integer.class) || currentClass.equals(int.class)) {
						set(retval, name, cursor.getInt(index));
					} else if (currentClass.equals(Long.class) || currentClass.equals(long.class)) {
						set(retval, name, cursor.getLong(index));
					} else if (currentClass.equals(Float.class) || currentClass.equals(float.class)) {
						set(retval, name, cursor.getFloat(index));
					} else if (currentClass.equals(Boolean.class) || currentClass.equals(boolean.class)) {
						set(retval, name, cursor.getInt(index) != 0);
					} else if (currentClass.isEnum()) {
						set(retval, name, cursor.getInt(index));
					} else {
						// A reference column holds the referenced row's _id, which is loaded
						// recursively through the uncached long overload of findObjectById.
						final Class<?> superclass = currentClass.getSuperclass();
						if (DbModel.class.equals(superclass)) {
							set(retval, name, (findObjectById((Class<? extends DbModel>) currentClass,
									cursor.getLong(index))));
						} else if (superclass != null && DbModel.class.equals(superclass.getSuperclass())) {
							set(retval, name, (findObjectById((Class<? extends DbModel>) currentClass,
									cursor.getLong(index))));
						}
					}
				}
			} catch (IllegalAccessException | IllegalStateException | InstantiationException | SecurityException e) {
				Log.e(TAG, "LOG00290: Error reading DB:\n" + "dbObjectClass       = %1$s", e,
						new Object[] { dbObjectClass.getName() });
				// Any reflection failure discards the partly filled instance, so the caller gets
				// null rather than a half-loaded object.
				retval = null;
			}
		} else {
			Log.w(TAG, "LOG00291: Read cursor past last element");
			retval = null;
		}
		// The validity check only logs; an invalid object is still returned.
		StringBuffer notifications = new StringBuffer(1000);
		if (retval != null)
			if (!retval.isValid(notifications))
				Log.e(TAG, "LOG02381: loaded faulty design:\n%1$s", notifications);
		Log.d(TAG, "+ getObject\n" + "> retval       = %1$s", DbModel.debugInfo(retval));
		return retval;
	}

	@SuppressWarnings("unchecked")
	public Long persist(DbModel dbObject) {
		Log.d(TAG, "+ persist\n" + "> dbObject = %1$s", DbModel.debugInfo(dbObject));
		Long retval;
		if (dbObject != null) {
			StringBuffer notifications = new StringBuffer(1000);
			if (!dbObject.isValid(notifications))
				Log.e(TAG, "LOG02380: persisting faulty object:\n%1$s", notifications);
			List<List<? extends DbModel>> arrays = new ArrayList<List<? extends DbModel>>();
			List<String> arrayNames = new ArrayList<String>();
			try {
				final ContentValues values = new ContentValues();
				final Class<? extends DbModel> dbObjectClass = dbObject.getClass();
				final String[] fieldNames = getFieldNames(dbObjectClass);
				final String[] fieldTypes = getFieldTypes(dbObjectClass);
				final boolean[] isEnum = getFieldEnums(dbObjectClass);
				final boolean[] transients = getFieldTransient(dbObjectClass);
				final boolean[] isStatic = getFieldStatic(dbObjectClass);
				for (int i = 0; i < fieldNames.length; i++) {
					final String name = fieldNames[i];
					final boolean isTransient = transients[i];
					final boolean isStaticField = isStatic[i];
					// Extra verbose logging for the field named Null_Area only.
					if (name.equals("Null_Area")) {
						Log.v(TAG, "Current column:\n" + "name          = %1$s\n" + "isTransient   = %2$b\n"
								+ "isStatic      = %3$b", name, isTransient, isStaticField);
					}
					if (isTransient || isStaticField)
						continue;
					if (fieldNames[i].equalsIgnoreCase("_id")) {
						continue;
					}
					final String type = fieldTypes[i];
					final boolean isCurrentEnum = isEnum[i];
					final Object valueObj = dbObjectClass.getField(name).get(dbObject);

					// Null values are left out, so the column stays NULL. On reading, set ignores
					// null, and the field keeps the value the constructor gave it.
					if (valueObj == null) {
						continue;
					}
					Log.v(TAG, "Current column:\n" + "valueObj      = %1$s\n" + "name          = %2$s\n"
							+ "type          = %3$s\n" + "isEnum        = %4$b", valueObj, name, type,
							isCurrentEnum);
					// The cases match the simple type names recorded by cacheFields.
					switch (type) {
					case "String": {
						final String value = (String) valueObj;

						// ContentValues keys are the quoted column names, the same quoting used
						// when the columns were created.
						values.put("\"" + name + "\"", value);
						break;
					}
					case "Byte":
					case "byte": {
						final Byte value = (Byte) valueObj;

						values.put("\"" + name + "\"", value);
						break;
					}
					case "Short":
					case "short": {
						final Short value = (Short) valueObj;

						values.put("\"" + name + "\"", value);
						break;
					}
					case "Integer":
					case "int": {
						final Integer value = (Integer) valueObj;

						values.put("\"" + name + "\"", value);
						break;
					}
					case "Long":
					case "long": {
						final Long value = (Long) valueObj;

						values.put("\"" + name + "\"", value);
						break;
					}
					case "Float":
					case "float": {
						final Float value = (Float) valueObj;

						values.put("\"" + name + "\"", value);
						break;
					}
					case "Boolean":
					case "boolean": {
						final Boolean value = (Boolean) valueObj;

						// SQLite binds a Boolean as 1 or 0, and getObject turns it back into a
						// boolean with getInt(index) != 0.
						values.put("\"" + name + "\"", value);
						break;
					}
					// Lists are held back until the owner's row exists, because their children
					// need its new _id as parent.
					case "ArrayList":
					case "List": {
						final List<? extends DbModel> value = (List<? extends DbModel>) valueObj;
						arrays.add(value);
						arrayNames.add(name);
						break;
					}
					default:
						// Enums store the number from EnumToDbValue; other values that are DbModel
						// instances are persisted first, and their new row id is written into this
						// column.
						if (isCurrentEnum) {
							final Integer value = EnumToDbValue(valueObj);
							values.put("\"" + name + "\"", value);
						} else if (valueObj instanceof DbModel) {
							// This recursive insert creates a new copy of the referenced object
							// each time its owner is persisted.
							final Long value = persist((DbModel) valueObj);
							values.put("\"" + name + "\"", value);
						}
						break;
					}
				}
				SQLiteDatabase database = sqLiteOpenHelper.getWritableDatabase();

				final String tableName = tableName(dbObjectClass);
				Log.v(TAG, "> insert to %1$s: %2$s", tableName, values.toString());
				// SQLiteDatabase.insert returns -1 on failure, and that value becomes both _id and
				// the children's parent.
				retval = database.insert(tableName, null, values);
				dbObject._id = retval;
				for (int i = 0; i < arrays.size(); i++) {
					final List<? extends DbModel> currentArray = arrays.get(i);
					final String currentArrayName = arrayNames.get(i);
					Log.v(TAG, "> persist array %1$s.%2$s", tableName, currentArrayName);
					for (int j = 0; j < currentArray.size(); j++) {
						final DbModel current = currentArray.get(j);
						// The link fields of each child are overwritten with this owner, this
						// field and the child's list index, so the read side can rebuild the list
						// in the same order.
						current.parent = retval;
						current.parentClass = tableName;
						current.parentFieldName = currentArrayName;
						current.order = j;
						persist(current);
					}
				}
			} catch (IllegalArgumentException | IllegalAccessException | SecurityException | NoSuchFieldException e) {
				Log.e(TAG, "LOG00310:", e);
				retval = null;
			}
		} else {
			retval = null;
		}
		Log.d(TAG, "- persist\n" + "> retval         = %1$d", retval);
		return retval;
	}

	/**
	 * Stores an enum as the value of its public int field pos when it has one, e.g. a constant
	 * with pos 3 is stored as 3 wherever it is declared. If the field is missing or unreadable, it
	 * falls back to ordinal().
	 */
	static int EnumToDbValue(Object valueObj) {
		int retval;
		final Field pos_Field;
		final Class<?> objectClass = valueObj.getClass();
		try {
			pos_Field = objectClass.getField("pos");
			retval = pos_Field.getInt(valueObj);
		} catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
			Log.w(TAG, "LOG02350: «pos» not found in " + objectClass.getName()
					+ ", revert to using«ordinal» (FIXME: All enum stored in the database should define a pos field)",
					e);
			retval = ((Enum<?>) valueObj).ordinal();
		}
		return retval;
	}

	/**
	 * Writes a value into a public field by name, turning an Integer into the matching constant
	 * for enum fields. A null value is skipped, and reflection errors are logged and swallowed, so
	 * the field keeps its current value.
	 */
	private void set(DbModel dbObject, String fieldName, Object value) {
		if (value == null)
			return;
		try {
			final Field field = dbObject.getClass().getField(fieldName);
			final Class<?> type = field.getType();
			Object value2;
			if (type.isEnum() && value instanceof Integer) {
				value2 = DbValueToEnum((Integer) value, type);
			} else {
				value2 = value;
			}

			field.set(dbObject, value2);
		} catch (IllegalAccessException | IllegalArgumentException | NoSuchFieldException | SecurityException e) {
			Log.e(TAG, "LOG00320:", e);
		}
	}

	/**
	 * GuiShape.Type is resolved through its own value lookup after narrowing to byte. Every other
	 * enum treats the number as an index into its constants, and a number outside that range
	 * throws ArrayIndexOutOfBoundsException, which set does not catch.
	 */
	private static Object DbValueToEnum(Integer value, Class<?> type) {
		if (type.getName().equals(GuiShape.Type.class.getName()))
			return GuiShape.Type.value(value.byteValue());
		return type.getEnumConstants()[value];
	}

	@Override
	public String toString() {
		// Lists the name, type and enum caches and the helper; the transient and static caches are
		// not included.
		return "UniversalDao{" + "\n" + "super=" + super.toString() + "," + "\n" + "fieldEnums=" + fieldEnums + ","
				+ "\n" + "fieldNames=" + fieldNames + "," + "\n" + "fieldTypes=" + fieldTypes + "," + "\n"
				+ "sqLiteOpenHelper=" + sqLiteOpenHelper + "}";
	}
}
