package co.torrafen.worldscope.lib;

import android.os.Parcel;

/**
 * A WebcamBase read from a parcel that also keeps the creator that built it.
 */
class WebcamBaseFromParcel extends WebcamBase {
	final WebcamBaseCreator creator;
	WebcamBaseFromParcel(WebcamBaseCreator ca, Parcel in) {
		super(in);
		creator = ca;
	}
}
