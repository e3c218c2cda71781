/*
 * Abstract Actor subtype that adds only its own log tag.
 */
package com.solvirio.service;

public abstract class ImageLoader extends Actor {
    private static final String TAG = ImageLoader.class.getName();
}
