package de.ralbetra.homeserver.manager;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.solvirio.IO;
import com.solvirio.Required;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.model.Profile;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.FileUtils;
import de.ralbetra.homeserver.util.HomeServerContext;
import de.ralbetra.homeserver.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

//CHECKSTYLE:OFF javadocs
public final class FileManager
{

    private static final String TAG = Log.getLogTag(FileManager.class);

    /**
     * Returns the directory of the given profile, or the defaults directory if there is no profile
     *
     * @param profile
     * @return the profile directory
     */
    public static File getProfileDirectory(final Profile profile)
    {
        final HomeServerContext context = HomeServerContext.getInstance();

        final File retval;
        if (profile != null)
        {
            // Each profile keeps its files in a folder named by its numeric id, while no profile
            // maps to "defaults".
            retval = new File(context.getFilesDir(), Long.toString(profile.getId()));
        }
        else
        {
            retval = new File(context.getFilesDir(), "defaults");
        }

        return retval;
    }

    private File                       basePath;

    /** The current profile */
    private Profile                    profile;

    /** Map: FILENAME -> new FileName */
    private final Map<String, String>  fileOverrideMapping      = new HashMap<String, String>();

    public final File                  externalStorageDirectory;

    public final File                  externalOverrideDirectory;

    /** The files directory, got from context */
    final File                         filesDir;

    /** absolute path to {@code #filesDir}, with trailing separator */
    final String                       filesPath;

    /**
     * Instantiates a new manager and flushes the files
     */
    public FileManager()
    {
        // paths
        final HomeServerContext context = HomeServerContext.getInstance();
        filesDir = context.getFilesDir();

        // The trailing separator lets getAsssetOverrideFilename join "defaults" directly onto it.
        filesPath = filesDir.getAbsolutePath() + File.separator;

        // builtin files
        basePath = new File(filesDir, "defaults"); //$NON-NLS-1$

        // and let the override settings win
        externalStorageDirectory = Environment.getExternalStorageDirectory();
        // This can be null when external storage is unavailable; in that case File(null, name)
        // resolves relative to the working directory.
        externalOverrideDirectory = context.getExternalFilesDir("override");

        // The override map is built here while profile is still null, so the asset design files
        // are registered and copied straight away.
        flush();
    }

    /**
     * A manager of the app's built-in files, as the start screens use it before any profile is
     * connected: the only profile id they pass is -1 and the design id 0, which the built-in
     * files need neither of.
     */
    public FileManager(final Context context, final long profileId, final int designId)
    {
        this();
    }

    /**
     * Checks the arguments only; no override is added -- NOT USED ANYMORE
     *
     * @param originalFilename
     *            the original filename
     * @param overrideFilename
     *            the override filename
     */
    public void addFileOverride(final String originalFilename, final String overrideFilename)
    {
        Required.notEmpty(originalFilename, "filename"); //$NON-NLS-1$
        Required.notEmpty(overrideFilename, "overrideFilename"); //$NON-NLS-1$
    }

    /**
     * Adds a local File Override to the override list
     *
     * @param originalFilename
     *            the original filename
     * @param overrideFilename
     *            the override filename
     */
    public void addFileOverride(final String originalFilename, final File overrideFilename)
    {
        Required.notEmpty(originalFilename, "filename"); //$NON-NLS-1$
        Required.notNull(overrideFilename, "overrideFilename"); //$NON-NLS-1$

        fileOverrideMapping.put(originalFilename, overrideFilename.getAbsolutePath());
    }

    /**
     * Add the given file as override and copy it from assets if missing or if it is a design, template or icon file
     *
     * @param filename
     */
    public void addFileOverrideFromAssets(final String filename)
    {
        Log.d(TAG, "+ addFileOverrideFromAssets\n> filename = %1$s", filename); //$NON-NLS-1$

        // The override target is always filesDir/defaults/<filename>, while copyFromAssets writes
        // below basePath. These two paths are the same only when no profile is set.
        addFileOverride(filename, getAsssetOverrideFilename(filename));

        // Design, icon and template files are copied again on every flush, so newer assets
        // overwrite the local copies; other files are copied only when missing.
        final boolean copy = !fileExists(filename) || filename.contains("client_design.xml") || filename.contains("timer_templates.xml")
                || filename.contains("plugin_templates.xml") || filename.contains("client_icons.svg.zip") || filename.contains("client_icons.png.zip");
        if (copy)
        {
            copyFromAssets(filename);
        }
        Log.d(TAG, "- addFileOverrideFromAssets"); //$NON-NLS-1$
    }

    /**
     * Add File overrides if a file with that name exists in at least one of the external storage locations.
     *
     * @param originalFilename
     * @param storageFilename
     */
    private void addFileOverrideFromStorage(final String originalFilename, String storageFilename)
    {
        // The app-specific override directory wins over the storage root, and a later call for the
        // same name replaces an earlier mapping, including one from assets.
        File file = new File(externalOverrideDirectory, storageFilename);
        if (file.exists())
        {
            addFileOverride(originalFilename, file);
        }
        else
        {
            file = new File(externalStorageDirectory, storageFilename);

            if (file.exists())
            {
                addFileOverride(originalFilename, file);
            }
        }
    }

