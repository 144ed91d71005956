package co.torrafen.worldscope.app.widgets;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.util.TimeZone;

/**
 * Wallpaper helper for the wallpaper service.
 */
public class Util {

    /**
     * Sets the bitmap as the system wallpaper, scaled with its aspect ratio kept so that it covers
     * the wallpaper's desired size (the screen when the launcher asks for none). With
     * upsizeDisabled a smaller picture is not enlarged. The title and time of the picture are not
     * drawn on it.
     */
    public static void setWallpaper(Context context, Bitmap bitmap, String title, long timestampSeconds, TimeZone timeZone, boolean upsizeDisabled) throws IOException {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        int width = wallpaperManager.getDesiredMinimumWidth();
        int height = wallpaperManager.getDesiredMinimumHeight();
        if (width <= 0 || height <= 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (upsizeDisabled && scale > 1f)
            scale = 1f;
        Bitmap scaled = co.torrafen.worldscope.app.lib.Util.Util.resizeBitmap(bitmap,
                Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
        wallpaperManager.setBitmap(scaled);
    }
}
