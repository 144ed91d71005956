/*
 * Runs the activity's settings action only once storage-write permission is held. When the
 * permission is missing, it asks the system first with request code 0.
 */
package co.torrafen.worldscope.app.Activity;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissions {

	private static final String[] PERMISSIONS = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	static void openSettingsWithPermissionCheck(ActivityMainBase activity) {
		if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
			activity.settings();
		} else {
			ActivityCompat.requestPermissions(activity, PERMISSIONS, 0);
		}
	}

	static void onRequestPermissionsResult(ActivityMainBase activity, int requestCode, int[] grantResults) {
		// Results for other request codes are ignored, and a denial leaves settings unopened.
		if (requestCode == 0 && PermissionUtils.verifyPermissions(grantResults)) {
			activity.settings();
		}
	}
}
