/*
 * Carries the same extra stream fields and parcel layout as Webcam, but adds getters with
 * fallbacks, a high-resolution test and a constructor that takes most values at once. Values
 * arrive from XML through parseElement, from a parcel or from that constructor. The getters then
 * hide missing values, so callers get the original URL, -1 or an empty string instead of null.
 */
package co.torrafen.worldscope.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WebcamExtended extends WebcamStandard {
	
	public static final Parcelable.Creator CREATOR = new WebcamExtendedCreator();
	
	private String originalUrl;
	private String directUrl;
	private int directInterval;
	private String mjpegUrl;
	private int widthOriginal;
	private int heightOriginal;
	private boolean active;
	
	public String getOriginalUrl() {
		return originalUrl;
	}
	public void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}
	public String getDirectUrl() {
		// Only null triggers the fallback to the original URL; an empty direct URL is returned as
		// it is.
		return directUrl == null ? getOriginalUrl() : directUrl;
	}
	public void setDirectUrl(String directUrl) {
		this.directUrl = directUrl;
	}
	public int getDirectInterval() {
		// The interval counts only when a direct URL is set; without one the result is -1,
		// whatever interval was stored.
		return directUrl == null ? -1 : directInterval;
	}
	public void setDirectInterval(int directInterval) {
		this.directInterval = directInterval;
	}
	public String getMjpegUrl() {
		return mjpegUrl == null ? "" : mjpegUrl;
	}
	public void setMjpegUrl(String mjpegUrl) {
		this.mjpegUrl = mjpegUrl;
	}
	public int getWidthOriginal() {
		return widthOriginal;
	}
	public void setWidthOriginal(int widthOriginal) {
		this.widthOriginal = widthOriginal;
	}
	public int getHeightOriginal() {
		return heightOriginal;
	}
	public void setHeightOriginal(int heightOriginal) {
		this.heightOriginal = heightOriginal;
	}
	public boolean isHighResolution() {
		// Both sides must reach 800 by 600: 1024x768 passes, while 1024x576 fails on height. Unset
		// sizes are 0, so the result stays false until both sizes are known.
		return heightOriginal >= 600 && widthOriginal >= 800;
	}
	public boolean hasMjpegUrl() {
		// True only for a non-null, non-empty MJPEG URL, because getMjpegUrl turns null into an
		// empty string.
		return !"".equals(getMjpegUrl());
	}
	
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public WebcamExtended(int code, final long webcamid, final String title, 
			final String country, final String city,
			final double lat, final double lng, 
			final String url, final String originalUrl,
			final String directUrl, final int directInterval,
			final long lastupdate, final String timezone,
			final String mjpegurl, final String mp4url) {
		// Width, height and the active flag are not parameters, so they stay 0, 0 and false.
		super(code, webcamid, title, country, city, lat, lng, url, lastupdate, timezone, mp4url);
		this.originalUrl = originalUrl;
		this.directUrl = directUrl;
		this.directInterval = directInterval;
		this.mjpegUrl = mjpegurl;
	}
	public WebcamExtended() {
		super();
	}
	public WebcamExtended(Parcel in) {
		// Java runs the no-argument WebcamStandard constructor first, so the parcel is read once
		// and after all field initialisers.
		readFromParcel(in);
	}
	
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		originalUrl = in.readString();
		widthOriginal = in.readInt();
		heightOriginal = in.readInt();
		directUrl = in.readString();
		directInterval = in.readInt();
		mjpegUrl = in.readString();
		boolean[] boolArray = new boolean[1];
		in.readBooleanArray(boolArray);
		active = boolArray[0];
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(originalUrl);
		dest.writeInt(widthOriginal);
		dest.writeInt(heightOriginal);
		dest.writeString(directUrl);
		dest.writeInt(directInterval);
		dest.writeString(mjpegUrl);
		dest.writeBooleanArray(new boolean[]{ active });
	}
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void parseElement(String elementName, XmlPullParser xpp, int eventType)  throws IOException, XmlPullParserException {
		super.parseElement(elementName, xpp, eventType);
		
		// super.parseElement has already run for this element. The branches below match only names
		// it ignores, and each one advances the parser one event and stores a value only when that
		// event is TEXT.
		if (elementName.equalsIgnoreCase("original_url")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setOriginalUrl(xpp.getText());
		}
		else if (elementName.equalsIgnoreCase("direct_url")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setDirectUrl(xpp.getText());
		}
		
		if (elementName.equalsIgnoreCase("mjpeg_url")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setMjpegUrl(xpp.getText());
		}
		else if (elementName.equalsIgnoreCase("width_original")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setWidthOriginal(Integer.parseInt(xpp.getText()));
		}
		else if (elementName.equalsIgnoreCase("height_original")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setHeightOriginal(Integer.parseInt(xpp.getText()));
		}
		else if (elementName.equalsIgnoreCase("direct_interval")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setDirectInterval(Integer.parseInt(xpp.getText()));
		}
		else if (elementName.equalsIgnoreCase("active")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setActive(xpp.getText().equalsIgnoreCase("1"));
		}
	}
}
