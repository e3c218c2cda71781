/*
 * Read-only content provider that serves license files bundled as assets. Each openFile call
 * copies every asset under "license" into a license folder in the app's files directory, resolves
 * the URI path inside that folder, and opens the result read-only after checking that it stays
 * within the folder. Query, insert, update, delete and getType do nothing and return 0 or null.
 */
package de.ralbetra.homeserver.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import de.ralbetra.homeserver.util.FileUtils;
import de.ralbetra.homeserver.util.HomeServerContext;
import de.ralbetra.homeserver.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.commons.io.IOUtils;

public class LicenseFileContentProvider
        extends ContentProvider {

    private static final String TAG = Log.getLogTag(LicenseFileContentProvider.class);

    /**
     * Copies each asset under "license" to path plus its file name, overwriting earlier copies;
     * path must end with a separator because the name is appended directly. An asset that fails to
     * open is logged and skipped, while an IOException from listing, creating the folder or
     * copying stops all remaining copies.
     */
    protected void copyFiles(String path) {
        AssetManager am = HomeServerContext.getInstance().getAssets();
        String[] list;
        try {
            list = am.list("license");

            for (String item : list) {
                InputStream inFileStream = null;
                try {
                    inFileStream = am.open("license/" + item);
                }
                catch (IOException e) {
                    Log.e(TAG, "LOG00040:", e);
                }
                if (inFileStream != null) {
                    File copy = new File(path);
                    FileUtils.makeDirectory(copy);
                    FileOutputStream outFileStream = new FileOutputStream(path + item);
                    IOUtils.copy(inFileStream, outFileStream);
                    outFileStream.close();
                    inFileStream.close();
                }
            }
        }
        catch (IOException e) {
            Log.e(TAG, "LOG00050:", e);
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

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The trailing slash is required by the plain concatenation in copyFiles.
        String licenseDirectory = HomeServerContext.getInstance().getFilesDir().getAbsolutePath() + "/license/";
        // The copy runs on every open, so the served files always match the bundled assets.
        copyFiles(licenseDirectory);
        URI contentURI = URI.create("file:///" + licenseDirectory + uri.getPath());
        File f = new File(contentURI);
        String basePath;
        String filePath;
        try {
            // Canonical paths resolve ".." segments and symbolic links, so the check below
            // compares actual locations.
            basePath = new File(licenseDirectory).getCanonicalPath();
            filePath = f.getCanonicalPath();
        }
        catch (IOException e) {
            throw new FileNotFoundException(uri.toString());
        }
        // The file must lie below the folder: a URI path like "/../other" resolves outside it and
        // is rejected, and so is the folder itself, because its canonical path lacks the trailing
        // separator.
        if (!filePath.startsWith(basePath + File.separator)) {
            throw new FileNotFoundException(uri.toString());
        }
        // The requested mode is ignored; the file is always opened read-only.
        int m = ParcelFileDescriptor.MODE_READ_ONLY;

        return ParcelFileDescriptor.open(f, m);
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
