package co.torrafen.worldscope.app.lib.Util;

import android.content.Context;

import java.io.File;

/**
 * Process-wide settings made at each screen's and service's start: the user's locale and the
 * folder the recordings' frames go to.
 */
public class Globals {
    /** Base folder of the recordings, no trailing slash; frames go to <folder>/<webcamid>/<millis>.jpg. */
    public static String RECORDINGS_IMAGE_FOLDER;

    public static void inicijalizirajGlobals(Context context, String language, String country) {
        if (language != null && country != null)
            Util.postaviLocale(context, language, country);

        File base = context.getExternalFilesDir(null);
        if (base == null)
            base = context.getFilesDir();
        File folder = new File(base, "recordings");
        folder.mkdirs();
        RECORDINGS_IMAGE_FOLDER = folder.getAbsolutePath();
    }
}