    /**
     * Copy the given file from assets
     *
     * @param filename
     */
    void copyFromAssets(final String filename)
    {
        Required.notEmpty(filename, "filename");

        try
        {
            // Asset paths are joined onto "defaults", so a leading slash is added when it is
            // missing.
            final String resource = (!filename.startsWith("/")) ? '/' + filename : filename;

            final InputStream in = HomeServerContext.getInstance().getAssets().open("defaults" + resource);

            final OutputStream out = getOutputStream(filename);

            if (out != null)
            {
                IO.copyStream(in, out);
            }
        }
        catch (final MalformedURLException e)
        {
            Log.e(TAG, "LOG00400:", e); //$NON-NLS-1$
        }
        catch (final IOException e)
        {
            Log.e(TAG, "LOG00410:", e); //$NON-NLS-1$
        }
    }

    /**
     * Creates a new local file and returns it, whether it exists or not
     *
     * @param filename
     *            the filename
     * @return the file object
     */
    public File createLocalFile(final String filename)
    {
        return new File(basePath, filename);
    }

    /**
     * Deletes a file
     *
     * @param filename
     *            the file name
     */
    public void deleteFile(final String filename)
    {
        final File file = getLocalFile(filename);
        FileUtils.delete(file);
    }

    /**
     * Deletes all files belonging to a profile
     */
    public void deleteProfileFiles()
    {
        if (profile != null)
        {
            // Nothing is deleted without a profile, since basePath would then be the shared
            // defaults folder.
            FileUtils.delete(basePath);
        }
    }

    /**
     * Deletes all files belonging to a profile
     *
     * @param profileId
     */
    public void deleteProfileFiles(final Profile profileId)
    {
        FileUtils.delete(getProfileDirectory(profileId));
    }

    /**
     * Returns whether the given file exists or not
     *
     * @param filename
     *            the filename
     * @return <code>true</code> if exists, otherwise <code>false</code>
     */
    public boolean fileExists(final String filename)
    {
        final File localFile = getLocalFile(filename);

        return localFile != null && localFile.exists();
    }

    /**
     * Flushes and initializes all local files
     */
    public void flush()
    {
        fileOverrideMapping.clear();

        final Constants constants = Constants.getInstance();

        final int designId = constants.DESIGN_ID;

        // Asset designs are used when there is no profile or when a local design is forced;
        // otherwise only storage overrides and profile files are used.
        if (profile == null || constants.USE_LOCAL_DESIGN)
        {
            addFileOverrideFromAssets("/quad/client/design_" + designId + "/client_design.xml");

            addFileOverrideFromAssets("/quad/client/design_" + designId + "/client_icons.svg.zip");
            addFileOverrideFromAssets("/quad/client/design_" + designId + "/client_icons.png.zip");
        }

        // The storage overrides run after the asset ones, so a file found in storage replaces the
        // asset mapping for the same name.
        addFileOverrideFromStorage("/quad/client/client_language.xml", "client_language.xml");
        addFileOverrideFromStorage("/quad/client/client_project.xml", "client_project.xml");
        addFileOverrideFromStorage("/quad/client/quad_plugin.xml", "quad_plugin.xml");
        addFileOverrideFromStorage("/quad/client/design_" + designId + "/client_design.xml", "client_design.xml");
        addFileOverrideFromStorage("/quad/client/design_" + designId + "/client_templates.xml", "client_templates.xml");

        addFileOverrideFromStorage("/quad/client/design_" + designId + "/client_icons.svg.zip", "client_icons.svg.zip");
        addFileOverrideFromStorage("/quad/client/design_" + designId + "/client_icons.png.zip", "client_icons.png.zip");

        addFileOverrideFromStorage("/quad/client/design_" + designId + "/plugin_templates.xml", "plugin_templates.xml");
        addFileOverrideFromStorage("/quad/client/design_" + designId + "/timer_templates.xml", "timer_templates.xml");
    }

    /**
     * Return the filename of an assets file _for override use_
     *
     * @param filename
     *            /quad/client/client_design.xml
     * @return the absolute filename below the defaults directory of the files directory
     */
    String getAsssetOverrideFilename(final String filename)
    {
        Log.d(TAG, "+ getAsssetOverrideFilename\nfilename = %1$s", filename); //$NON-NLS-1$

        Required.notEmpty(filename, "filename"); //$NON-NLS-1$

        final String retval = filesPath + "defaults" + filename;

        Log.d(TAG, "- getAsssetOverrideFilename\nretval   = %1$s", retval); //$NON-NLS-1$
        return retval;
    }

