/*
 * Rebuilds a WebcamBase from a parcel and keeps the creator passed in.
 */
package co.torrafen.worldscope.lib;

import android.os.Parcel;

class WebcamBaseFromParcel extends WebcamBase {
	final WebcamBaseCreator creator;
	WebcamBaseFromParcel(WebcamBaseCreator creator, Parcel in) {
		super(in);
		this.creator = creator;
	}
}
