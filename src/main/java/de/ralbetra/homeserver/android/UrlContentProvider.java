package de.ralbetra.homeserver.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import de.ralbetra.homeserver.util.FileUtil;
import de.ralbetra.homeserver.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * A ContentProvider to provide access to the files in the apps assets directory as content. Therefore the files are copied from the assets directory to the html subdirectory of the app's files directory.
 * A requirement to this is, that the assets directory contains the file to open in an html subdirectory.
 */
public class UrlContentProvider extends ContentProvider {

    /**
     * Serves html assets by copying each requested file into files/html and returning a read-only
     * descriptor for the copy.
     */
    private static final String logTag = LogUtil.tag(UrlContentProvider.class);


    /**
     * Open a file from the html assets.
     * 
     * @param uri URI of the file to open.
     * @param mode Open mode (only read only access is supported, so this argument is ignored).
     * @return A file descriptor for the requested file.
     * @throws FileNotFoundException When the file could not be found.
     */
    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
        final String path = uri.getPath();

        final String htmlDirPath = Application.getInstance().getAppContext().getFilesDir().getAbsolutePath()+"/html/";
        File htmlDir = new File(htmlDirPath);
        if (!htmlDir.exists()) {
            FileUtil.ensureDirectory(htmlDir);
        }

        // The URI path is resolved against the html directory; paths that escape it, such as
        // through "..", are rejected before anything is copied.
        File file = new File(htmlDir, path);
        if (!isInsideDirectory(htmlDir, file)) {
            throw new FileNotFoundException("File not found '" + path + "'.");
        }
        // The asset is copied again on every open, overwriting any earlier copy, so the served
        // file always matches the packaged asset.
        copyAssetToFile(htmlDir, path);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Check whether a file lies within the given directory after resolving its canonical path.
     *
     * @param dir The base directory.
     * @param file The file to check.
     * @return true if the file is located inside the directory.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            // The trailing separator stops a sibling such as "html2" from matching as a prefix of
            // "html".
            final String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            LogUtil.info(logTag,"LOG00050:",e);
            return false;
        }
    }

    /**
     * Copy an asset to a file.
     * 
     * @param localPath Path to save the file.
     * @param path Name of the file to copy.
     * @throws FileNotFoundException When the file could not be found in the assets directory of the application.
     */
    private void copyAssetToFile(File localPath, String path) throws FileNotFoundException {
        final AssetManager assets = Application.getInstance().getAppContext().getAssets();
        InputStream assetStream = null;

        try {
            // The path from the URI is expected to start with "/", so "/a.html" opens asset
            // "html/a.html".
            assetStream = assets.open("html" + path);
        } catch (IOException e) {
            LogUtil.info(logTag,"LOG00050:",e);
            throw new FileNotFoundException("File not found '" + path + "'.");
        }

        // Every read or write failure is reported as FileNotFoundException, the only checked
        // exception openFile declares.
        if (assetStream != null) {
            try {
                FileOutputStream out = new FileOutputStream(new File(localPath, path));
                IOUtils.copy(assetStream, out);

                out.close();
                assetStream.close();
            } catch (IOException e) {
                LogUtil.info(logTag,"LOG00050:",e);
                throw new FileNotFoundException("File not found '" + path + "'.");
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Returning false here signals that the provider did not finish loading; files are still
     * served on demand by openFile.
     */
    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
