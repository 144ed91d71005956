/*
 * Base for the app's JobIntentService workers. It holds one job id per service so each can be
 * enqueued under a fixed, distinct id. It also has a helper that turns an implicit broadcast into
 * an explicit one aimed at a receiver found through PackageManager.
 */
package co.torrafen.worldscope.app.widgets;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.core.app.JobIntentService;

import java.util.List;

public abstract class BaseJobIntentService extends JobIntentService {
    /**
     * Each id must stay unique and stable per service class, because enqueueWork ties the id to
     * that class.
     */
    protected final static int JOB_ID_FAVWIDGET = 1000;
    protected final static int JOB_ID_RECORDING = 1001;
    protected final static int JOB_ID_WALLPAPER = 1002;
    protected static final int JOB_ID_RESTORE_FAVS = 1003;

    /**
     * Resolves the intent's receivers and returns a copy aimed at the first match, using its
     * package and class. The loop returns on its first pass. If nothing resolves, it throws.
     */
    protected static Intent getImplicitBroadcastIntent(Context context, Intent intent) throws Exception {
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = manager.queryBroadcastReceivers(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            Intent explicitIntent = new Intent(intent);
            ComponentName cn = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
            explicitIntent.setComponent(cn);
            return explicitIntent;
        }
        throw new Exception("implicit intent not found!");
    }
}
