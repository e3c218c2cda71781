package com.solvirio.ui;

import android.content.ContentProvider;

/**
 * Content-Provider fuer Dateien
 */
public abstract class FileContentProvider extends ContentProvider {
}
