package android.app.wallpaper;

/**
 * Host fix for the tests and the start, not part of the app: Robolectric 4.18.1's shadow of
 * WallpaperManager names this Android 16 class in its methods, and Android 15 (SDK 35, the
 * version run here) lacks it, so WallpaperManager could not even load. Nothing uses it.
 */
public final class WallpaperDescription {
}
