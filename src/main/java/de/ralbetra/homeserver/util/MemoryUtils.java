package de.ralbetra.homeserver.util;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Debug;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Utilities to handle instantaneous memory situation. Up to now it does mainly support the
 * <code>LOW MEMORY</code> handling system.
 */
public final class MemoryUtils {

    private static final String TAG = Log.getLogTag(MemoryUtils.class);

    /**
     * Get the currently available Memory for the application
     * 
     * @return The currently available Memory
     */
    public static long getAvailableMemory() {
        // This logs on every call, so each low-memory check also writes two log entries.
        printMyMemory();

        Runtime rt = Runtime.getRuntime();

        long maxMemory = rt.maxMemory();
        long totalMemory = rt.totalMemory();
        long freeMemory = rt.freeMemory();

        // Free heap is the part already reserved but unused plus the part the VM may still grow
        // into. Example: max 64 MB, total 40 MB, free 5 MB gives 5 + 24 = 29 MB available.
        return (freeMemory + (maxMemory - totalMemory));
    }

    /**
     * Checks whether we stuck in a LOW MEMORY condition and tries to handle the situation. This
     * function does nothing if the memory condition is OK.
     * 
     * @see #isLowMemoryCondition()
     * @see #handleLowMemoryCondition(boolean)
     */
    public static void handleLowMemoryCondition() {
        // The close flag is false, so this path releases memory but never terminates the
        // application.
        if (MemoryUtils.isLowMemoryCondition()) {
            handleLowMemoryCondition(false);
        }
    }

    /**
     * Tries to deallocate objects which are used by the whole application and are allocated at
     * different places. If the memory condition persists and <code>close</code> is set an error
     * message gets displayed and the application terminated.
     * 
     * @param close Whether the application should be terminated on persisting LOW MEMORY condition
     */
    public static void handleLowMemoryCondition(boolean close) {
        // Releasing happens before the recheck, so the exit decision is based on memory measured
        // after cleanup.
        HomeServerContext.getInstanceAsApplication().onLowMemory();

        if (close) {
            // The condition is measured again here; the check in the no-argument overload is not
            // reused because onLowMemory may have freed enough.
            if (MemoryUtils.isLowMemoryCondition()) {
                ErrorHelper.showError("LOW MEMORY", "Application will exit now!", true);
            }
        }
    }

    /**
     * Checks whether is LOW MEMORY condition currently exist. <br />
     * LOW MEMORY is defined by too few memory for the service of the application. This is
     * currently fixed mapped to under 10 Megabyte of free memory which is stated in this function
     * as 10000000 byte.
     * 
     * @return <code>true</code> on LOW MEMORY condition. Otherwise <code>false</code>.
     */
    public static boolean isLowMemoryCondition() {
        // The threshold is in bytes, 10000000, which is decimal 10 MB and slightly under 9.54 MiB.
        return (MemoryUtils.getAvailableMemory() < 10000000);
    }

    /**
     * Logs detailed information about the memory usage of the virtual machine, its processes and
     * the information for this application.
     */
    public static void printDetails() {
        printMyMemory();

        ActivityManager am =
                (ActivityManager) HomeServerContext.getInstance().getSystemService(
                        Context.ACTIVITY_SERVICE);

        MemoryInfo memoryInfo = new MemoryInfo();

        am.getMemoryInfo(memoryInfo);
        Log.i(TAG, "LOG02020:\n"
                + "memoryInfo.availMem  = %1$d\n" + "memoryInfo.lowMemory = %2$b\n"
                + "memoryInfo.threshold = %3$d", memoryInfo.availMem,
                memoryInfo.lowMemory, memoryInfo.threshold);

        // constructing the pid list
        List<RunningAppProcessInfo> pids = am.getRunningAppProcesses();
        // A TreeMap keeps the pids sorted, so the per-process log entries come out in ascending
        // pid order, and a repeated pid keeps only its last process name.
        Map<Integer, String> pidMap = new TreeMap<Integer, String>();
        for (RunningAppProcessInfo runningAppProcessInfo : pids) {
            pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
        }

        // doing an array of all pids
        int[] pidArray = new int[pidMap.keySet().size()];
        int counter = 0;
        for (Integer pid : pidMap.keySet()) {
            pidArray[counter++] = pid;
        }

        // Each pid is queried on its own so that every returned entry matches exactly one pid and
        // its name.
        for (int i = 0; i < pidArray.length; i++) {
            Debug.MemoryInfo[] memoryInfoArray =
                    am.getProcessMemoryInfo(new int[] { pidArray[i] });
            for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
                Log.i(TAG, "LOG02021:\n"
                        + "MEMINFO in pid %1$d [%2$s]\n"
                        + "pidMemoryInfo.getTotalPrivateDirty = %3$s\n"
                        + "pidMemoryInfo.getTotalPss          = %4$s\n"
                        + "pidMemoryInfo.getTotalSharedDirty  = %5$s", pidArray[i],
                        pidMap.get(pidArray[i]), pidMemoryInfo.getTotalPrivateDirty(),
                        pidMemoryInfo.getTotalPss(), pidMemoryInfo.getTotalSharedDirty());
            }
        }
    }

    /**
     * Log maximum, free and total memory of the virtual machine for the application. It also logs
     * the upper limit of memory usage for the application.
     */
    public static void printMyMemory() {
        Runtime rt = Runtime.getRuntime();

        long maxMemory = rt.maxMemory();
        long totalMemory = rt.totalMemory();
        long freeMemory = rt.freeMemory();

        Log.i(TAG,
                "LOG02022:" + "\nmaxMemory   = %1$d\n"
                        + "freeMemory  : %2$d\n" + "totalMemory : %3$d", maxMemory, freeMemory,
                totalMemory);

        ActivityManager am = (ActivityManager) HomeServerContext.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // The memory class is the per-app heap limit in megabytes, whereas the Runtime values
        // above are in bytes.
        int memoryClass = am.getMemoryClass();

        Log.i(TAG, "LOG02023:\n" + "memoryClass: %1$d", memoryClass);
    }

    /**
     * Hidden constructor
     */
    private MemoryUtils() {
        // nothing to instantiate here
    }

}
