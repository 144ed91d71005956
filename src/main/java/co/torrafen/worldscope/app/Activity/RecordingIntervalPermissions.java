/*
 * Guards saving the chosen recording interval behind storage-write permission. The request goes
 * through the dialog fragment with code 2, so the fragment's result callback has to forward here.
 */
package co.torrafen.worldscope.app.Activity;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class RecordingIntervalPermissions {

	private static final String[] PERMISSIONS = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	static void saveIntervalWithPermissionCheck(DialogFragmentRecordingIntervalChooser dialog) {
		if (PermissionUtils.hasSelfPermissions(dialog.getActivity(), PERMISSIONS)) {
			dialog.saveInterval();
		} else {
			dialog.requestPermissions(PERMISSIONS, 2);
		}
	}

	static void onRequestPermissionsResult(DialogFragmentRecordingIntervalChooser dialog, int requestCode, int[] grantResults) {
		// Nothing is retried on denial, so the interval stays unsaved.
		if (requestCode == 2 && PermissionUtils.verifyPermissions(grantResults)) {
			dialog.saveInterval();
		}
	}
}
