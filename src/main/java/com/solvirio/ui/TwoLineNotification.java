/*
 * RemoteViews subclass whose only constructor is protected and passes a null Map to the
 * superclass.
 */
package com.solvirio.ui;

import android.widget.RemoteViews;

import java.util.Map;

public class TwoLineNotification extends RemoteViews {

    private static final String TAG = TwoLineNotification.class.getName();

    protected TwoLineNotification() {
        super((Map) null);
    }
}
