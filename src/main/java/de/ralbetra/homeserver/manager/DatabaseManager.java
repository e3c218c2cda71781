/*
 * Owns the system profile store and a replaceable per-profile database with its DAO. initialize
 * rebuilds every profile table and parses the downloaded design into them once per profile,
 * guarded by a shared lock and a settings flag. setDatabaseId swaps the database and the DAO
 * together. The transaction methods wrap the current profile database and must be called in the
 * order begin, mark successful, end, on that same database.
 */
package de.ralbetra.homeserver.manager;

import android.database.sqlite.SQLiteDatabase;

import de.ralbetra.homeserver.dao.ProfileDao;
import de.ralbetra.homeserver.dao.ProfileDatabase;
import de.ralbetra.homeserver.dao.SystemDatabase;
import de.ralbetra.homeserver.dao.gridgui.UniversalDao;
import de.ralbetra.homeserver.gridgui.model.Component;
import de.ralbetra.homeserver.gridgui.model.Design;
import de.ralbetra.homeserver.gridgui.model.Font;
import de.ralbetra.homeserver.gridgui.model.Grid;
import de.ralbetra.homeserver.gridgui.model.GridColRow;
import de.ralbetra.homeserver.gridgui.model.GridInGrid;
import de.ralbetra.homeserver.gridgui.model.GuiArea;
import de.ralbetra.homeserver.gridgui.model.GuiBackground;
import de.ralbetra.homeserver.gridgui.model.GuiButton;
import de.ralbetra.homeserver.gridgui.model.GuiCell;
import de.ralbetra.homeserver.gridgui.model.GuiCellDynamic;
import de.ralbetra.homeserver.gridgui.model.GuiEdit;
import de.ralbetra.homeserver.gridgui.model.GuiImage;
import de.ralbetra.homeserver.gridgui.model.GuiShape;
import de.ralbetra.homeserver.gridgui.model.GuiSlider;
import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.gridgui.model.Led;
import de.ralbetra.homeserver.gridgui.model.List;
import de.ralbetra.homeserver.gridgui.model.PluginDesign;
import de.ralbetra.homeserver.gridgui.model.TemplateLayout;
import de.ralbetra.homeserver.model.PushGroup;
import de.ralbetra.homeserver.parser.ClientDesignGridParser;
import de.ralbetra.homeserver.parser.InvalidDesignException;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.HomeServerContext;
import de.ralbetra.homeserver.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the two databases: system.db with the profiles, and the database of the current profile
 * into which the design is parsed.
 */
public final class DatabaseManager {

	private static final String TAG = Log.getLogTag(DatabaseManager.class);

	/** Every model that the profile database keeps in a table of its own. */
	@SuppressWarnings("rawtypes")
	public static final Class[] ALL_PROFILE_MODELS = new Class[] { Design.class, PluginDesign.class, Grid.class, GridColRow.class,
			Component.class, GridInGrid.class, TemplateLayout.class, List.class, Led.class, Font.class, GuiArea.class, GuiButton.class,
			GuiImage.class, GuiText.class, GuiEdit.class, GuiShape.class, GuiCell.class, GuiCellDynamic.class, GuiSlider.class,
			GuiBackground.class, PushGroup.class };

	private final ProfileDao systemDao;

	private ProfileDatabase profileDatabase;

	/**
	 * Replaced together with profileDatabase by setDatabaseId; references taken earlier through
	 * the getters keep pointing at the old objects.
	 */
	private UniversalDao profileDao;

	public DatabaseManager(int profileId) {
		systemDao = new ProfileDao(new SystemDatabase());
		setDatabaseId(profileId);
	}

	/**
	 * Parses the design into the profile database unless that was done already for the current
	 * profile.
	 */
	@SuppressWarnings("unchecked")
	public void initialize() {
		// The shared lock stops two threads from dropping tables and parsing at the same time.
		synchronized (Constants.getInstance().dbLock) {
			final long profileId = HomeServerContext.getInstance().getProfileId();
			final SettingsManager settings = ManagerFactory.getSettingsManager();
			// The flag is read for HomeServerContext's profile id.
			if (settings.designParsed(profileId)) {
				return;
			}
			final SQLiteDatabase db = profileDatabase.getWritableDatabase();
			// Every table is dropped and recreated first, so the rows of an earlier parse are
			// gone.
			for (Class model : ALL_PROFILE_MODELS) {
				profileDao.drop(db, model);
				profileDao.create(db, model);
			}
			final String designFile = "/quad/client/design_" + Constants.getInstance().DESIGN_ID + "/client_design.xml";
			try {
				final FileManager fileManager = ManagerFactory.getFileManager();
				fileManager.getLocalFile(designFile, true);
				final InputStream input = fileManager.getInputStream(designFile);
				try {
					new ClientDesignGridParser(input);
				} finally {
					// Closed even when the parser throws.
					input.close();
				}
				// Set only after a parse without an exception, so a failed parse is tried again
				// next time, with the tables dropped again.
				settings.designParsed(profileId, true);
			} catch (InvalidDesignException | IOException e) {
				// Failures are logged and not rethrown, and initialize returns normally either
				// way.
				Log.e(TAG, "design not parsed", e);
			}
		}
	}

	public ProfileDao getSystemDao() {
		return systemDao;
	}

	public UniversalDao getProfileDao() {
		return profileDao;
	}

	public ProfileDatabase getProfileDatabase() {
		return profileDatabase;
	}

	/**
	 * Switches to the database of the given profile; -1 is the one used without a profile.
	 */
	public void setDatabaseId(int profileId) {
		profileDatabase = new ProfileDatabase(profileId);
		profileDao = new UniversalDao(profileDatabase);
	}

	public void beginTransaction() {
		profileDatabase.getWritableDatabase().beginTransaction();
	}

	public void setTransactionSuccessful() {
		// endTransaction commits only if this was called after beginTransaction; otherwise it
		// rolls back.
		profileDatabase.getWritableDatabase().setTransactionSuccessful();
	}

	public void endTransaction() {
		profileDatabase.getWritableDatabase().endTransaction();
	}
}
