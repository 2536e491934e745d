/*
 * Supplies two replacement implementations of framework methods for tests. Each is picked up only
 * by test classes that list it in @Config shadows, and both return what the platform would give
 * for the stored data.
 */
package com.galnerex.hiddenlauncher;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.IOException;
import java.io.InputStream;

/** Two services of the host that Robolectric leaves short, answering as Android does. */
public final class Host {

    private Host() {
    }

    /** Robolectric keeps the wallpaper set, but its getDrawable() returns none. */
    @Implements(WallpaperManager.class)
    public static class Wallpaper extends ShadowWallpaperManager {
        @Implementation
        protected Drawable getDrawable() {
            // Reads the bitmap the base shadow keeps for the system wallpaper, and with none set
            // the drawable is null.
            Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
            return bitmap == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
        }
    }

    /** Robolectric answers every getBitmap with a blank 100x100 bitmap instead of reading the image. */
    @Implements(MediaStore.Images.Media.class)
    public static class Images {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Reads the real file behind the URI, so its content and size reach the caller.
            // BitmapFactory returns null for bytes that are not an image, and the stream is closed
            // either way.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }
}
