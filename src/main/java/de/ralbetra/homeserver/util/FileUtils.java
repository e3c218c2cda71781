package de.ralbetra.homeserver.util;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class file and directory operations.
 * 
 */
public final class FileUtils {

    /**
     * Set the {@link #TAG} and with it the Logger.
     */
    private static final String TAG = FileUtils.class.getName();
    private static final Logger logger = Logger.getLogger(TAG);

    /**
     * Recursively deletes the given File / Directory.
     * 
     * @param file
     *            the file or directory to delete; null is ignored.
     */
    public static void delete(final File file) {

        // A null file is ignored.
        if (file != null) {
            //If it is a file simply delete it.
            if (!file.isDirectory()) {
                // Anything that is not a directory, including a missing file, goes through
                // delete(); a failure is logged, not thrown.
                if (!file.delete()) {
                    logger.log(Level.SEVERE, "LOG01942:file «{0}» could not be deleted", file);
                }
            } else {

                //If it is a folder delete its files at first
                File[] files = file.listFiles();
                // listFiles() returns null on an I/O error, so the children are skipped and the
                // folder delete below is still tried.
                if (files != null) {
                    for (File child : files) {
                        delete(child);
                    }
                }
                //Afterwards delete the folder itself
                if (!file.delete()) {
                    logger.log(Level.SEVERE, "LOG01980::directory «{0}» could not be deleted", file);
                }
            }
        }
    }

    /**
     * Ensures, that the given directory exists and creates it, if it is not a directory.
     * Also creates a .nomedia file in the folder to exclude it from being scanned by the MediaScanner.
     * 
     * @param directory
     *            must not be null.
     */
    public static void makeDirectory(final File directory) {
        // A failed mkdirs() is only logged; the .nomedia step below then fails too and is logged
        // as well.
        if (!directory.isDirectory()) {
            if (!directory.mkdirs()) {
                logger.log(Level.SEVERE, "LOG01950: Could not create directory «{0}»", directory);
            }
        }
        try {
            File nomedia = new File(directory, ".nomedia");
            //Check if .nomedia file already exists
            if (!nomedia.exists()) {
                //If not, create it.
                if (!nomedia.createNewFile()) {
                    logger.log(Level.SEVERE, "LOG01970:Could not create «.nomedia» file");
                }
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "LOG01960: Could not create «.nomedia» file", e);
        }
    }

    /**
     * Utility class: private Constructor.
     */
    private FileUtils() {
        // empty
    }
}
