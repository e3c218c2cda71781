/*
 * Abstract Android Service that is also a Runnable and holds the state for a queue of Job objects:
 * a priority queue, a worker thread, a start latch, a stop flag, a binder and the settings for a
 * foreground notification. Only toString, which dumps every field, reads this state here.
 */
package com.solvirio.service;

import android.app.Service;

import java.util.PriorityQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

public abstract class Actor extends Service implements Runnable {
    private static final String TAG = Actor.class.getName();
    private static final Logger logger = Logger.getLogger(TAG);

    @Override
    public String toString() {
        // Each field goes on its own line; 100 is only the builder's starting capacity, and longer
        // output still grows it.
        return new StringBuilder(100).append("Actor").append("{\n")
                .append("super=").append(super.toString()).append(",\n")
                .append("binding=").append(this.binding).append(",\n")
                .append("jobRunning=").append(this.jobRunning).append(",\n")
                .append("jobs=").append(this.jobs).append(",\n")
                .append("start=").append(this.start).append(",\n")
                .append("stop=").append(this.stop).append(",\n")
                .append("workerThread=").append(this.workerThread).append(",\n")
                .append("=foregroundEnabled=").append(foregroundEnabled).append(",\n")
                .append("=foregroundNotificationTitle=").append(foregroundNotificationTitle).append(",\n")
                .append("=foregroundNotificationIconId=").append(foregroundNotificationIconId).append('}')
                .toString();
    }

    private boolean jobRunning;
    /**
     * 64 is just the initial capacity and the queue grows past it; with no comparator given, Job
     * elements are ordered by their natural ordering.
     */
    private final PriorityQueue<Job> jobs = new PriorityQueue<Job>(
            64);
    private IBinder binding;
    /**
     * Not created here, so it stays null until something assigns a latch.
     */
    private CountDownLatch start;
    /**
     * Starts false and can be read or set across threads without a lock.
     */
    private final AtomicBoolean stop = new AtomicBoolean(false);
    private Thread workerThread;

    private boolean foregroundEnabled;
    private int foregroundNotificationIconId;
    private CharSequence foregroundNotificationTitle;
}
