/*
 * Manages stored profiles, using a ProfileDao for the rows and a SettingsManager that keeps the
 * default profile only as an id, where -1 means none. Lookups and deletes go straight to the DAO.
 * tmpProfile is shared state that callers fill in and that saveProfile then persists and reports
 * to Android's backup service. In demo mode the stored default is never changed and removeProfile
 * deletes nothing.
 */
package de.ralbetra.homeserver.manager;

import android.app.backup.BackupManager;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.dao.ProfileDao;
import de.ralbetra.homeserver.model.Profile;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.Log;

import java.util.List;

/**
 * Profile Manager
 *
 */
public final class ProfileManager {

	/**
	 * 
	 * dao
	 */
	private final ProfileDao profileDao;

	private final SettingsManager settingsManager;

	/**
	 * 
	 * tmpProfile
	 */
	public Profile tmpProfile;

	/** Logger */
	private static final String TAG = Log.getLogTag(ProfileManager.class);


	/**
	 * Package-private; ManagerFactory.initialize builds it from the shared SettingsManager and the
	 * database manager's system DAO.
	 */
	ProfileManager(SettingsManager settingsManager, ProfileDao profileDao) {

		this.settingsManager = settingsManager;
		this.profileDao = profileDao;
	}

	/**
	 * 
	 * 
	 * 
	 * @param profileId
	 *            the profileId
	 * @return the profile
	 */
	public Profile findProfileById(int profileId) {
		Profile result = this.profileDao.findProfileById(profileId);
		return result;
	}

	/**
	 * 
	 * 
	 * 
	 * @param profileName
	 *            the profile name
	 * @return list
	 */
	public List<Profile> findProfileByName(String profileName) {
		List<Profile> profiles = this.profileDao.findProfileByName(profileName);
		return profiles;
	}

	/**
	 * 
	 * 
	 * 
	 * @return Get all profiles
	 */
	public List<Profile> getAllProfiles() {

		return profileDao.findAllProfiles();
	}

	/**
	 * 
	 * 
	 * 
	 * @return Gets the default profile
	 */
	public Profile getDefaultProfile() {
		Log.d(TAG, "+ getDefaultProfile");

		final long id = this.settingsManager.defaultProfileId();

		final Profile result;

		// Any negative stored id, such as the -1 written by removeProfile, means no default, so
		// null is returned without querying the DAO; id 0 still counts as a real id.
		if (id > -1) {
			result = this.profileDao.findProfileById(id);
		} else {
			result = null;
		}

		Log.d(TAG, "- getDefaultProfile %1$s", result);
		return result;
	}

	/**
	 * 
	 * 
	 * 
	 * @param profile
	 *            the profile
	 */
	public void setDefaultProfile(Profile profile) {
		if (!Constants.getInstance().DEMO_MODE) {
			this.settingsManager.defaultProfileId(profile.getId());
		}
	}

	public void removeAll() {
		this.profileDao.deleteAll();
	}

	/**
	 * 
	 * 
	 * 
	 * @param profile
	 *            the profile
	 */
	public boolean removeProfile(Profile profile) {

		final Profile tmp;

		{ // block to guard against polluting outer scopes

			// Reads tmpProfile through the factory's instance; when that is null a fresh Profile
			// is used, so the ID handling below never works on null.
			final Profile t = ManagerFactory.getProfileManager().tmpProfile;

			if (t != null) {
				tmp = t;
			} else {
				tmp = new Profile();
			}
		}

		// backup
		final String sid = tmp.getSystemId();
		final String pid = tmp.getProjectId();

		// The finally block writes the saved IDs back, so tmpProfile ends with the same system and
		// project IDs it had before.
		try {
			// copy the IDs
			tmp.setSystemId(profile.getSystemId());
			tmp.setProjectId(profile.getProjectId());
		} finally {
			// restore the IDs
			tmp.setSystemId(sid);
			tmp.setProjectId(pid);
		}

		final boolean deleted;

		if (!Constants.getInstance().DEMO_MODE) {

			final Profile defaultProfile = getDefaultProfile();

			// Removing the current default also turns the default off and resets its id to -1, so
			// getDefaultProfile afterwards returns null instead of looking up a deleted row.
			if ((defaultProfile != null) && (profile.getId() == defaultProfile.getId())) {
				this.settingsManager.useDefaultProfile(false);
				this.settingsManager.defaultProfileId(-1);
			}

			// remove files
			ManagerFactory.getFileManager().deleteProfileFiles(profile);
			// Profile files are deleted before the DAO row; the result is the DAO's flag, and in
			// demo mode it is always false.
			deleted = this.profileDao.delete(profile);
		} else {
			deleted = false;
		}

		return deleted;
	}

	public void saveProfile() {

		if (tmpProfile != null) {

			// Keeps the instance returned by persist, so later calls work on the stored version;
			// when tmpProfile is null nothing is saved or reported.
			tmpProfile = this.profileDao.persist(tmpProfile);

			// notify the BackupManager that profile data changed
			BackupManager bm = new BackupManager(HomeServerActivity.getInstance());
			bm.dataChanged();
		}
	}

	@Override
	public String toString() {

		return "ProfileManager{\n" + "super=" + super.toString() + ",\n" //
			+ "profileDao=" + this.profileDao + ",\n" //
			+ "settingsManager=" + this.settingsManager //
			+ "}";
	}
}
