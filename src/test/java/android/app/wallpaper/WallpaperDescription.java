package android.app.wallpaper;

/**
 * Test host fix: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its method
 * signatures, and android-all 15 lacks it, so WallpaperManager cannot load on SDK 35 without it. A
 * compile SDK jar on the test class path would give it the same way.
 */
public final class WallpaperDescription {
}
