/*
 * Static wrapper: ensureDirectory passes the directory straight to FileUtils.makeDirectory and
 * adds nothing.
 */
package de.ralbetra.homeserver.util;

import java.io.File;

/**
 * File helpers of the newer classes, handed on to {@link FileUtils}.
 */
public final class FileUtil {

    private FileUtil() {
    }

    public static void ensureDirectory(File directory) {
        FileUtils.makeDirectory(directory);
    }
}
