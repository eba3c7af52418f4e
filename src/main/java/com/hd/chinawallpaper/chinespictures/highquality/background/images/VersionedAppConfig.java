/*
 * Both fields are public and start as null and zero, so Gson can fill them directly.
 */
package com.hd.chinawallpaper.chinespictures.highquality.background.images;

/**
 * Pairs an AppConfig record with its version.
 */
public class VersionedAppConfig {
    public AppConfig knocking;
    public long barriers;
}