    /**
     * Returns the input stream to read to the local file
     *
     * @param filename
     *            the filename
     * @return the input stream
     * @throws FileNotFoundException
     */
    public InputStream getInputStream(final String filename) throws FileNotFoundException
    {
        final File file = getLocalFile(filename);

        if (file == null)
        {
            throw new FileNotFoundException("File «" + filename + "» not found");
        }

        final InputStream retval = new FileInputStream(file);

        return retval;
    }

    /**
     * Best suits for callers that want a file even if they don't get what they want. THIS IS NOT A GOOD DESIGN! Better use getLocalFile(final String
     * filename, boolean copyFromAssetsIfMissing)
     * <p>
     * {@code copyFromAssetsIfMissing} is {@code false}
     * </p>
     *
     * @param filename
     *            the filename
     * @return the local file
     * @see #getLocalFile(String, boolean)
     */
    public File getLocalFile(final String filename)
    {
        return getLocalFile(filename, false);
    }

    /**
     * All local file acccess has to have a File that comes from here! Best suits for callers that want a file even if they don't get what they want. THIS IS
     * NOT A GOOD DESIGN!
     *
     * @param filename
     * @param copyFromAssetsIfMissing
     *            copy from assets if all other options fail
     * @return the local file or <code>null</code> if not found
     */
    public File getLocalFile(final String filename, final boolean copyFromAssetsIfMissing)
    {
        File retval;

        // The lookup order is: mapped override if it exists, then the file under basePath, then,
        // optionally, a copy from assets.
        if (fileOverrideMapping.containsKey(filename))
        {
            final String overrideFilename = fileOverrideMapping.get(filename);

            retval = new File(overrideFilename);
            if (!retval.exists())
            {
                retval = null;
            }
            else if (retval.getAbsolutePath().contains(externalStorageDirectory.getAbsolutePath()))
            {
                final HomeServerActivity instance = HomeServerActivity.getInstance();

                if (instance != null)
                {
                    instance.runOnUiThread(new ShowLocalDesignToast(retval.getName()));
                }
            }
        }
        else
        {
            retval = null;
        }

        if (retval == null)
        {
            retval = new File(basePath, filename);
            if (!retval.exists())
            {
                retval = null;
            }
        }

        if ((retval == null) && copyFromAssetsIfMissing)
        {
            Log.i(TAG, "LOG01930: using «%1$s« override from assets", filename); //$NON-NLS-1$

            copyFromAssets(filename);
            // The retry uses the non-copying overload, so a failed copy returns null instead of
            // looping.
            retval = getLocalFile(filename);
        }

        return retval;
    }

    /**
     * Returns the output stream to write to the local file
     *
     * @param filename
     *            the filename
     * @return the output stream
     * @throws FileNotFoundException
     */
    public OutputStream getOutputStream(final String filename) throws FileNotFoundException
    {
        final File file = createLocalFile(filename);

        // Parent directories are created so nested names such as "/quad/client/..." can be
        // written; the file is truncated, not appended to.
        final File parent = new File(file.getParent());
        FileUtils.makeDirectory(parent);

        final OutputStream retval = new FileOutputStream(file, false);

        return retval;
    }

    public Profile getProfile()
    {
        return profile;
    }

    /**
     * Updates the basePath and RELOADS ALL FILES!
     *
     * @param profile
     *            the profile
     */
    public void setProfile(final Profile profile)
    {
        this.profile = profile;
        // Changing the profile moves basePath before flush, so overrides and local lookups resolve
        // against the new profile.
        basePath = getProfileDirectory(profile);

        flush();
    }

    @Override
    public String toString()
    {
        final StringBuilder retval = new StringBuilder();
        retval.append("FileManager");
        retval.append("{\n");
        retval.append("super=");
        retval.append(super.toString());
        retval.append(",\n");
        retval.append("basePath=");
        retval.append(basePath);
        retval.append(",\n");
        retval.append("profile=");
        retval.append(profile);
        retval.append(",\n");
        retval.append("fileOverrideMapping=");
        retval.append(fileOverrideMapping);
        retval.append(",\n");
        retval.append("externalStorageDirectoryFile=");
        retval.append(externalStorageDirectory);
        retval.append(",\n");
        retval.append("filesDir=");
        retval.append(filesDir);
        retval.append(",\n");
        retval.append("filesPath='");
        retval.append(filesPath);
        retval.append("'");
        retval.append("}");

        return retval.toString();
    }

    private static class ShowLocalDesignToast implements Runnable
    {
        private final String filename;

        /**
         * Instantiates a new show toast.
         *
         * @param filename
         */
        private ShowLocalDesignToast(final String filename)
        {
            this.filename = filename;
        }

        @Override
        public void run()
        {
            Toast.makeText(HomeServerActivity.getInstance(), "Local Design: «" + filename + "»", Toast.LENGTH_LONG).show();
        }

        @Override
        public String toString()
        {
            return TAG + "{" + "super=" + super.toString() + ", " + "filename=“" + filename + "”" + "}";
        }
    }
}
