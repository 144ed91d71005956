/*
 * Base webcam data carried through an Android Parcel: a number rbr, a title, the last update time
 * in epoch seconds and a custom flag, with title and last_update also bound from XML by Simple's
 * @Element. Static helpers turn a last-update time into an age in milliseconds and that age into
 * display text. The instance versions apply the same helpers to last_update.
 */
package co.torrafen.worldscope.app.lib.xml;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.Element;

public class WebcamBase implements Parcelable
{

	// region Properties
	@Element(required = false)
	protected long last_update;

	protected int rbr;
	@Element(required = false)
	protected String title;
	/**
	 * Set false by both constructors; it changes only through setIsCustom or readFromParcel.
	 */
	private boolean isCustom;
	// endregion

	protected WebcamBase() {
		this.isCustom = false;
	}

	public WebcamBase(Parcel source) {
		this.isCustom = false;
		readFromParcel(source);
	}

	// A non-null fallback is returned as is for ages of two hours or more; otherwise the date is formatted.
	public static final String getAgeString(String secondsString, String minutesString, String hoursString, String fallback, long ageInMilliseconds) {
		// Seconds and minutes are truncated: 90,000 ms gives 90 seconds and 1 minute, so the
		// minutes text is used, while anything from 120 minutes up reaches the fallback or date
		// branch.
		int lastUpdateSeconds = (int)(ageInMilliseconds / 1000L);
		int lastUpdateMinutes = (lastUpdateSeconds / 60);
		String result = fallback;

		if (lastUpdateSeconds < 60) {
			result = String.format(secondsString, lastUpdateSeconds);
		} else if (lastUpdateMinutes < 120) {
			result = String.format(minutesString, lastUpdateMinutes);
		} else if (fallback == null) {
			// Rebuilds the update instant as now minus the age and formats it in the default
			// locale's short date and time style.
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			cal.setTimeInMillis(new Date().getTime() - ageInMilliseconds);
			result = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
					.format(cal.getTime());
		}

		return result;
	}

	/**
	 * Takes epoch seconds, converts them to milliseconds and subtracts them from now; a time in
	 * the future gives 0 rather than a negative age.
	 */
	public static final long getAgeInMillis(long lastSeconds) {
		long ageInMillis = new Date().getTime() - lastSeconds * 1000L;

		return (ageInMillis < 0L ? 0L : ageInMillis);
	}

	// region Getters and setters

	public boolean getIsCustom() {
		return this.isCustom;
	}

	public void setIsCustom(boolean custom) {
		this.isCustom = custom;
	}

	public final long getLast_updateSeconds() {
		return last_update;
	}

	public final void setLast_updateSeconds(long last_update) {
		this.last_update = last_update;
	}

	public final int getRbr() {
		return rbr;
	}

	public final void setRbr(int rbr) {
		this.rbr = rbr;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final Date getLast_updateDate() {
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.setTime(new Date(last_update * 1000L));

		return new Date(last_update * 1000L);
	}

	public final Date getLast_updateLocalDate(double utcOffset) {
		Calendar cal = Calendar.getInstance();
		// Converts the offset in hours to milliseconds, e.g. 1.5 gives 5,400,000, and moves the
		// instant by it less the device zone's offset, so the Date shown in the device zone reads
		// the local time at that offset.
		cal.setTimeInMillis(last_update * 1000L);
		cal.add(Calendar.MILLISECOND, (int)(utcOffset * 60.0 * 60.0 * 1000.0) - cal.get(Calendar.ZONE_OFFSET) - cal.get(Calendar.DST_OFFSET));

		return cal.getTime();
	}

	// endregion

	public final String getAgeString(String secondsString, String minutesString, String hoursString, String fallback) {
		return getAgeString(secondsString, minutesString, hoursString, fallback, getAgeInMillis());
	}

	public final long getAgeInMillis() {
		return getAgeInMillis(last_update);
	}

	// region Bundle process methods

	public void readFromParcel(Parcel in) {
		// Reads in the order writeToParcel writes: rbr, title, last_update, then the flag as a
		// one-element boolean array, whose length must match the one written.
		rbr = in.readInt();
		title = in.readString();
		last_update = in.readLong();
		boolean[] values = new boolean[1];
		in.readBooleanArray(values);
		this.isCustom = values[0];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(rbr);
		dest.writeString(title);
		dest.writeLong(last_update);
		dest.writeBooleanArray(new boolean[]{this.isCustom});
	}
	// endregion
}
