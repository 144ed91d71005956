/*
 * Starts webcam recording only once storage-write permission is held. Without it, the activity and
 * webcam are stored in a static pending request and the system is asked with request code 1. The
 * activity's result callback must forward here, and a grant replays the stored call. The pending
 * request holds the activity weakly, so it does not keep a destroyed activity alive, and grant
 * does nothing once the activity is gone.
 */
package co.torrafen.worldscope.app.Activity;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import co.torrafen.worldscope.app.lib.xml.WebcamExtended;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class WebcamImagePermissions {

	private static final String[] PERMISSIONS = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * Shared across calls, so a second request made before the result arrives replaces the first.
	 */
	private static GrantableRequest pendingRequest;

	static void startRecordingWithPermission(ActivityWebcamImage activity, WebcamExtended webcamExtended) {
		if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
			activity.startRecording(webcamExtended);
		} else {
			pendingRequest = new PendingWebcamRequest(activity, webcamExtended);
			ActivityCompat.requestPermissions(activity, PERMISSIONS, 1);
		}
	}

	static void onRecordingPermissionResult(ActivityWebcamImage activity, int requestCode, int[] grantResults) {
		if (requestCode == 1) {
			if (PermissionUtils.verifyPermissions(grantResults) && pendingRequest != null) {
				pendingRequest.grant();
			}
			// Cleared whether the permission was granted or denied, so a later result cannot
			// replay an old request.
			pendingRequest = null;
		}
	}

	private static final class PendingWebcamRequest implements GrantableRequest {

		private final WeakReference<ActivityWebcamImage> imageRef;
		private final WebcamExtended webcam;

		private PendingWebcamRequest(ActivityWebcamImage activity, WebcamExtended webcam) {
			this.imageRef = new WeakReference<ActivityWebcamImage>(activity);
			this.webcam = webcam;
		}

		@Override
		public void proceed() {
			ActivityWebcamImage activity = imageRef.get();
			if (activity == null) {
				return;
			}
			ActivityCompat.requestPermissions(activity, PERMISSIONS, 1);
		}

		@Override
		public void cancel() {
		}

		@Override
		public void grant() {
			ActivityWebcamImage activity = imageRef.get();
			if (activity == null) {
				return;
			}
			activity.startRecording(webcam);
		}
	}
}
