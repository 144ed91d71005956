/*
 * Replaces the system's primary clip with the text as a plain-text clip labelled WorldScope.
 */
package co.torrafen.worldscope.app.lib.Util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class Clipboard {

    public static void Set(Context context, CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("WorldScope", text));
    }
}
