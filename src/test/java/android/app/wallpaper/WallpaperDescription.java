// Test-only placeholder for the Android 16 (API 36) class android.app.wallpaper.WallpaperDescription.
// Robolectric 4.18.1's ShadowWallpaperManager names it in its method signatures, and the SDK 35
// android-all jar lacks it, so without this class every WallpaperManager use under Robolectric
// ends in NoClassDefFoundError. Nothing calls it on SDK 35.
package android.app.wallpaper;

public final class WallpaperDescription {
    private WallpaperDescription() {
    }
}
