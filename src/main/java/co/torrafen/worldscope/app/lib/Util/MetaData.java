/*
 * Reads values from the app's own manifest meta-data by key and casts them to the requested type;
 * every call queries PackageManager again.
 */
package co.torrafen.worldscope.app.lib.Util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaData {
/**
 * Returns null if the app's own package cannot be found.
 */
private static Object readMetaData(String key, Context context) {
    String packageName = context.getPackageName();
    PackageManager pm = context.getPackageManager();
    try {
        ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        Bundle aBundle = appInfo.metaData;
        return aBundle.get(key);
    } catch (PackageManager.NameNotFoundException e) {
        return null;
    }
}

    public static String getString(Context context,String key) {
        return (String) readMetaData(key, context);
    }

    public static int getInt(Context context,String key) {
        // The key must exist and hold an integer, since unboxing a null result throws.
        return (Integer) readMetaData(key, context);
    }

    public static Boolean getBoolean(Context context,String key) {
        return (Boolean) readMetaData(key, context);
    }

    public static Object get(Context context,String key) {
        return readMetaData(key, context);
    }
}
