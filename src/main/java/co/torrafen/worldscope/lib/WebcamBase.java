/*
 * Keeps the fields every webcam record shares: an integer code, a title, a last-update time in
 * epoch seconds and an enabled flag. It turns that time into a Date, an age in milliseconds and a
 * short age text. formatAge gets the age through getAge and passes it to formatAgeMillis, and the
 * static helpers also work without an instance. Subclasses extend the parcel layout by calling
 * readFromParcel and writeToParcel here first.
 */
package co.torrafen.worldscope.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WebcamBase implements Parcelable {
	
	public static final Parcelable.Creator CREATOR = new WebcamBaseCreator();
	
	protected int code;
	protected String title;
	/**
	 * Seconds since the epoch; getLastUpdateDate and ageToTimestamp multiply it by 1000 to get
	 * milliseconds.
	 */
	protected long lastUpdate;
	
	private boolean enabled = false;
	
	protected WebcamBase() { }
	public WebcamBase(Parcel in) {
		readFromParcel(in);
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(final boolean value) {
		enabled = value;
	}
	
	public final long getLastUpdate() {
		return lastUpdate;
	}
	public final void setLastUpdate(final long _lastUpdate) {
		this.lastUpdate = _lastUpdate;
	}
	
	public final void setCode(final int code) {
		this.code = code;
	}
	public final String getTitle() {
		return title;
	}
	public final void setTitle(final String title) {
		this.title = title;
	}
	public final Date getLastUpdateDate() {
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.setTime(new Date(lastUpdate * 1000));
		return new Date(lastUpdate * 1000);
	}
	
	public final String formatAge(final String secondsText,
			final String minutesText,
			final String hoursText,
			final String dateText) {
		return formatAgeMillis(secondsText, minutesText, hoursText, dateText, getAge());
	}
	
	public final static String formatAgeMillis(final String secondsText,
			final String minutesText,
			final String hoursText,
			final String dateText,
			final long timestamp) {
		
		// The argument is an age in milliseconds, not a point in time. For example, 90000 gives 90
		// seconds and 1 minute, so minutesText is formatted with 1. 7200000 gives 120 minutes,
		// which fails the under-two-hours test and falls through to the date branch.
		int ageInSeconds = (int)(timestamp / 1000);
		int ageInMinutes = ageInSeconds / 60;
		// older ages fall back to the given date text, or to a formatted date when none is given
		String ageText = dateText;
		
		if (ageInSeconds < 60) {
			ageText = String.format(secondsText, ageInSeconds);
		}
		else if (ageInMinutes < 60 * 2) {
			ageText = String.format(minutesText, ageInMinutes);
		}
		else if (null == dateText) {
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			// Subtracting the age from now gives back the moment of the last update, which is then
			// shown as a short date and time.
			cal.setTimeInMillis(new Date().getTime() - timestamp);
			ageText = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(cal.getTime());
		}
		
		return ageText;
	}
	
	public final long getAge() {
		return ageToTimestamp(lastUpdate);
	}
	
	public final static long ageToTimestamp(long lastUpdate) {
		// A last update later than the device clock would give a negative age, so the age is
		// clamped to 0.
		long age = new Date().getTime() - (1000 * lastUpdate);
		if (age < 0)
			age = 0;
		return age;
	}
	
	public void readFromParcel(Parcel in) {
		code = in.readInt();
		title = in.readString();
		lastUpdate = in.readLong();
		boolean[] boolArray = new boolean[1];
		in.readBooleanArray(boolArray);
		enabled = boolArray[0];
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(code);
		dest.writeString(title);
		dest.writeLong(lastUpdate);
		dest.writeBooleanArray(new boolean[] { enabled });
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
}
