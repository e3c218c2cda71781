package com.solvirio.service;

/**
 * Service/Client Interface
 */
public interface IBinder extends android.os.IBinder {
}
